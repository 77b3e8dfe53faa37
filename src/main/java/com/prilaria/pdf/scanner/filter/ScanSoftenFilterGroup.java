package com.prilaria.pdf.scanner.filter;

/**
 * Holds a single e_2 filter at 0.57f, added before m().
 */
public class ScanSoftenFilterGroup extends jp.co.cyberagent.android.gpuimage.g {

    public ScanSoftenFilterGroup() {
        g.add(new jp.co.cyberagent.android.gpuimage.e_2(0.57f));
        m();
    }
}
