// Stand-in for the maker's SDK helper (not served): recycles bitmaps, captures a view, reads a JPEG's EXIF turn.
package com.happylife.lib.core.android.common.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.ExifInterface;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

public class BitmapRecycler {

    public static void recycle(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    public static void recycleBitmap(Bitmap bitmap) {
        recycle(bitmap);
    }

    public static Bitmap capture(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Degrees the image is turned by, from its EXIF orientation tag. */
    public static int getExifOrientation(InputStream in) throws IOException {
        switch (new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }
}
