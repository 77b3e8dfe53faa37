package com.prilaria.pdf.scanner.filter;

import jp.co.cyberagent.android.gpuimage.p;

/**
 * Filters are appended to g in this order, then m() is called.
 */
public class ScanEnhanceFilterGroup extends jp.co.cyberagent.android.gpuimage.g {

    public ScanEnhanceFilterGroup() {
        g.add(new AdjustFilter(2.5f));
        g.add(new p());
        g.add(new jp.co.cyberagent.android.gpuimage.c_2());
        m();
    }
}
