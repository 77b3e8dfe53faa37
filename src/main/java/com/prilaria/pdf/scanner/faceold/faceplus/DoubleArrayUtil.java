package com.prilaria.pdf.scanner.faceold.faceplus;

public class DoubleArrayUtil {

    /**
     * Index of the largest value; the first one on a tie.
     */
    public static int indexOfMax(double[] values) {
        int index = 0;
        for (int i = 1; i < values.length; i++) {
            if (values[i] > values[index]) {
                index = i;
            }
        }
        return index;
    }

    public static double maxValue(double[] values) {
        return values[indexOfMax(values)];
    }
}
