// Stand-in for GPUImage 1.4.1's GPUImageFilter: a filter that a ColorMatrix expresses applies on the CPU; a shader filter passes the image through.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

public class GPUImageFilter {

    public GPUImageFilter() {
    }

    public GPUImageFilter(String vertexShader, String fragmentShader) {
    }

    /** Called by the GL renderer once the program exists; there is no GL here. */
    public void onInit() {
    }

    public void onInitialized() {
    }

    /** Releases GL resources; there are none here. */
    public void onDestroy() {
    }

    public int getProgram() {
        return 0;
    }

    protected void setFloat(int location, float floatValue) {
    }

    /** The colour transform of this filter, or null when no ColorMatrix expresses it. */
    ColorMatrix getColorMatrix() {
        return null;
    }

    /** Returns the filtered image, or the same bitmap when the filter passes it through. */
    Bitmap apply(Bitmap source) {
        ColorMatrix matrix = getColorMatrix();
        if (matrix == null) {
            return source;
        }
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(result).drawBitmap(source, 0, 0, paint);
        return result;
    }

    /** A matrix that mixes each colour with its luminance: saturation 0 is grey, 1 the image itself. */
    static ColorMatrix saturationMatrix(float saturation) {
        float r = 0.2125f * (1 - saturation);
        float g = 0.7154f * (1 - saturation);
        float b = 0.0721f * (1 - saturation);
        return new ColorMatrix(new float[]{
                r + saturation, g, b, 0, 0,
                r, g + saturation, b, 0, 0,
                r, g, b + saturation, 0, 0,
                0, 0, 0, 1, 0});
    }
}
