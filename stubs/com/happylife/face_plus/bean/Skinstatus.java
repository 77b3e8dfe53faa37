// Stand-in for the maker's Face++ SDK bean (not served): the four skin scores.
package com.happylife.face_plus.bean;

public class Skinstatus {
    public double health, stain, acne, dark_circle;
}
