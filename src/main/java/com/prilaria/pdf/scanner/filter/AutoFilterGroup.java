package com.prilaria.pdf.scanner.filter;

import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.l;

/**
 * Fixed two-step chain with constant parameters.
 */
public class AutoFilterGroup extends GPUImageFilterGroup {
    public AutoFilterGroup() {
        super();
        g.add(new jp.co.cyberagent.android.gpuimage.d_2(1.69f));
        g.add(new l(1.18f));
        m();
    }
}
