package com.prilaria.pdf.scanner.smartcrop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import me.pqpo.smartcropperlib.SmartCropper;

/**
 * Finds the document corners of a bitmap off the main thread and hands them to the callback on the
 * main thread, as x0, y0, ... x3, y3 (left-top, right-top, right-bottom, left-bottom).
 */
public class SmartCropperHelper {

    public interface DetectCallback {
        void onDetected(float[] points);
    }

    public SmartCropperHelper(Context context) {
    }

    public void detect(final Bitmap bitmap, final DetectCallback callback) {
        Observable.fromCallable(() -> toArray(SmartCropper.scan(bitmap)))
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback::onDetected, e -> callback.onDetected(null));
    }

    private static float[] toArray(Point[] corners) {
        float[] points = new float[8];
        for (int i = 0; i < 4; i++) {
            points[2 * i] = corners[i].x;
            points[2 * i + 1] = corners[i].y;
        }
        return points;
    }
}
