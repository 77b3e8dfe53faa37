/*
 * Edits one page image before it is saved. onCreate reads a PreviewWrapper from the intent, closes
 * if it lacks an origin path, and shows a crop tab. A filter tab is created the first time the
 * user switches to it. Both tabs are fragments kept under tags and hidden or shown rather than
 * replaced. Rotation, reset and filter changes reach them through EditorFragmentListener.
 * Switching to the filter tab first runs the crop fragment's smart crop, while switching back
 * re-renders the crop bitmap with the current filter on a background thread. Saving writes the
 * chosen bitmap as a JPEG in the temp directory and returns its path as the activity result.
 */
package com.prilaria.pdf.scanner.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.prilaria.pdf.scanner.R;
import com.prilaria.pdf.scanner.analytics.Analytics;
import com.prilaria.pdf.scanner.analytics.AnalyticsEvent;
import com.prilaria.pdf.scanner.base.BaseActivity;
import com.prilaria.pdf.scanner.comom.Doc;
import com.prilaria.pdf.scanner.preview.PreviewContract;
import com.prilaria.pdf.scanner.cropper.CropperFragment;
import com.prilaria.pdf.scanner.filter.FilterFragment;
import com.prilaria.pdf.scanner.filter.FilterItem;
import com.prilaria.pdf.scanner.preview.PreviewWrapper;
import com.prilaria.pdf.scanner.util.BitmapUtils;
import com.prilaria.pdf.scanner.util.FileUtils;
import com.prilaria.pdf.scanner.util.Logger;
import com.prilaria.pdf.scanner.util.ToastUtil;
import com.prilaria.pdf.scanner.view.LeDialog;
import com.prilaria.pdf.scanner.view.LoadingDialog;
import com.prilaria.pdf.scanner.view.TopBar;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.File;

import me.pqpo.smartcropperlib.SmartCropper;

public class EditActivity extends BaseActivity implements View.OnClickListener, PreviewContract.PreviewListener {

    @BindView(R.id.filter_view)
    ImageView mFilterView;
    @BindView(R.id.crop_view)
    ImageView mCropView;
    /**
     * Set only in saveResult when a crop fragment exists, and read by reportSaveEvent as 1 or 0.
     */
    private boolean cropAdjusted;


    @BindView(R.id.titlebar)
    TopBar mTopBar;

    /**
     * Fragment tags. switchFragment only creates "crop" and "filter", and every loop over these
     * tags skips tags with no fragment.
     */
    String[] tabTags = new String[]{ "edit", "crop", "filter"};

    private Fragment currentFragment;
    private Doc doc;
    /**
     * Rotation reported by CropperFragment's rotate listener and reset to 0 by resetAll. It is
     * applied to the crop output on save and to the bitmap handed to the filter tab.
     */
    int rotation = 0;
    private PreviewWrapper previewWrapper;
    /**
     * Tag most recently passed to switchFragment. It is empty only until onCreate shows the crop
     * tab.
     */
    String currentTag = "";
    private PreviewContract.PreviewResult callback;
    /**
     * Toggled by crop-tab taps while the crop tab is showing. It picks the crop icon and the
     * adsorb mode.
     */
    boolean trimAll = false;
    /**
     * Once set, by a reset or by re-rendering the crop, hasUnsavedChanges always reports changes.
     */
    boolean dirty = false;

    /**
     * After the filter tab has been tapped once, crop-tab taps still swap icons but no longer
     * change the fragment's adsorb mode.
     */
    boolean filterTouched = false;
    private LoadingDialog loadingDialog;

    /**
     * Set while a filter switch waits on the smart crop; tab clicks are ignored until the crop
     * succeeds or fails.
     */
    boolean cropping = false;

    @Override
    public void onCallbackReceived(Object o) {
        setCallback((PreviewContract.PreviewResult) o);
    }


    /**
     * Fragments that implement this receive the broadcasts from resetAll, applyFilter and rotate.
     * Fragments that don't are skipped.
     */
    public interface EditorFragmentListener {

        /**
         * Callback while filter changed
         *
         * @param filter filter instance
         */
        void onFilterChanged(FilterItem filter);

