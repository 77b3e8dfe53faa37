/*
 * Draws a bitmap centred horizontally and raised 45dp above the vertical centre, then covers the
 * area around it with half-transparent black, leaving the image undimmed. setImage loads the
 * bitmap and requests a redraw. getRectF returns the rectangle computed by the most recent draw.
 */
package com.prilaria.pdf.scanner.faceold.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.prilaria.pdf.scanner.util.DensityUtil;

public class CoverView extends View {
    /** Insets */
    private int inset = 0;
    /** Bounds */
    private RectF bounds;
    /** Paint */
    private Paint paint;
    /** Image */
    private Bitmap image;

    public CoverView(Context context) {
        this(context, null);
    }

    public CoverView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public CoverView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    public void setImage(int resId) {
        image = BitmapFactory.decodeResource(getResources(), resId);
        invalidate();
    }

    private void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        // Without an image, only the view's own drawing happens, and bounds keeps its previous
        // value, which is null before the first image draw.
        if (image == null) return;

        // Bounds: centered, shifted up by 45dp
        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();
        // With a 1000x1600 view and a 600x400 image, and 45dp taken as 135px, the rectangle spans
        // 200..800 across and 465..865 down. The halves are computed with integer division.
        bounds = new RectF((measuredWidth - image.getWidth()) / 2,
                (measuredHeight - image.getHeight()) / 2 - DensityUtil.dpToPx(45),
                (measuredWidth + image.getWidth()) / 2,
                (measuredHeight + image.getHeight()) / 2 - DensityUtil.dpToPx(45));

        // Fill
        paint.setColor(Color.rgb(0, 0, 0));

        // Draw image
        canvas.drawBitmap(image, bounds.left, bounds.top, paint);

        // Dim the area around the image
        paint.setColor(Color.argb(127, 0, 0, 0));

        // Full-width bands above and below the image, plus side bands limited to the image's
        // height, tile the area around it without overlapping.
        canvas.drawRect(0, 0, getWidth(), bounds.top + inset, paint);
        canvas.drawRect(0, bounds.bottom - inset, getWidth(), getHeight(), paint);
        canvas.drawRect(0, bounds.top, bounds.left + inset, bounds.bottom, paint);
        canvas.drawRect(bounds.right - inset, bounds.top, getWidth(), bounds.bottom, paint);
    }

    public RectF getRectF(){
        return bounds;
    }
}
