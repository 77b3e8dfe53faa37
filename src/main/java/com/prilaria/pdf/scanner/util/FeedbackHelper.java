package com.prilaria.pdf.scanner.util;

import android.content.Context;
import android.os.Vibrator;

import com.prilaria.pdf.scanner.LeApplication;

/**
 * Haptic feedback (a short vibration) for gestures such as the start of a drag.
 */
public class FeedbackHelper {

    public static void performFeedback() {
        Vibrator vibrator = (Vibrator) LeApplication.getInstance().getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(30);
        }
    }
}
