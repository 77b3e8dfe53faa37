package com.prilaria.pdf.scanner.filter;

import jp.co.cyberagent.android.gpuimage.GPUImageColorMatrixFilter;

/**
 * Multiplies every colour channel by a factor; 2 doubles each channel, so paper turns white.
 */
public class FactorFilter extends GPUImageColorMatrixFilter {

    public FactorFilter(float factor) {
        super(1.0f, new float[]{
                factor, 0, 0, 0,
                0, factor, 0, 0,
                0, 0, factor, 0,
                0, 0, 0, 1});
    }
}
