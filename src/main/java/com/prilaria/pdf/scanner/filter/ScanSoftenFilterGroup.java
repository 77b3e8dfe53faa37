package com.prilaria.pdf.scanner.filter;

/**
 * Holds a single exposure filter at 0.57f, added before updateMergedFilters().
 */
public class ScanSoftenFilterGroup extends jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup {

    public ScanSoftenFilterGroup() {
        mFilters.add(new jp.co.cyberagent.android.gpuimage.GPUImageExposureFilter(0.57f));
        updateMergedFilters();
    }
}
