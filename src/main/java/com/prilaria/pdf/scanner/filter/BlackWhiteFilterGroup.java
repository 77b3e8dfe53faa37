package com.prilaria.pdf.scanner.filter;

import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.l;
import jp.co.cyberagent.android.gpuimage.p;

/**
 * Seven-step chain whose adjust step also takes the bitmap being filtered.
 */
public class BlackWhiteFilterGroup extends GPUImageFilterGroup {
    private jp.co.cyberagent.android.gpuimage.j adjustFilter;

    public BlackWhiteFilterGroup() {
        super();
        g.add(new jp.co.cyberagent.android.gpuimage.f());
        g.add(new FactorFilter(2f));
        g.add(new p());
        g.add(new jp.co.cyberagent.android.gpuimage.c_2());
        g.add(new jp.co.cyberagent.android.gpuimage.h(0.2f));
        adjustFilter = new jp.co.cyberagent.android.gpuimage.j();
        g.add(adjustFilter);
        g.add(new l(0.0f));
        m();
    }

    /**
     * Must be called with the bitmap about to be rendered, as the fragment and FilterManager do
     * before each render.
     */
    public void setSourceBitmap(Bitmap sourceBitmap) {
        adjustFilter.e();
        adjustFilter.a(sourceBitmap);
    }

}
