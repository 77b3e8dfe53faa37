// Stand-in for GPUImage 1.4.1 (an OpenGL renderer, not served): filters on the CPU and shows the result as the GLSurfaceView's background.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

public class GPUImage {

    public enum ScaleType { CENTER_INSIDE, CENTER_CROP }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private GLSurfaceView glSurfaceView;
    private GPUImageFilter filter = new GPUImageFilter();
    private Bitmap currentBitmap;
    private ScaleType scaleType = ScaleType.CENTER_CROP;
    private volatile boolean renderPending;

    public GPUImage(Context context) {
    }

    public void setGLSurfaceView(GLSurfaceView view) {
        glSurfaceView = view;
        requestRender();
    }

    public void setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
        requestRender();
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
        requestRender();
    }

    public void setImage(Bitmap bitmap) {
        currentBitmap = bitmap;
        requestRender();
    }

    public void deleteImage() {
        currentBitmap = null;
        requestRender();
    }

    public Bitmap getBitmapWithFilterApplied() {
        return getBitmapWithFilterApplied(currentBitmap);
    }

    public Bitmap getBitmapWithFilterApplied(Bitmap bitmap) {
        Bitmap result = filter.apply(bitmap);
        return result == bitmap ? bitmap.copy(Bitmap.Config.ARGB_8888, false) : result;
    }

    /** Redraws the attached view on the main thread from the image and filter current by then. */
    private void requestRender() {
        if (glSurfaceView == null || renderPending) {
            return;
        }
        renderPending = true;
        mainHandler.post(() -> {
            renderPending = false;
            GLSurfaceView view = glSurfaceView;
            Bitmap image = currentBitmap;
            if (view != null) {
                view.setBackground(image == null || image.isRecycled() ? null : new ImageDrawable(getBitmapWithFilterApplied(image), scaleType));
            }
        });
    }

    /** Draws the rendered frame centred in the view, fitted inside (CENTER_INSIDE) or filling it (CENTER_CROP). */
    private static class ImageDrawable extends Drawable {
        private final Bitmap bitmap;
        private final ScaleType scaleType;
        private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

        ImageDrawable(Bitmap bitmap, ScaleType scaleType) {
            this.bitmap = bitmap;
            this.scaleType = scaleType;
        }

        @Override
        public void draw(Canvas canvas) {
            Rect bounds = getBounds();
            float sx = bounds.width() / (float) bitmap.getWidth();
            float sy = bounds.height() / (float) bitmap.getHeight();
            float scale = scaleType == ScaleType.CENTER_INSIDE ? Math.min(sx, sy) : Math.max(sx, sy);
            float w = bitmap.getWidth() * scale;
            float h = bitmap.getHeight() * scale;
            RectF dst = new RectF(bounds.exactCenterX() - w / 2, bounds.exactCenterY() - h / 2,
                    bounds.exactCenterX() + w / 2, bounds.exactCenterY() + h / 2);
            canvas.save();
            canvas.clipRect(bounds);
            canvas.drawBitmap(bitmap, null, dst, paint);
            canvas.restore();
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
