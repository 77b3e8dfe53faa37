/*
 * Raises contrast to 1.69, then saturation to 1.18. updateMergedFilters runs after both additions
 * so the group renders them.
 */
package com.prilaria.pdf.scanner.filter;

import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;

public class AutoFilterGroup extends GPUImageFilterGroup {
    public AutoFilterGroup() {
        super();
        mFilters.add(new jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter(1.69f));
        mFilters.add(new GPUImageSaturationFilter(1.18f));
        updateMergedFilters();
    }
}
