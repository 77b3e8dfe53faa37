/*
 * Keeps one static list of filter items shared by the fragment, the palette and the auto filter.
 * initFilters fills it once in a fixed order; generatePreviews renders each item's thumbnail on an
 * io thread from a small copy of the image and tells the presenter on the main thread when all are
 * done. resetSelection and applyAutoFilter rely on that order, using positions 0 and 1, so
 * initFilters must run before any index is read.
 */
package com.prilaria.pdf.scanner.filter;

import android.content.Context;
import android.graphics.Bitmap;

import com.prilaria.pdf.scanner.LeApplication;
import com.prilaria.pdf.scanner.R;
import com.prilaria.pdf.scanner.util.BitmapUtils;
import com.prilaria.pdf.scanner.util.Logger;
import com.lowagie.text.PageSize;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;

public class FilterManager {
    /**
     * Positions after initFilters: 0 ORIGINAL (selected), 1 AUTO, 2 BLACK_WHITE, 3 LIGHTEN, 4
     * ENHANCE, 5 GRAY, 6 DETECT.
     */
    public static List<FilterItem> filters = new ArrayList<>();
    private static Object lock = new Object();

    public static void initFilters() {
        // A non-empty list means it was filled already, so repeated calls keep the same items with
        // their flags and thumbnails.
        if (filters.size() > 0) {
            return;
        }
        // ORIGINAL wraps a plain GPUImageFilter, which passes the image through, so its thumbnail
        // is the unfiltered sample.
        GPUImageFilterGroup originalFilters = new GPUImageFilterGroup();
        originalFilters.addFilter(new jp.co.cyberagent.android.gpuimage.GPUImageFilter());

        filters.add(new FilterItem(FilterItem.ORIGINAL, LeApplication.getInstance().getString(R.string.filter_original), originalFilters, true));
        filters.add(new FilterItem(FilterItem.AUTO, LeApplication.getInstance().getString(R.string.filter_auto), new AutoFilterGroup()));
        filters.add(new FilterItem(FilterItem.BLACK_WHITE, LeApplication.getInstance().getString(R.string.filter_black_white), new BlackWhiteFilterGroup()));
        filters.add(new FilterItem(FilterItem.LIGHTEN, LeApplication.getInstance().getString(R.string.filter_lighten), new ScanBrightenFilterGroup()));
        filters.add(new FilterItem(FilterItem.ENHANCE, LeApplication.getInstance().getString(R.string.filter_enhance), new ScanEnhanceFilterGroup()));
        GPUImageFilterGroup grayFilters = new GPUImageFilterGroup();
        grayFilters.addFilter(new jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter());
        filters.add(new FilterItem(FilterItem.GRAY, LeApplication.getInstance().getString(R.string.filter_gray), grayFilters));
        filters.add(new FilterItem(FilterItem.DETECT, LeApplication.getInstance().getString(R.string.filter_detect), new ScanSoftenFilterGroup()));
    }

    public static void generatePreviews(final Bitmap bitmap, FilterContract.FilterPresenter presenter) {
        // With subscribeOn, the lock covers only building and subscribing; the rendering below
        // runs later on an io thread, after this block returns.
        synchronized (lock) {
            Logger.debug("FilterPrefab", "开始生成预览：" + bitmap);
            Observable.create(new ObservableOnSubscribe<Integer>() {
                @Override
                public void subscribe(ObservableEmitter<Integer> e) {
                    // create sample bitmap
                    Logger.debug("FilterPrefab", "缩小图片:");

                    // Scales so the shorter side becomes 140 and the other side keeps the ratio:
                    // 1080x1920 gives scale 1080/140 ≈ 7.71 and height 1920/7.71 → 248, so
                    // 140x248; 1920x1080 gives 248x140; a square gives 140x140.
                    int previewWidth = 140;
                    int previewHeight = 140;
                    int sampleWidth = previewWidth;
                    int sampleHeight = previewHeight;
                    // keep the aspect ratio
                    if (bitmap.getWidth() < bitmap.getHeight()) {
                        float scale = bitmap.getWidth() / (float) previewWidth;
                        sampleHeight = (int) (bitmap.getHeight() / scale);
                    } else {
                        float scale = bitmap.getHeight() / (float) previewHeight;
                        sampleWidth = (int) (bitmap.getWidth() / scale);
                    }


                    Bitmap sampleBitmap = Bitmap.createScaledBitmap(bitmap, sampleWidth, sampleHeight, true);
                    // A separate GPUImage instance, so thumbnails do not touch the fragment's
                    // on-screen GPUImage.
                    GPUImage gpuImage = new GPUImage(LeApplication.getInstance());
                    gpuImage.setImage(sampleBitmap);
                    for (int i = 0; i < filters.size(); i++) {
                        // The black-white blend takes this sample as its second input, so the
                        // blend uses the same image that is rendered.
                        if (filters.get(i).type == FilterItem.BLACK_WHITE) {
                            ((BlackWhiteFilterGroup) filters.get(i).gpuFilter).setSourceBitmap(sampleBitmap);
                        }

                        gpuImage.setFilter(filters.get(i).gpuFilter);
                        // Renders the sample through the current filter and stores the result on
                        // the shared item, where PaletteAdapter reads it.
                        filters.get(i).preview = gpuImage.getBitmapWithFilterApplied();
                        Logger.debug("FilterPrefab", "渲染第" + i + "张预览完成");
                        e.onNext(i);
                    }
                    Logger.debug("FilterPrefab", "生成预览完成！");
                    // Releases the sample image held by this GPUImage once every item is drawn.
                    gpuImage.deleteImage();
                    e.onComplete();
                }
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Integer>() {

                        private Disposable d;

                        // Per-item progress is emitted but not used; only completion reaches the
                        // presenter.
                        @Override
                        public void onNext(Integer integer) {

                        }

                        @Override
                        public void onSubscribe(Disposable disposable) {
                            this.d = disposable;
                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onComplete() {
                            d.dispose();
                            if (presenter != null) {
                                presenter.onPreviewCreated();
                            }
                        }

        });
        }
    }

    /**
     * Clears every flag and marks position 0, which after initFilters is ORIGINAL; on an empty
     * list get(0) throws.
     */
    public static void resetSelection() {
        for (int i = 0; i < filters.size(); i++) {
            filters.get(i).selected = false;
        }
        filters.get(0).selected = true;
    }

    /**
     * Applies the AUTO group at position 1 with a fresh GPUImage; calling initFilters first makes
     * sure position 1 exists. Returns the rendered bitmap.
     */
    public static Bitmap applyAutoFilter(Context context, Bitmap bitmap) {
        Logger.debug("FilterPrefab", "autoFilter:");
        initFilters();
        GPUImage gpuImage = new GPUImage(context);
        gpuImage.setImage(bitmap);
        gpuImage.setFilter(filters.get(1).gpuFilter);

        return gpuImage.getBitmapWithFilterApplied();
    }

    /**
     * Decodes the file with the right edge of the PDF library's A3 page size as the size bound,
     * logs the decode time, then applies the AUTO filter.
     */
    public static Bitmap applyAutoFilterFromPath(Context context, String filename) {
        Logger.debug("FilterPrefab", "autoFilter:" + filename);
        long start = System.currentTimeMillis();
        Bitmap bitmap = BitmapUtils.decodeSampledBitmap(filename, (int) PageSize.A3.getRight());
        long decodeTime = System.currentTimeMillis() - start;
        Logger.debug("FilterPrefab", "bitmap decode time:" + decodeTime);
        return applyAutoFilter(context, bitmap);
    }
}
