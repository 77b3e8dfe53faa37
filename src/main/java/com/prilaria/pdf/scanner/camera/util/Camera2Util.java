/*
 * Static camera helpers: one builds a size from a requested height and an aspect ratio, the other
 * fills a map from display rotation constants to degree values.
 */
package com.prilaria.pdf.scanner.camera.util;

import android.util.Size;
import android.util.SparseIntArray;
import android.view.Surface;

import com.prilaria.pdf.scanner.util.Logger;

public class Camera2Util {

    /**
     * For height 1080 and aspectRatio 4:3 the width is (int)(1.3333f * 1080) = 1440, so the result
     * is 1440x1080; the cast truncates any fraction. A null aspectRatio throws at the log call.
     */
    public static Size getAspectSize(Size[] supportSizes, int width, int height, int displayOrientation, int maxWidth, Size aspectRatio) {
        Logger.debug("Camera2Util", "aspectRatio:" + aspectRatio.toString());
        int targetHeight = height;
        // keep the requested height and derive the width from the aspect ratio
        int targetWidth = (int) ((1.0f * aspectRatio.getWidth() / aspectRatio.getHeight()) * (targetHeight));
        return new Size(targetWidth, targetHeight);
    }

    /**
     * The keys ROTATION_0 to ROTATION_270 are appended in ascending order, which suits
     * SparseIntArray.append.
     */
    public static void fillOrientations(SparseIntArray orientations) {
        orientations.append(Surface.ROTATION_0, 90);
        orientations.append(Surface.ROTATION_90, 0);
        orientations.append(Surface.ROTATION_180, 270);
        orientations.append(Surface.ROTATION_270, 180);
    }
}
