// Stand-in for GPUImage 1.4.1's GPUImageContrastFilter ((c - 0.5) * contrast + 0.5) on the CPU.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.ColorMatrix;

public class GPUImageContrastFilter extends GPUImageFilter {
    private final float contrast;

    public GPUImageContrastFilter(float contrast) {
        this.contrast = contrast;
    }

    @Override
    ColorMatrix getColorMatrix() {
        float offset = 127.5f * (1 - contrast);
        return new ColorMatrix(new float[]{
                contrast, 0, 0, 0, offset,
                0, contrast, 0, 0, offset,
                0, 0, contrast, 0, offset,
                0, 0, 0, 1, 0});
    }
}
