// Stand-in for the maker's Face++ SDK bean (not served): one detected face.
package com.happylife.face_plus.bean;

public class Face {
    public String face_token;
    public FaceRectangle face_rectangle = new FaceRectangle();
    public Landmark landmark = new Landmark();
    public Attributes attributes = new Attributes();

    public FaceRectangle getFace_rectangle() {
        return face_rectangle;
    }

    public Landmark getLandmark() {
        return landmark;
    }

    public Attributes getAttributes() {
        return attributes;
    }
}
