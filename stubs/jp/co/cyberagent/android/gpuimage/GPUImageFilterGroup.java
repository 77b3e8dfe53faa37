// Stand-in for GPUImage 1.4.1's GPUImageFilterGroup: applies its filters in order.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class GPUImageFilterGroup extends GPUImageFilter {

    protected List<GPUImageFilter> mFilters = new ArrayList<>();
    protected List<GPUImageFilter> mMergedFilters = new ArrayList<>();

    public GPUImageFilterGroup() {
    }

    public void addFilter(GPUImageFilter filter) {
        if (filter == null) {
            return;
        }
        mFilters.add(filter);
        updateMergedFilters();
    }

    /** Flattens nested groups into the list of single filters that is applied. */
    public void updateMergedFilters() {
        List<GPUImageFilter> merged = new ArrayList<>();
        for (GPUImageFilter filter : mFilters) {
            if (filter instanceof GPUImageFilterGroup) {
                GPUImageFilterGroup group = (GPUImageFilterGroup) filter;
                group.updateMergedFilters();
                merged.addAll(group.mMergedFilters);
            } else {
                merged.add(filter);
            }
        }
        mMergedFilters = merged;
    }

    @Override
    Bitmap apply(Bitmap source) {
        Bitmap bitmap = source;
        for (GPUImageFilter filter : mMergedFilters) {
            Bitmap next = filter.apply(bitmap);
            if (bitmap != source && next != bitmap) {
                bitmap.recycle();
            }
            bitmap = next;
        }
        return bitmap;
    }
}
