// Stand-in for SmartCropper (native OpenCV, not served): crop is a real perspective crop; scan, needing OpenCV, answers the whole image's corners.
package me.pqpo.smartcropperlib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;

public class SmartCropper {

    /** Receives crop frames; the last one comes with isLast true. */
    public interface CropCallback {
        void onCropped(Bitmap bitmap, boolean isLast);
    }

    /** Corners left-top, right-top, right-bottom, left-bottom of the document; here the whole image. */
    public static Point[] scan(Bitmap srcBmp) {
        int w = srcBmp.getWidth();
        int h = srcBmp.getHeight();
        return new Point[]{new Point(0, 0), new Point(w, 0), new Point(w, h), new Point(0, h)};
    }

    /** Maps the quadrilateral (left-top, right-top, right-bottom, left-bottom) onto an upright rectangle. */
    public static Bitmap crop(Bitmap srcBmp, Point[] cropPoints) {
        Point lt = cropPoints[0];
        Point rt = cropPoints[1];
        Point rb = cropPoints[2];
        Point lb = cropPoints[3];
        int width = Math.max(1, (int) ((distance(lt, rt) + distance(lb, rb)) / 2));
        int height = Math.max(1, (int) ((distance(lt, lb) + distance(rt, rb)) / 2));
        Matrix matrix = new Matrix();
        matrix.setPolyToPoly(
                new float[]{lt.x, lt.y, rt.x, rt.y, rb.x, rb.y, lb.x, lb.y}, 0,
                new float[]{0, 0, width, 0, width, height, 0, height}, 0, 4);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(result).drawBitmap(srcBmp, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    private static double distance(Point a, Point b) {
        return Math.hypot(a.x - b.x, a.y - b.y);
    }
}
