/*
 * Image view that clips its content to a rounded rectangle with 5dp corners. onLayout stores the
 * new size and drops the cached path, and the next onDraw rebuilds the path from that size and
 * clips the canvas before the image is drawn.
 */
package com.prilaria.pdf.scanner.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.prilaria.pdf.scanner.util.DensityUtil;

public class RoundedImageView extends AppCompatImageView {
    /**
     * Each radius copies the previous field, so all four corners start at the same 5dp value.
     */
    private float radiusTopLeft = DensityUtil.dpToPx(5);
    private float radiusTopRight = radiusTopLeft;
    private float radiusBottomRight = radiusTopRight;
    private float radiusBottomLeft = radiusBottomRight;
    private Path clipPath;
    private int viewWidth;
    private int viewHeight;

    public RoundedImageView(Context context) {
        this(context, null);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        ensurePath();
        // Clipping happens inside onDraw, after View.draw has already painted the background, so
        // only the image content is rounded and the background is not.
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
    }

    /**
     * The path is built on the first draw after each layout, from the size that layout stored.
     */
    private void ensurePath() {
        if (clipPath == null) {
            clipPath = new Path();
            // addRoundRect takes eight values, an x and a y radius for each corner, going
            // clockwise from the top-left.
            clipPath.addRoundRect(new RectF(0, 0, viewWidth, viewHeight), new float[]{
                    radiusTopLeft, radiusTopLeft, radiusTopRight, radiusTopRight,
                    radiusBottomRight, radiusBottomRight, radiusBottomLeft, radiusBottomLeft
            }, Path.Direction.CW);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        viewWidth = getWidth();
        viewHeight = getHeight();
        clipPath = null;
    }
}
