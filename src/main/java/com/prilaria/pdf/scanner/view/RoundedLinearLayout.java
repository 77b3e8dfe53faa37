/*
 * LinearLayout whose drawing is clipped by a RoundHelper. The corner radius is read once at
 * construction, from index 1 of the Le styleable with a 6dp default, and handed to the helper.
 * Each layout passes the new size to the helper, and every draw clips the canvas through it before
 * anything is painted.
 */
package com.prilaria.pdf.scanner.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.prilaria.pdf.scanner.ResIds;
import com.prilaria.pdf.scanner.util.DensityUtil;

public class RoundedLinearLayout extends LinearLayout {
    private int cornerRadius;
    private RoundHelper roundHelper;

    public RoundedLinearLayout(Context context) {
        this(context, null);
    }

    public RoundedLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundedLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        final TypedArray ta = context.obtainStyledAttributes(attrs, ResIds.Styleable.Le);
        this.cornerRadius = ta.getDimensionPixelSize(1, DensityUtil.dpToPx(6));
        // The TypedArray is recycled as soon as the one value is read and must not be used after
        // this.
        ta.recycle();

        if(this.roundHelper == null){
            this.roundHelper = new RoundHelper(this, this.getContext());
            this.roundHelper.setRadius(this.getRadius());
        }
    }

    public RoundedLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        final TypedArray ta = context.obtainStyledAttributes(attrs, ResIds.Styleable.Le);
        this.cornerRadius = ta.getDimensionPixelSize(1, DensityUtil.dpToPx(6));
        ta.recycle();

        if(this.roundHelper == null){
            this.roundHelper = new RoundHelper(this, this.getContext());
            this.roundHelper.setRadius(this.getRadius());
        }
    }

    private int getRadius() {
        return this.cornerRadius;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The helper gets the size after every layout pass, so the clip follows resizes.
        this.roundHelper.setSize(this.getWidth(), this.getHeight());
    }

    @Override
    public void draw(Canvas canvas) {
        // Clipping wraps draw rather than onDraw, so the background, children and foreground are
        // all drawn under the helper's clip.
        this.roundHelper.clip(canvas);
        super.draw(canvas);
        canvas.restore();
    }
}
