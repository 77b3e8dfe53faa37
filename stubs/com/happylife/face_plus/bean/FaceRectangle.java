// Stand-in for the maker's Face++ SDK bean (not served): a face's box in pixels.
package com.happylife.face_plus.bean;

public class FaceRectangle {
    public int top;
    public int left;
    public int width;
    public int height;

    public int getHeight() {
        return height;
    }
}
