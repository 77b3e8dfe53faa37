/*
 * Wraps a Doc with its preview edit state (an enabled flag, a rotation, corner points and a path)
 * so it can be passed as a Parcelable.
 */
package com.prilaria.pdf.scanner.preview;

import android.graphics.Point;
import android.os.Parcel;
import android.os.Parcelable;

import com.prilaria.pdf.scanner.comom.Doc;
import com.prilaria.pdf.scanner.filter.FilterItem;

public class PreviewWrapper implements Parcelable {
    public Doc doc;
    public boolean enabled = false;
    public FilterItem filter;
    private int rotation;
    public Point[] corners;

    public String path;

    public PreviewWrapper() {
    }

    /**
     * Fields must be read in the exact order writeToParcel writes them.
     */
    protected PreviewWrapper(Parcel in) {
        doc = in.readParcelable(Doc.class.getClassLoader());
        enabled = in.readByte() != 0;
        rotation = in.readInt();
        // A null corners array written by writeTypedArray comes back as null.
        corners = in.createTypedArray(Point.CREATOR);
        path = in.readString();
    }

    public static final Creator<PreviewWrapper> CREATOR = new Creator<PreviewWrapper>() {
        @Override
        public PreviewWrapper createFromParcel(Parcel in) {
            return new PreviewWrapper(in);
        }

        @Override
        public PreviewWrapper[] newArray(int size) {
            return new PreviewWrapper[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(doc, flags);
        dest.writeByte((byte) (enabled ? 1 : 0));
        dest.writeInt(rotation);
        dest.writeTypedArray(corners,flags);
        dest.writeString(path);
    }

    /**
     * The value is stored as given, with no range check.
     */
    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public int getRotation() {
        return rotation;
    }
}
