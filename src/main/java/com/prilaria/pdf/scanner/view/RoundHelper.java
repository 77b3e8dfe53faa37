package com.prilaria.pdf.scanner.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

/**
 * Clips a view's drawing to a rounded rectangle of its size. clip saves the canvas, so the caller
 * restores it after drawing.
 */
public class RoundHelper {
    private final View view;
    private final Path path = new Path();
    private final RectF rect = new RectF();
    private int radius;

    public RoundHelper(View view, Context context) {
        this.view = view;
    }

    public void setRadius(int radius) {
        this.radius = radius;
        updatePath();
        view.invalidate();
    }

    public void setSize(int width, int height) {
        rect.set(0, 0, width, height);
        updatePath();
    }

    private void updatePath() {
        path.reset();
        path.addRoundRect(rect, radius, radius, Path.Direction.CW);
    }

    public void clip(Canvas canvas) {
        canvas.save();
        if (!rect.isEmpty()) {
            canvas.clipPath(path);
        }
    }
}
