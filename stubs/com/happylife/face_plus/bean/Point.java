// Stand-in for the maker's Face++ SDK bean (not served): a landmark point in pixels.
package com.happylife.face_plus.bean;

public class Point {
    public int x;
    public int y;

    public Point() {
    }

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }
}
