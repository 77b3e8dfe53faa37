/*
 * Holds one palette entry: a filter type, its label, its GPUImage filter group, the thumbnail set
 * by FilterManager.generatePreviews and the selected flag drawn by PaletteAdapter.
 */
package com.prilaria.pdf.scanner.filter;

import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;

public class FilterItem {
    /**
     * Type codes that the code compares to recognise the ORIGINAL and BLACK_WHITE entries.
     */
    public static final int ORIGINAL = 1;
    public static final int AUTO = 2;
    public static final int GRAY = 3;
    public static final int BLACK_WHITE = 4;
    public static final int LIGHTEN = 5;
    public static final int ENHANCE = 6;
    public static final int DETECT = 7;

    public String title;
    public boolean selected = false;
    public int type;
    public GPUImageFilterGroup gpuFilter;
    public Bitmap preview;

    public FilterItem(int type, String title, GPUImageFilterGroup gpuImageFilter) {
        this.title = title;
        this.type = type;
        this.gpuFilter = gpuImageFilter;
    }

    public FilterItem(int type, String title, GPUImageFilterGroup gpuImageFilter, boolean selected) {
        this.title = title;
        this.type = type;
        this.gpuFilter = gpuImageFilter;
        this.selected = selected;
    }
}
