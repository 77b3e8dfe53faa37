// Stand-in for the maker's Face++ SDK bean (not served): the seven emotion scores.
package com.happylife.face_plus.bean;

public class Emotion {
    public double anger, disgust, fear, happiness, neutral, sadness, surprise;
}
