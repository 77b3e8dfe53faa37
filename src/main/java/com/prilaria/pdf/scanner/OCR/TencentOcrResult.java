/*
 * Holds one OCR line as a box (x, y, width, height) plus its text, set only at construction, and
 * flattens it to and from a Parcel. writeToParcel and the Parcel constructor must keep the same
 * field order, four ints then the string, because a Parcel is read back by position. CREATOR is
 * the hook Android uses to rebuild single instances and arrays.
 */
package com.prilaria.pdf.scanner.OCR;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One recognised line: its box in image pixels and its text. Parcelable so result lists can travel
 * in an Intent.
 */
public class TencentOcrResult implements Parcelable {

    private int x;
    private int y;
    private int width;
    private int height;
    private String text;

    public TencentOcrResult(int x, int y, int width, int height, String text) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.text = text;
    }

    /**
     * Reads in exactly the order writeToParcel writes; swapping two reads would silently mix up
     * coordinates rather than fail.
     */
    protected TencentOcrResult(Parcel in) {
        x = in.readInt();
        y = in.readInt();
        width = in.readInt();
        height = in.readInt();
        text = in.readString();
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getText() {
        return text;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(x);
        dest.writeInt(y);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeString(text);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    public static final Creator<TencentOcrResult> CREATOR = new Creator<TencentOcrResult>() {
        @Override
        public TencentOcrResult createFromParcel(Parcel in) {
            return new TencentOcrResult(in);
        }

        @Override
        public TencentOcrResult[] newArray(int size) {
            return new TencentOcrResult[size];
        }
    };
}
