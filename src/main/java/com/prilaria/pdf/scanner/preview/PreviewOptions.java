/*
 * Carries preview settings between components as a Parcelable, built through a fluent builder.
 * PreviewPresenter reads two of them: with keepDocs false it deletes the docs from the database,
 * and with action 0 it also deletes their files. The parcel constructor must read fields in the
 * exact order writeToParcel writes them.
 */
package com.prilaria.pdf.scanner.preview;

import android.os.Parcel;
import android.os.Parcelable;

import com.prilaria.pdf.scanner.comom.Doc;

import java.util.List;

public class PreviewOptions implements Parcelable {
    public boolean keepDocs;
    public int action;

    public List<Doc> docs;

    public int position;

    public PreviewOptions() {
    }

    protected PreviewOptions(Parcel in) {
        // keepDocs travels as one byte, 1 for true and 0 for false.
        keepDocs = in.readByte() != 0;
        action = in.readInt();
        // A null list written by writeTypedList comes back as null, so docs can be null after
        // unparcelling.
        docs = in.createTypedArrayList(Doc.CREATOR);
        position = in.readInt();
    }

    public static final Creator<PreviewOptions> CREATOR = new Creator<PreviewOptions>() {
        @Override
        public PreviewOptions createFromParcel(Parcel in) {
            return new PreviewOptions(in);
        }

        @Override
        public PreviewOptions[] newArray(int size) {
            return new PreviewOptions[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (keepDocs ? 1 : 0));
        dest.writeInt(action);
        dest.writeTypedList(docs);
        dest.writeInt(position);
    }

    /**
     * Unset fields keep Java defaults: false, 0 and null.
     */
    public static class PreviewOptionsBuilder {
        boolean keepDocs;

        int action;

        List<Doc> docs;

        int position;


        public PreviewOptionsBuilder setPosition(int position) {
            this.position = position;
            return this;
        }

        public PreviewOptionsBuilder setAction(int action) {
            this.action = action;
            return this;
        }

        public PreviewOptionsBuilder setDocs(List<Doc> docs) {
            this.docs = docs;
            return this;
        }

        public PreviewOptionsBuilder setKeepDocs(boolean keepDocs) {
            this.keepDocs = keepDocs;
            return this;
        }

        /**
         * Copies the current values into a new object, so one builder can produce several options.
         * The docs list is shared by reference, not copied.
         */
        public PreviewOptions build() {
            PreviewOptions options = new PreviewOptions();
            options.action = action;
            options.docs = docs;
            options.position = position;
            options.keepDocs = keepDocs;
            return options;
        }
    }
}
