/*
 * Shows one document page in a GL view through GPUImage and lets the user pick a filter for it.
 * onViewCreated decodes the page into previewBitmap and asks FilterManager for one thumbnail per
 * filter; completion arrives in onPreviewCreated, which builds the palette. Taps come back through
 * onFilterSelected, which switches the GL filter, and saveFilter renders the chosen filter on an
 * io thread, writes it to the document's crop path and stores the document. Selection flags and
 * thumbnails live on the shared FilterManager.filters items, and gpuImage, glSurfaceView and
 * bitmapCallback exist only after onViewCreated.
 */
package com.prilaria.pdf.scanner.filter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.prilaria.pdf.scanner.LeApplication;
import com.prilaria.pdf.scanner.R;
import com.prilaria.pdf.scanner.base.BaseFragment;
import com.prilaria.pdf.scanner.comom.Doc;
import com.prilaria.pdf.scanner.docs.DocChildrenActivity;
import com.prilaria.pdf.scanner.preview.PreviewWrapper;
import com.prilaria.pdf.scanner.system.LeIntent;
import com.prilaria.pdf.scanner.ui.EditActivity;
import com.prilaria.pdf.scanner.util.BitmapUtils;
import com.prilaria.pdf.scanner.util.FileUtils;
import com.prilaria.pdf.scanner.util.Logger;
import com.prilaria.pdf.scanner.util.ToastUtil;
import com.prilaria.pdf.scanner.view.LoadingDialog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.File;

import jp.co.cyberagent.android.gpuimage.GPUImage;

public class FilterFragment extends BaseFragment implements FilterContract.FilterPresenter, EditActivity.EditorFragmentListener {
    @BindView(R.id.palette_recycler_view)
    RecyclerView paletteView;
    private Unbinder unbinder;
    GPUImage gpuImage;
    private PaletteAdapter paletteAdapter;
    /**
     * Set by FilterPresenterBinder through onResult; onCropBack uses it to rebuild thumbnails.
     */
    private FilterContract.BitmapCallback bitmapCallback;
    /**
     * Starts at position 0 of the shared list and changes in onFilterSelected and
     * onImagePathChanged; saveFilter applies it.
     */
    FilterItem currentFilter;
    private PreviewWrapper previewWrapper;
    private FilterSelectListener listener;
    private Doc doc;
    /**
     * Kept across view recreation, so onViewCreated decodes the file only while this is null;
     * onImagePathChanged and onCropBack replace it.
     */
    private Bitmap previewBitmap;
    private GLSurfaceCompatView glSurfaceView;
    LoadingDialog loadingDialog;
    private boolean fromMain = false;

    public FilterFragment() {
    }

    /**
     * The listener is held only in the field, not in the arguments, so an instance the framework
     * recreates from its arguments has none; onFilterSelected checks for that.
     */
    public static FilterFragment newInstance(PreviewWrapper previewWrapper, FilterSelectListener listener) {
        FilterFragment fragment = new FilterFragment();
        fragment.listener = listener;
        Bundle args = new Bundle();
        args.putParcelable("preview_wrapper", previewWrapper);
        fragment.setArguments(args);
        return fragment;
    }

