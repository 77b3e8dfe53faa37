package com.prilaria.pdf.scanner.filter;

import jp.co.cyberagent.android.gpuimage.GPUImageSharpenFilter;

/**
 * Filters are appended to mFilters in this order, then updateMergedFilters() is called.
 */
public class ScanEnhanceFilterGroup extends jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup {

    public ScanEnhanceFilterGroup() {
        mFilters.add(new AdjustFilter(2.5f));
        mFilters.add(new GPUImageSharpenFilter());
        mFilters.add(new jp.co.cyberagent.android.gpuimage.GPUImageBilateralFilter());
        updateMergedFilters();
    }
}
