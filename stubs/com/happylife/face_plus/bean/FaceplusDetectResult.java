// Stand-in for the maker's Face++ SDK bean (not served): the detect reply, with the fields the app reads.
package com.happylife.face_plus.bean;

import java.util.ArrayList;
import java.util.List;

public class FaceplusDetectResult {
    public String request_id;
    public String error_message;
    public int image_width;
    public int image_height;
    public List<Face> faces = new ArrayList<>();

    public List<Face> getFaces() {
        return faces;
    }
}
