/*
 * Builds a fixed chain: pass-through, FactorFilter at 2, sharpen, bilateral smoothing, gamma 0.2,
 * a multiply blend, then saturation 0 for grey output. The blend needs a second image, so callers
 * pass the bitmap being rendered through setSourceBitmap before each render.
 */
package com.prilaria.pdf.scanner.filter;

import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSharpenFilter;

public class BlackWhiteFilterGroup extends GPUImageFilterGroup {
    private jp.co.cyberagent.android.gpuimage.GPUImageMultiplyBlendFilter adjustFilter;

    public BlackWhiteFilterGroup() {
        super();
        mFilters.add(new jp.co.cyberagent.android.gpuimage.GPUImageFilter());
        mFilters.add(new FactorFilter(2f));
        mFilters.add(new GPUImageSharpenFilter());
        mFilters.add(new jp.co.cyberagent.android.gpuimage.GPUImageBilateralFilter());
        mFilters.add(new jp.co.cyberagent.android.gpuimage.GPUImageGammaFilter(0.2f));
        adjustFilter = new jp.co.cyberagent.android.gpuimage.GPUImageMultiplyBlendFilter();
        mFilters.add(adjustFilter);
        mFilters.add(new GPUImageSaturationFilter(0.0f));
        updateMergedFilters();
    }

    /**
     * onDestroy drops the blend's loaded second texture, so setBitmap loads this bitmap instead of
     * keeping the earlier one.
     */
    public void setSourceBitmap(Bitmap sourceBitmap) {
        adjustFilter.onDestroy();
        adjustFilter.setBitmap(sourceBitmap);
    }

}
