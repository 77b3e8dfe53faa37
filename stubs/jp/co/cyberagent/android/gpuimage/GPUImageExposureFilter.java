// Stand-in for GPUImage 1.4.1's GPUImageExposureFilter (c * 2^exposure) on the CPU.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.ColorMatrix;

public class GPUImageExposureFilter extends GPUImageFilter {
    private final float exposure;

    public GPUImageExposureFilter(float exposure) {
        this.exposure = exposure;
    }

    @Override
    ColorMatrix getColorMatrix() {
        float scale = (float) Math.pow(2.0, exposure);
        ColorMatrix matrix = new ColorMatrix();
        matrix.setScale(scale, scale, scale, 1f);
        return matrix;
    }
}
