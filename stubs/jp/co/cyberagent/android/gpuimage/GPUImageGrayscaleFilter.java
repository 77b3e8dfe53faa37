// Stand-in for GPUImage 1.4.1's GPUImageGrayscaleFilter: luminance on the CPU.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.ColorMatrix;

public class GPUImageGrayscaleFilter extends GPUImageFilter {

    public GPUImageGrayscaleFilter() {
    }

    @Override
    ColorMatrix getColorMatrix() {
        return saturationMatrix(0f);
    }
}
