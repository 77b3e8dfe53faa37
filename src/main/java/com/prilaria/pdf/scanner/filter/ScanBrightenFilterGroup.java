package com.prilaria.pdf.scanner.filter;

import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;

/**
 * Adds exposure at 0.5f and then saturation at 1.18f before calling updateMergedFilters().
 */
public class ScanBrightenFilterGroup extends jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup {

    public ScanBrightenFilterGroup() {
        mFilters.add(new jp.co.cyberagent.android.gpuimage.GPUImageExposureFilter(0.5f));
        mFilters.add(new GPUImageSaturationFilter(1.18f));
        updateMergedFilters();
    }
}
