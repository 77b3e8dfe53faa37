// Stand-in for the maker's Face++ SDK bean (not served): the landmark points the app reads.
package com.happylife.face_plus.bean;

public class Landmark {
    public Point contour_left1, contour_left4, contour_right1, contour_right4;
    public Point left_eyebrow_left_corner, right_eyebrow_right_corner;
    public Point left_eye_left_corner, left_eye_right_corner, right_eye_left_corner, right_eye_right_corner;
    public Point nose_contour_left1, nose_contour_right1, nose_tip;
    public Point mouth_left_corner, mouth_right_corner, mouth_upper_lip_top, mouth_lower_lip_bottom;

    public Point getContour_left1() {
        return contour_left1;
    }

    public Point getContour_right1() {
        return contour_right1;
    }
}
