// Stand-in for the maker's Face++ SDK bean (not served): a face's attributes.
package com.happylife.face_plus.bean;

public class Attributes {
    public Value<String> gender = new Value<>();
    public Value<Integer> age = new Value<>();
    public Value<Double> smile = new Value<>();
    public Beauty beauty = new Beauty();
    public Emotion emotion = new Emotion();
    public Skinstatus skinstatus = new Skinstatus();
    public Headpose headpose = new Headpose();

    public Headpose getHeadpose() {
        return headpose;
    }

    public static class Value<T> {
        public T value;
    }

    public static class Beauty {
        public double male_score;
        public double female_score;
    }

    public static class Headpose {
        public double pitch_angle;
        public double roll_angle;
        public double yaw_angle;

        public double getPitch_angle() {
            return pitch_angle;
        }

        public double getRoll_angle() {
            return roll_angle;
        }

        public double getYaw_angle() {
            return yaw_angle;
        }
    }
}
