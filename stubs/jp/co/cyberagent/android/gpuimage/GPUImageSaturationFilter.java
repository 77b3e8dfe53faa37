// Stand-in for GPUImage 1.4.1's GPUImageSaturationFilter (0 grey, 1 unchanged, 2 double) on the CPU.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.ColorMatrix;

public class GPUImageSaturationFilter extends GPUImageFilter {
    private final float saturation;

    public GPUImageSaturationFilter(float saturation) {
        this.saturation = saturation;
    }

    @Override
    ColorMatrix getColorMatrix() {
        return saturationMatrix(saturation);
    }
}
