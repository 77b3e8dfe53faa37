package com.prilaria.pdf.scanner.filter;

import jp.co.cyberagent.android.gpuimage.l;

/**
 * Adds e_2 at 0.5f and then l at 1.18f before calling m().
 */
public class ScanBrightenFilterGroup extends jp.co.cyberagent.android.gpuimage.g {

    public ScanBrightenFilterGroup() {
        g.add(new jp.co.cyberagent.android.gpuimage.e_2(0.5f));
        g.add(new l(1.18f));
        m();
    }
}
