/*
 * A Glide transformation that center-crops an image to the target size and then redraws it with
 * rounded corners of the given radius. The corners are drawn through a clamped BitmapShader onto
 * an ARGB_8888 bitmap taken from Glide's pool.
 */
package com.prilaria.pdf.scanner.album;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;

public class RoundedCornerTransform extends CenterCrop {
    /**
     * Corner radius in pixels, used for both the x and y radius of every corner.
     */
    private int radius = 0;

    public RoundedCornerTransform(int radius) {
        super();
        this.radius = radius;
    }

    @Override
    protected Bitmap transform(com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // Cropping runs first, so the corners are applied at the final output size.
        Bitmap transform = super.transform(pool, toTransform, outWidth, outHeight);
        return roundCorners(pool, transform);
    }

    private Bitmap roundCorners(com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool pool, Bitmap source) {
        if (source == null) {
            return null;
        }
        // The output has the cropped size; ARGB_8888 gives it an alpha channel for the area
        // outside the corners.
        Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        BitmapShader shader = new BitmapShader(source, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
        paint.setShader(shader);
        paint.setAntiAlias(true);
        RectF rectF = new RectF(0, 0, source.getWidth(), source.getHeight());
        canvas.drawRoundRect(rectF, radius, radius, paint);
        return result;
    }
}
