/*
 * A GLSurfaceView that sizes itself to the content's aspect ratio: setContentSize records the
 * image size, and onMeasure scales that size to fit inside the space offered minus padding.
 */
package com.prilaria.pdf.scanner.filter;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

public class GLSurfaceCompatView extends GLSurfaceView {
    private int contentWidth = 0;
    private int contentHeight = 0;

    public GLSurfaceCompatView(Context context) {
        super(context);
    }

    public GLSurfaceCompatView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setContentSize(int w, int h) {
        contentWidth = w;
        contentHeight = h;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The two final* expressions reduce to source size times scale. Example: 1080x1500
        // offered, no padding, content 1080x1920: scale = min(1.0, 0.78125) = 0.78125, width
        // 843.75 → 844, height 1500.
        int maxW = MeasureSpec.getSize(widthMeasureSpec);
        int maxH = MeasureSpec.getSize(heightMeasureSpec);

        int sourceWidth = contentWidth;
        int sourceHeight = contentHeight;


        int desiredWidth = maxW - getPaddingLeft() - getPaddingRight();
        int desiredHeight = maxH - getPaddingTop() - getPaddingBottom();

        float desiredScale = Math.min((float) desiredWidth / (float) sourceWidth, (float) desiredHeight / (float) sourceHeight);

        float finalHeight = (float) desiredHeight - ((float) desiredHeight - sourceHeight * desiredScale);
        float finalWidth = (float) desiredWidth - ((float) desiredWidth - sourceWidth * desiredScale);

        int measuredW = (int) Math.ceil(finalWidth);
        int measuredH = (int) Math.ceil(finalHeight);

        // With no content size set, the divisions give infinity or NaN, the products become NaN
        // and (int) of NaN is 0, so the default measure runs.
        if (measuredH == 0 || measuredW == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            setMeasuredDimension(measuredW, measuredH);
        }
    }
}