    public static FilterFragment newInstanceFromDoc(Doc doc, boolean fromMain) {
        FilterFragment fragment = new FilterFragment();
        Bundle args = new Bundle();
        // The Doc goes under the key "bitmap", which onViewCreated reads; no preview wrapper is
        // set on this path.
        args.putBoolean("from_main", fromMain);
        args.putParcelable("bitmap", doc);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_filter, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fills the shared list if it is empty, so the filters.get(0) below has an entry.
        FilterManager.initFilters();
        unbinder = ButterKnife.bind(this, view);
        Bundle bundle = getArguments();
        if (bundle != null) {
            previewWrapper = bundle.getParcelable("preview_wrapper");
            doc = bundle.getParcelable( "bitmap");
            fromMain = bundle.getBoolean("from_main", false);
        }

        // A document passed directly wins; otherwise the preview wrapper's document is used.
        if (doc == null && previewWrapper != null) {
            doc = previewWrapper.doc;
        }

        if (doc == null) {
            Logger.warn(tag, "init: doc is null, finish.");
            finishActivity();
            return;
        }
        // The binder's constructor calls onResult(this), which already stores it here; the
        // assignment keeps the same object.
        if (bitmapCallback == null) {
            bitmapCallback = new FilterPresenterBinder(this);
        }

        // The dialog stays up until onPreviewCreated runs after all thumbnails are rendered, or
        // until hideLoading dismisses it.
        showLoading();
        String path = FileUtils.getDocPath(doc);
        if (TextUtils.isEmpty(path)) {
            ToastUtil.show(getActivity(), R.string.file_not_exist);
            finishActivity();
            return;
        }
        // Only logged here; unlike onImagePathChanged, no rotation is applied to this decode.
        int exifOrientation = BitmapUtils.getExifOrientation(path);
        Logger.debug(tag, "exifOrientation:" + exifOrientation);
        currentFilter = FilterManager.filters.get(0);
        if (previewBitmap == null) {
            previewBitmap = BitmapUtils.decodeSampledBitmap(path, 1080); // 预览图的分辨率是1080p
        }

        if (previewBitmap != null) {
            // Flags ORIGINAL before thumbnails start, so the palette built in onPreviewCreated
            // highlights it.
            FilterManager.resetSelection();
            FilterManager.generatePreviews(previewBitmap, this);
            gpuImage = new GPUImage(getActivity());
            glSurfaceView = view.findViewById(R.id.filter_view);
            // The content size is set before attaching so the first measure already uses the
            // image's aspect ratio.
            glSurfaceView.setContentSize(previewBitmap.getWidth(), previewBitmap.getHeight());
            gpuImage.setGLSurfaceView(glSurfaceView);
            gpuImage.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
            gpuImage.setImage(previewBitmap);
        }

        Logger.debug(tag, "onViewCreated");
    }

    /**
     * Reloads the screen for a new image file: decodes it, rotates it by its EXIF orientation,
     * rebuilds thumbnails, replaces the GL image and resets selection to ORIGINAL. Needs
     * bitmapCallback from onViewCreated and a non-null previewWrapper.
     */
    @Override
    public void onImagePathChanged(String path) {
        if (bitmapCallback == null) {
            Logger.warn(tag, "mPresenter is null.");
            return;
        }
        showLoading();
        // With the rotation cleared, the sum below equals the EXIF value: for example 0 + 90
        // rotates by 90, while 0 + 0 keeps the decoded bitmap as is.
        previewWrapper.setRotation(0);
        Bitmap originBitmap = BitmapUtils.decodeSampledBitmap(path, 1080); // 预览图的分辨率是1080p
        Logger.debug(tag, "rotate:" + previewWrapper.getRotation());
        int exifOrientation = BitmapUtils.getExifOrientation(path);
        if (previewWrapper.getRotation() + exifOrientation != 0) {
            previewBitmap = BitmapUtils.rotateBitmap(originBitmap, previewWrapper.getRotation() + exifOrientation);
            // 防止生成的图片完全黑色
            int pixel = previewBitmap.getPixel(0, 0);
            //get the alpha, red, green and blue values at the same time using Color
            int alpha = Color.alpha(pixel);
            int red = Color.red(pixel);
            int green = Color.green(pixel);
            int blue = Color.blue(pixel);
            // An opaque black corner pixel is taken as a blank rotation result: the dialog is
            // closed and the thumbnails and GL view keep the earlier image, though previewBitmap
            // already holds the new one.
            if (alpha == 255 && red == 0 && green == 0 && blue == 0) {
                hideLoading();
                return;
            }
        } else {
            previewBitmap = originBitmap;
        }

        FilterManager.generatePreviews(previewBitmap, this);
        Logger.debug(tag, "resetView");
        // Thumbnail rendering has started asynchronously above; its completion on the main thread
        // reapplies currentFilter, which the loop below sets to ORIGINAL.
        if (previewBitmap != null && glSurfaceView != null) {
            glSurfaceView.setContentSize(previewBitmap.getWidth(), previewBitmap.getHeight());
            glSurfaceView.forceLayout();
            gpuImage.deleteImage();
            gpuImage.setImage(previewBitmap);
            for (FilterItem filterItem : FilterManager.filters) {
                if (filterItem.type == FilterItem.ORIGINAL) {
                    filterItem.selected = true;
                    currentFilter = filterItem;
                } else {
                    filterItem.selected = false;
                }
            }

            // Flags and selectedFilter are both reset, so a later tap clears the ORIGINAL entry's
            // flag.
            if (paletteAdapter != null) {
                paletteAdapter.notifyDataSetChanged();
                paletteAdapter.resetSelection();
            }
        }
    }

