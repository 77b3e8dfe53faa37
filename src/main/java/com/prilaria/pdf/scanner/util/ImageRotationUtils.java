package com.prilaria.pdf.scanner.util;

import android.animation.ObjectAnimator;
import android.view.View;

public class ImageRotationUtils {

    /**
     * Animates the view's rotation from one angle to another (degrees) over 300 ms.
     */
    public static void animateRotation(View view, int fromDegrees, int toDegrees) {
        ObjectAnimator.ofFloat(view, View.ROTATION, fromDegrees, toDegrees).setDuration(300).start();
    }
}