        /**
         * Callback while preview item changed
         *
         * @param wrapper preview wrapper
         */
        void onPreviewChanged(PreviewWrapper wrapper);

        /**
         * Callback while image path changed
         *
         * @param newPath image path
         */
        void onImagePathChanged(String newPath);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);
        ButterKnife.bind(this);
        // hasValidPreview also assigns previewWrapper, which the fragments created below depend
        // on.
        if (!hasValidPreview()) {
            finish();
            return;
        }
        bindTabClicks();
        showCropFragment();
        setupTopBar();
    }

    private void setupTopBar() {
        mTopBar.setBackButton(R.drawable.abc_ic_back, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger.debug(tag, "on back ");
                Analytics.getInstance().logEvent("editor_edit_back");
                // Unsaved work asks before leaving, otherwise the screen closes at once.
                if (hasUnsavedChanges()) {
                    showQuitDialog();
                } else {
                    finish();
                }
            }
        });
        // Both the reset text and its menu slot call resetAll, but only a tap on the text logs the
        // reset event.
        View v = LayoutInflater.from(this).inflate(R.layout.reset_layout, null);
        View resetTextView = v.findViewById(R.id.reset_text);
        resetTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.getInstance().logEvent("editor_edit_reset");
                dirty = true;
                resetAll();
            }
        });
        mTopBar.addMenuView(v, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetAll();
            }
        });
        mTopBar.addIconMenuItem(R.drawable.selector_ic_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveResult();
            }
        });
    }

    /**
     * Cancel discards the edits and closes the screen. Save calls saveResult, which closes the
     * screen only if a bitmap is actually written.
     */
    private void showQuitDialog() {
        final LeDialog quitDialog = new LeDialog(EditActivity.this);
        quitDialog.setTextRes(R.string.confirm_quit);
        quitDialog.setPositiveTextRes(R.string.save);
        quitDialog.setNegativeTextRes(R.string.cancel);
        quitDialog.setListener(new LeDialog.DialogListener() {
            @Override
            public void onNegative() {
                quitDialog.dismiss();

                finish();
            }

            @Override
            public void onPositive(String et) {
                saveResult();
            }
        });
        quitDialog.show();
    }

    /**
     * Rotation goes back to 0, and each existing listener fragment reloads the origin image. An
     * empty origin path shows a toast and stops the loop, leaving later fragments unchanged.
     */
    private void resetAll() {
        this.rotation = 0;
        dirty = true;
        Logger.debug(tag, "resetAllView");
        for (String tag : tabTags) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
            if (fragment != null && fragment instanceof EditorFragmentListener) {
                if (TextUtils.isEmpty(this.previewWrapper.doc.originPath)) {
                    ToastUtil.show(this, R.string.reset_fail);
                    return;
                }
                this.previewWrapper.setRotation(0);
                ((EditorFragmentListener) fragment).onImagePathChanged(this.previewWrapper.doc.originPath);
            }
        }
    }

    private void showCropFragment() {

        switchFragment("crop");
    }


    /**
     * The filter is stored on the wrapper so later consumers of previewWrapper see it, and then it
     * is broadcast. A null filter is ignored.
     */
    private void applyFilter(FilterItem filter) {
        if (filter == null) return;
        this.previewWrapper.filter = filter;
        for (String tag : tabTags) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
            if (fragment != null && fragment instanceof EditorFragmentListener) {
                ((EditorFragmentListener) fragment).onFilterChanged(filter);
            }
        }
    }

    /**
     * Only the filter fragment is told about the new rotation, because the crop fragment is where
     * the rotation comes from.
     */
    private void rotate(int r) {
        this.rotation = r;
        this.previewWrapper.setRotation(this.rotation);
        for (String tag : tabTags) {
            if (tag.equals("filter")) {
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
                if (fragment != null && fragment instanceof EditorFragmentListener) {
                    this.previewWrapper.setRotation(r);
                    ((EditorFragmentListener) fragment).onPreviewChanged(this.previewWrapper);
                }
            }
        }
    }

    /**
     * Reads the wrapper from the intent. It is valid only if the wrapper exists and its doc has a
     * non-empty origin path.
     */
    private boolean hasValidPreview() {
        previewWrapper = getIntent().getParcelableExtra("preview_wrapper");
        return previewWrapper != null && !TextUtils.isEmpty(previewWrapper.doc.originPath);
    }


    /**
     * Hides every existing tagged fragment, then shows the target or creates it and adds it under
     * its tag, all in one transaction. After the loop, currentFragment is reassigned to the
     * target.
     */
    void switchFragment(String tag) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (String f : tabTags) {
            currentFragment = getSupportFragmentManager().findFragmentByTag(f);
            if (currentFragment != null) {
                transaction.hide(currentFragment);
            }
        }
        currentTag = tag;
        currentFragment = getSupportFragmentManager().findFragmentByTag(tag);
        Bundle args = new Bundle();
        if (currentFragment == null) {
            switch (tag) {

                case "crop":
                    // The rotate listener forwards rotations from the crop view to rotate(), which
                    // updates the wrapper and the filter tab.
                    currentFragment = new CropperFragment();
                    ((CropperFragment) currentFragment).setRotateListener(new CropperFragment.RotateListener() {
                        @Override
                        public void onRotated(int rotate) {
                            rotate(rotate);
                        }
                    });
                    args.putParcelable("doc", this.doc);
                    args.putBoolean("ORIGIN_FROM", true);
                    args.putBoolean("single_mode", false);
                    args.putParcelable("preview_wrapper", this.previewWrapper);
                    currentFragment.setArguments(args);
                    break;

                case "filter":
                    // The filter fragment is built from the current wrapper, and its selections go
                    // through applyFilter.
                    currentFragment = FilterFragment.newInstance(this.previewWrapper, new FilterFragment.FilterSelectListener() {
                        @Override
                        public void onFilterSelected(FilterItem filter) {
                            EditActivity.this.applyFilter(filter);
                        }
                    });
                    break;
            }
            transaction.add(R.id.edit_fra_layout, currentFragment, tag);
        } else {
            transaction.show(currentFragment);
        }
        // Allowing state loss keeps a switch that happens after the state was saved from throwing.
        transaction.commitAllowingStateLoss();
    }


    private void bindTabClicks() {
        mFilterView.setOnClickListener(this);
        mCropView.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // A pending filter switch blocks both tabs until the smart crop ends.
        if(cropping){
            Logger.debug(tag, "isCropping");
            return;
        }
        int id = v.getId();

        switch (id) {
            case R.id.crop_view:
                mFilterView.setImageResource(R.drawable.icon_filter);
                // Tapping crop while the crop tab is showing flips trimAll. Starting from false,
                // the icon becomes adsorb and trimAll becomes true, which is passed to
                // toggleAdsorbMode.
                if(currentTag.equals("crop")){
                    CropperFragment fragment = (CropperFragment) findFragment("crop");
                    if (trimAll) {
                        mCropView.setImageResource(R.drawable.icon_trim_all);
                    } else {
                        mCropView.setImageResource(R.drawable.icon_adsorb);
                    }
                    trimAll = !trimAll;
                    if(!filterTouched){
                        fragment.toggleAdsorbMode(trimAll);
                    }
                    Analytics.getInstance().logEvent("editor_crop_coordinate");
                }else { //currentTag  filter
                    // Coming back from the filter tab keeps trimAll as it is and only picks the
                    // matching icon. The crop is then re-rendered with the current filter, and the
                    // whole image becomes the crop frame with its outline drawn again.
                    if (trimAll) {
                        mCropView.setImageResource(R.drawable.icon_adsorb);
                    } else {
                        mCropView.setImageResource(R.drawable.icon_trim_all);

                    }
                    switchFragment("crop");
                    showCropLoading();
                    renderCropWithFilter();
                    CropperFragment fragment = (CropperFragment) findFragment("crop");
                    fragment.mCropView.setCanDrawPL(true);
                    fragment.mCropView.setFullImgCrop();
                }
                Logger.debug(tag, "isTrimAll:" + trimAll);
                break;
            case R.id.filter_view:
                // Set even when the filter tab is already showing, and that tap then does nothing
                // else.
                filterTouched = true;
                Logger.debug(tag, "onClick filter_view");
                if(currentTag.equals("filter")){
                    return;
                }
                Analytics.getInstance().logEvent("editor_filter_click");
                cropping = true;
                mFilterView.setImageResource(R.drawable.icon_filter_on);
                mCropView.setImageResource(R.drawable.icon_trim);

                final Fragment cropFragment = findFragment("crop");
                if (cropFragment != null) {
                    Logger.debug(tag, "cropOriginPic");
                    CropperFragment cropper = (CropperFragment) cropFragment;
                    // The crop outline is hidden while the filter tab handles the cropped image.
                    cropper.mCropView.setCanDrawPL(false);

                    cropper.smartCropIfNeeded(new SmartCropper.CropCallback() {
                        @Override
                        public void onCropped(Bitmap bitmap, boolean success) {
                            // The crop view shows the returned bitmap whether the smart crop
                            // succeeded or not.
                            cropper.mCropView.setImageBitmap(bitmap);
                            if (success) {
                                switchFragment("filter");
                                // A copy of the crop is rotated by the current rotation and handed
                                // to the filter fragment. After switchFragment, currentFragment is
                                // that filter fragment.
                                Bitmap cropBitmap = BitmapUtils.rotateBitmap(Bitmap.createBitmap(bitmap), rotation);
                                ((FilterFragment) currentFragment).onCropBack(cropBitmap, previewWrapper);
                                cropping = false;
                            } else if (!cropper.isCropping) {
                                // The crop failed and has ended, so the tabs take taps again.
                                cropping = false;
                            }
                        }
                    });
                }
                break;
        }
    }

    private void showCropLoading(){
        if(loadingDialog==null){
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.show();
    }

    private void hideCropLoading(){
        if(loadingDialog!=null) {
            loadingDialog.cancelIfSafe();
        }
    }

    /**
     * Marks the edit dirty, builds the filtered crop bitmap on an IO thread and shows it in the
     * crop fragment on the main thread. The loading dialog is hidden on success and on error.
     */
    private void renderCropWithFilter() {
        dirty = true;
        Logger.debug(tag, "cropSetFilter");
        Observable.create(new ObservableOnSubscribe<Bitmap>() {
            @Override
            public void subscribe(ObservableEmitter<Bitmap> e) {
                renderBitmap(e);
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Bitmap>() {
                    @Override
                    public void accept(Bitmap bitmap) {
                        onRendered(bitmap);
                    }

                    public void onRendered(Bitmap bitmap) {
                        hideCropLoading();
                        Fragment fragment = findFragment("crop");
                        if (fragment != null) {
                            ((CropperFragment) fragment).showFilteredBitmap(bitmap);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        onRenderError(throwable);
                    }

                    public void onRenderError(Throwable throwable) {
                        hideCropLoading();
                    }
                });
    }

    /**
     * Takes the crop fragment's current bitmap and applies the current filter when a filter
     * fragment exists. Without a filter fragment, the unfiltered bitmap is emitted. A missing crop
     * bitmap becomes an error, which the subscriber only uses to hide the dialog.
     */
    private void renderBitmap(ObservableEmitter<Bitmap> e){
        long t = System.currentTimeMillis();
        Fragment filterFragment = findFragment("filter");
        Fragment cropFragment = findFragment("crop");
        Bitmap bitmap = null;
        if (cropFragment != null) {

            bitmap = ((CropperFragment) cropFragment).getCurrentBitmap();
        }
        if (filterFragment != null) {
            if (bitmap != null) {
                bitmap = ((FilterFragment) filterFragment).applyCurrentFilter(bitmap);
            }
        }
        Logger.debug(tag, "getRenderedBitmap time: " + (System.currentTimeMillis() - t));
        if(bitmap==null){
            e.onError(new Throwable());
        }else {
            e.onNext(bitmap);
        }
    }

    private Fragment findFragment(String tag) {
        return getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Clearing first stops the save item from being added again each time the menu is
        // prepared.
        menu.clear();
        menu.add(Menu.FIRST, R.id.menu_edit_ok, 1, getString(R.string.save)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.menu_edit_ok) {
            return super.onOptionsItemSelected(item);
        }
        saveResult();
        return true;
    }

    private void saveResult() {
        // With no crop fragment, the filter preview is saved. A crop fragment that is not hidden
        // saves its crop with the rotation applied; otherwise the filter preview is saved
        // unrotated here. A null bitmap only logs, and the screen stays open.
        Fragment crop = findFragment("crop");
        if (crop == null) {
            Fragment filter = findFragment("filter");
            if (filter != null) {
                Bitmap bitmap = ((FilterFragment) filter).getPreviewBitmap();
                if (bitmap != null) {
                    saveBitmap(bitmap);
                } else {
                    Logger.debug(tag, "bitmap is null ");
                }
            }
        } else {

            CropperFragment cropper = (CropperFragment) crop;
            // Recorded before the bitmap source is chosen so reportSaveEvent sees it. When no crop
            // fragment exists, the field keeps its previous value.
            cropAdjusted = cropper.isCropAreaValid();
            if (!crop.isHidden()) {
                Bitmap bitmap = cropper.getCropBitmap();
                if (bitmap != null) {
                    if (rotation != 0) {
                        Logger.debug(tag, "rotate:" + rotation);
                        // Only crop output is rotated here. A rotation of 90 saves the crop turned
                        // by 90.
                        bitmap = BitmapUtils.rotateBitmap(bitmap, rotation);
                    }
                    saveBitmap(bitmap);
                } else {
                    Logger.debug(tag, "bitmap is null ");
                }
            } else {
                Fragment filter = findFragment("filter");
                if (filter != null) {
                    Bitmap bitmap = ((FilterFragment) filter).getPreviewBitmap();
                    if (bitmap != null) {
                        saveBitmap(bitmap);
                    } else {
                        Logger.debug(tag, "bitmap is null ");
                    }
                }
            }
        }
    }

    private void saveBitmap(Bitmap bitmap) {
        Logger.debug(tag, "save temp");
        if (bitmap == null) {
            Logger.debug(tag, "save failed");
            return;
        }

        reportSaveEvent();
        // The name is "Doc_" plus the current time in milliseconds with ".jpg", inside the temp
        // directory.
        String fileName = "Doc_" + System.currentTimeMillis() + ".jpg";
        File cacheFile = new File(FileUtils.getTempDir(), fileName);
        FileUtils.saveBitmap(cacheFile, bitmap);
        Intent intent = new Intent();
        Logger.debug(tag, "temp_path:" + cacheFile.getAbsolutePath());
        intent.putExtra("temp_path", cacheFile.getAbsolutePath());
        // The caller receives RESULT_OK with the file path under "temp_path", and the screen
        // closes.
        setResult(RESULT_OK, intent);
        finish();
    }

    private void reportSaveEvent() {
        // The event value is the crop flag and the lowercased filter title joined by an
        // underscore. An adjusted crop with a filter titled "Sharp" gives "1_sharp", and with no
        // filter fragment it gives "1_original".
        int crop = cropAdjusted ? 1 : 0;
        String filterName = "original";
        Fragment fragment = findFragment("filter");
        if (fragment != null) {
            FilterItem filter = ((FilterFragment) fragment).getCurrentFilter();
            if (filter != null) {
                filterName = filter.title.toLowerCase();
            }
        }

        Analytics.getInstance().logEvent("editor_edit_sure",
                new AnalyticsEvent("editor_page_show", crop + "_" + filterName));
    }

    public void setCallback(PreviewContract.PreviewResult callback) {
        this.callback = callback;
    }

    private boolean hasUnsavedChanges() {
        // Reports changes for a dirty flag, a valid crop area, or any filter other than ORIGINAL.
        if(dirty){
            return true;
        }
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("crop");
        if (fragment != null) {
            CropperFragment crop = (CropperFragment) fragment;
            boolean valid = crop.isCropAreaValid();
            if (valid) {
                return true;
            }
        }
        fragment = getSupportFragmentManager().findFragmentByTag("filter");
        if (fragment != null) {
            FilterItem filter = ((FilterFragment) fragment).getCurrentFilter();
            if (filter != null && filter.type != FilterItem.ORIGINAL) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key follows the same rule as the top bar's back button and always
        // consumes the event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (hasUnsavedChanges()) {
                showQuitDialog();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


}
