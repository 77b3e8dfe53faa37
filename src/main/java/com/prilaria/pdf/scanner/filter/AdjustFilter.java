package com.prilaria.pdf.scanner.filter;

import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;

/**
 * Stretches the tones around the middle grey by the given level, so text darkens and paper lightens.
 */
public class AdjustFilter extends GPUImageContrastFilter {

    public AdjustFilter(float level) {
        super(level);
    }
}