    /**
     * One dialog per fragment is reused; onDetach cancels it.
     */
    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getActivity());
        }
        loadingDialog.show();
    }

    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.cancelIfSafe();
        }
    }

    /**
     * Runs on the main thread once every thumbnail is rendered.
     */
    @Override
    public void onPreviewCreated() {
        hideLoading();
        // onDestroyView() calls unbinder.unbind(), which nulls paletteView, so a completion arriving after that
        // stops here.
        if (paletteView == null) {
            Logger.warn(tag, "createPreviewComplete: paletteView is null. Ignore it.");
            return;
        }

        // The first completion builds the palette; later ones, after onImagePathChanged or
        // onCropBack, redraw the thumbnails and reapply currentFilter to the replaced GL image.
        if (paletteAdapter == null) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            paletteView.setLayoutManager(layoutManager);
            paletteAdapter = new PaletteAdapter();
            paletteAdapter.setPresenter(this);
            paletteView.setAdapter(paletteAdapter);
        } else {
            paletteAdapter.notifyDataSetChanged();
            if (currentFilter != null) {
                gpuImage.setFilter(currentFilter.gpuFilter);
            }
        }
    }

    public Bitmap getPreviewBitmap() {
        return applyCurrentFilter(previewBitmap);
    }

    /**
     * Needs currentFilter non-null and gpuImage created. Synchronizing on gpuImage serialises this
     * with any other code that locks it.
     */
    public Bitmap applyCurrentFilter(Bitmap bitmap) {
        synchronized (gpuImage) {
            // The black-white blend takes this bitmap as its second input, and the filter is set
            // again so GPUImage uses the refreshed group.
            if (currentFilter.type == FilterItem.BLACK_WHITE) {
                ((BlackWhiteFilterGroup) currentFilter.gpuFilter).setSourceBitmap(bitmap);
                gpuImage.setFilter(currentFilter.gpuFilter);
            }
            Bitmap bmp = gpuImage.getBitmapWithFilterApplied(bitmap);
            // The filtered image is compressed to JPEG at quality 100 and decoded back, so the
            // returned bitmap is a separate decode of those bytes rather than bmp itself.
            ByteArrayOutputStream filterBaos = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, filterBaos);
            byte[] byteArray = filterBaos.toByteArray();
            return BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
        }
    }

    /**
     * Called by a palette tap through PaletteAdapter.
     */
    @Override
    public void onFilterSelected(FilterItem filterItem) {
        // The black-white blend gets previewBitmap as its second input on every tap, even when
        // that filter is already current.
        if (filterItem.type == FilterItem.BLACK_WHITE) {
            ((BlackWhiteFilterGroup) filterItem.gpuFilter).setSourceBitmap(previewBitmap);
        }
        if (previewWrapper != null) {
            previewWrapper.filter = filterItem;
        }
        // The GL filter is swapped only when the type differs, so tapping the current entry again
        // leaves the view as it is.
        if (currentFilter == null || (currentFilter != null && currentFilter.type != filterItem.type)) {
            currentFilter = filterItem;
            gpuImage.setFilter(filterItem.gpuFilter);
        }
        if (listener != null) {
            listener.onFilterSelected(filterItem);
        }
    }

    @Override
    public void onFilterChanged(FilterItem filterItem) {

    }

    @Override
    public void onResult(FilterContract.BitmapCallback callback) {
        bitmapCallback = callback;
    }

    /**
     * unbinder.unbind() throws "Bindings already cleared." if it has already run.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cancels the dialog when the fragment leaves its activity, in case a save or thumbnail
        // run has not hidden it yet.
        if (loadingDialog != null) {
            loadingDialog.cancelIfSafe();
        }
    }

    public interface FilterSelectListener {
        public void onFilterSelected(FilterItem filterItem);
    }

    /**
     * Shows the dialog, then on an io thread renders the current filter, overwrites the file at
     * doc.cropPath and recycles the bitmaps; back on the main thread a success stores the document
     * in the database, sets RESULT_OK and closes the screen, while a failure shows a toast and
     * keeps the screen open.
     */
    public void saveFilter() {
        Logger.debug(tag, "save filter");
        showLoading();
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> e) {
                Bitmap finalBitmap;
                // Without a current filter, the unfiltered preview is saved.
                if (currentFilter != null) {
                    finalBitmap = getPreviewBitmap();
                } else {
                    finalBitmap =  previewBitmap;
                }

                if (finalBitmap == null) {
                    e.onError(new Exception("export image error"));
                } else {
                    Logger.debug(tag, "save filter bitmap:" + finalBitmap.getWidth() + "x" + finalBitmap.getHeight());
                    // The same path is written back in absolute form, so the stored document
                    // carries an absolute path.
                    File file = new File(doc.cropPath);
                    doc.cropPath = file.getAbsolutePath();
                    if (!FileUtils.saveBitmap(file, finalBitmap)) {
                        e.onError(new Exception("export image error"));
                        return;
                    }
                    // Only once written is the preview recycled, so after a failed save the screen
                    // can still draw and filter it. The screen finishes in onNext.
                    previewBitmap.recycle();
                    finalBitmap.recycle();
                    e.onNext(0);
                    e.onComplete();
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Integer>() {

            @Override
            public void onSubscribe(Disposable disposable) {

            }

            @Override
            public void onNext(Integer status) {
                hideLoading();
                new LeIntent().putExtra("CROP_BACK", doc);
                LeApplication.getInstance().getDatabase().getDocDao().insert(doc);
                setResultCode(Activity.RESULT_OK);
                // Only when fromMain is set does it open DocChildrenActivity, passing the document
                // and fromMain as show_rating.
                if (fromMain) {
                    Intent intent = new LeIntent(getActivity(), DocChildrenActivity.class);
                    intent.putExtra("doc", doc);
                    intent.putExtra("show_rating", fromMain);
                    startActivity(intent);
                }
                finishActivity();
            }

            @Override
            public void onError(Throwable e) {
                hideLoading();
                ToastUtil.show(getActivity(), R.string.save_fail);
            }

            @Override
            public void onComplete() {

            }

        });
    }

    /**
     * Copies only the rotation of the given wrapper into the fragment's own.
     */
    @Override
    public void onPreviewChanged(PreviewWrapper previewWrapper) {
        if (this.previewWrapper != null) {
            this.previewWrapper.setRotation(previewWrapper.getRotation());
        }
    }

    /**
     * Replaces the displayed image with a cropped bitmap: thumbnails are rebuilt through
     * bitmapCallback, whose completion reapplies currentFilter, and the GL view is resized and
     * reloaded. Nothing changes on screen until onViewCreated has set glSurfaceView.
     */
    public void onCropBack(Bitmap newBitmap, PreviewWrapper previewWrapper) {
        Logger.debug(tag, "cropBack");
        previewBitmap = newBitmap;
        if (this.previewWrapper != null) {
            this.previewWrapper.setRotation(previewWrapper.getRotation());
        }
        if (previewBitmap != null && glSurfaceView != null) {
            bitmapCallback.onBitmapReady(previewBitmap);
            glSurfaceView.setContentSize(previewBitmap.getWidth(), previewBitmap.getHeight());
            glSurfaceView.forceLayout();
            gpuImage.deleteImage();
            gpuImage.setImage(previewBitmap);
        }
    }

    public FilterItem getCurrentFilter() {
        return currentFilter;
    }

}
