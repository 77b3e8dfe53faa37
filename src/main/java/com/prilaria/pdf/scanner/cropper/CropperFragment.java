/*
 * Runs the crop screen. It reads the doc and mode flags from the arguments, has the presenter
 * decode the doc's image, and shows it either with auto-detected corner points or with the whole
 * image selected. The user can turn the image in quarter turns and switch between the detected
 * points and a full-image selection. startSmartCrop plays the crop as a short animation on a
 * computation thread and hands each frame to a callback on the main thread, flagging the last one;
 * isCropping, currentBitmap and finalFrame are shared between those two threads. Results come back
 * through onCropDone, where single mode opens the filter screen, and onDocSaved, which stores the
 * doc and opens the doc list.
 */
package com.prilaria.pdf.scanner.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.prilaria.pdf.scanner.LeApplication;
import com.prilaria.pdf.scanner.R;
import com.prilaria.pdf.scanner.analytics.Analytics;
import com.prilaria.pdf.scanner.base.BaseFragment;
import com.prilaria.pdf.scanner.comom.Doc;
import com.prilaria.pdf.scanner.cropper.CropContract.CropPresenter;
import com.prilaria.pdf.scanner.cropper.CropContract.CropView;
import com.prilaria.pdf.scanner.docs.DocChildrenActivity;
import com.prilaria.pdf.scanner.filter.FilterItem;
import com.prilaria.pdf.scanner.smartcrop.SmartCropperHelper;
import com.prilaria.pdf.scanner.prefs.AppPreferences;
import com.prilaria.pdf.scanner.preview.PreviewWrapper;
import com.prilaria.pdf.scanner.system.LeIntent;
import com.prilaria.pdf.scanner.ui.EditActivity;
import com.prilaria.pdf.scanner.ui.FilterActivity;
import com.prilaria.pdf.scanner.util.BitmapUtils;
import com.prilaria.pdf.scanner.util.FileUtils;
import com.prilaria.pdf.scanner.util.ImageRotationUtils;
import com.prilaria.pdf.scanner.util.Logger;
import com.prilaria.pdf.scanner.util.ToastUtil;
import com.prilaria.pdf.scanner.view.LoadingDialog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import me.pqpo.smartcropperlib.SmartCropper;
import me.pqpo.smartcropperlib.view.CropImageView;

public class CropperFragment extends BaseFragment implements View.OnClickListener, CropView, EditActivity.EditorFragmentListener {
    @BindView(R.id.crop_iv)
    public CropImageView mCropView;
    @BindView(R.id.enlarge_size)
    ImageView mCropTrim;
    @BindView(R.id.rotate_img)
    View mCropRotate;
    /**
     * Set when the image path changes, so that the next showBitmap selects the whole image instead
     * of running detection. showBitmap clears it again, so it lasts for one load.
     */
    boolean skipSmartCrop = false;
    private CropPresenter presenter;
    private Doc doc;
    Bitmap currentBitmap;
    /**
     * A copy of currentBitmap taken when a crop starts, kept together with savedCropPoints, so
     * that restoreBackup can put back the uncropped image and its points.
     */
    Bitmap backupBitmap;
    Point[] savedCropPoints;
    private PreviewWrapper previewWrapper;
    private boolean isSingleMode;
    private boolean isFromMain;
    boolean isFromEdit;
    private LoadingDialog loadingDialog;
    private SmartCropperHelper smartCropperHelper;
    /**
     * Set from each shown bitmap (width greater than height). It decides whether a quarter turn
     * scales the view up or down.
     */
    boolean isLandscape = false;
    /**
     * True while the selection is widened to the whole image; the trim button flips it.
     */
    boolean isAdsorbMode = false;
    private RotateListener rotateListener;
    /**
     * Saved the first time adsorb mode is switched on. Every later switch-off restores these same
     * points, not points edited afterwards.
     */
    private Point[] originalCropPoints;
    private CropHandler handler = new CropHandler(this);
    /**
     * rotateImage keeps this at 0, 90, 180 or 270.
     */
    int rotateAngle = 0;
    /**
     * The number of frames in the crop animation, and the divisor used for each corner step.
     */
    private int animationFrameRate = 12;
    // The last frame of the running crop: frames still queued for the main thread are told apart by it.
    private volatile Bitmap finalFrame;
    /**
     * True from startSmartCrop until the last frame or an error has been handled. onDetach clears
     * it, which stops the worker loop and makes frames still queued be dropped.
     */
    public boolean isCropping = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cropper, container, false);
        ButterKnife.bind(this, view);

        // Arguments read here are doc, from_main, ORIGIN_FROM (opened from the editor, where the
        // doc travels inside preview_wrapper) and single_mode.
        Bundle bundle = getArguments();
        if (bundle != null) {
            doc = bundle.getParcelable("doc");
            isFromMain = bundle.getBoolean("from_main", false);
            isFromEdit = bundle.getBoolean("ORIGIN_FROM", false);
            if (isFromEdit) {
                previewWrapper = bundle.getParcelable("preview_wrapper");
                if (previewWrapper == null) {
                    Logger.warn(tag, "init: wrapper is null, finish");
                    finishActivity();
                    return view;
                }
                // In editor mode the wrapper's doc replaces any doc argument.
                doc = previewWrapper.doc;
            }
            isSingleMode = bundle.getBoolean("single_mode", false);
        }
        // Without a doc the host is finished and no presenter is created, so onViewCreated skips
        // loading.
        if (doc == null) {
            Logger.warn(tag, "init: doc is null, finish");
            finishActivity();
            return view;
        }

        if (presenter == null) {
            // The CropperPresenter constructor also hands itself back through onResult, which sets
            // the same field.
            presenter = new CropperPresenter(this);
        }

        loadingDialog = new LoadingDialog(getContext());
        smartCropperHelper = new SmartCropperHelper(getContext());

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        bindClickListeners(view);

        // Needs presenter, which onCreateView sets once a doc is present; without it the host is
        // already finishing.
        if (presenter != null) {
            loadDocImage();
        }

        if (isFromEdit) {
            view.findViewById(R.id.crop_edit_layout).setBackgroundColor(getResources().getColor(R.color.activity_bg_color));
        }

        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Resets the rotation to zero, animating from the current angle, and reloads the new image.
     * skipSmartCrop makes that reload select the whole image instead of running detection again.
     */
    @Override
    public void onImagePathChanged(String imagePath) {
        ImageRotationUtils.animateRotation(mCropView, mCropView.getRotateAngle(), 0);
        mCropView.setRotateAngle(0);
        this.rotateAngle = 0;
        skipSmartCrop = true;
        int exifOrientation = BitmapUtils.getExifOrientation(imagePath);
        Logger.info(tag, "exifOrientation:" + exifOrientation);
        presenter.loadImage(imagePath);
    }

    /**
     * An empty path from FileUtils.getDocPath closes the screen with a toast. Otherwise the
     * decoded bitmap arrives later through showBitmap.
     */
    private void loadDocImage() {
        String imagePath = FileUtils.getDocPath(doc);
        if (TextUtils.isEmpty(imagePath)) {
            ToastUtil.show(getActivity(), R.string.file_not_exist);
            finishActivity();
            return;
        }
        presenter.loadImage(imagePath);
    }

    private void bindClickListeners(View view) {
        mCropTrim.setOnClickListener(this);
        mCropRotate.setOnClickListener(this);

        // In editor mode the trim controls are hidden.
        if (isFromEdit) {
            view.findViewById(R.id.trim_layout).setVisibility(View.GONE);
        }
    }

    /**
     * Called by the presenter's saveCrop after the crop file is written, or with null when writing
     * failed. Only single mode moves on from here; editor mode just logs.
     */
    @Override
    public void onCropDone(Doc doc) {
        Logger.info(tag, "onCropDone");
        if (doc == null) {
            ToastUtil.show(getActivity(), R.string.crop_failed);
            return;
        }
        if (isSingleMode) {
            openFilterActivity(doc); // 单文档模式
        } else if (isFromEdit) {
            Logger.info(tag, "isFromEdit:true");
        }
    }

    @Override
    public void onPreviewChanged(PreviewWrapper wrapper) {

    }

    /**
     * A failed database insert is logged only; navigation to the doc list and RESULT_OK still
     * follow.
     */
    @Override
    public void onDocSaved(Doc doc) {
        Logger.info(tag, "saveDoc");
        if (doc == null) {
            ToastUtil.show(getActivity(), R.string.crop_failed);
            return;
        }
        try {
            LeApplication.getInstance().getDatabase().getDocDao().insert(doc);

        } catch (Exception e) {
            Logger.info(tag, e.toString());
        }
        // Opens the doc list for this doc with show_rating set, then closes this screen with
        // RESULT_OK.
        LeIntent intent = new LeIntent(getHostActivity(), DocChildrenActivity.class);
        intent.putExtra("doc", doc);
        intent.putExtra("show_rating", true);
        startActivity(intent);
        setResultCode(Activity.RESULT_OK);
        finishActivity();
    }

    @Override
    public void showBitmap(final Bitmap bitmap) {
        // A null bitmap means decoding failed, and the view is left as it was.
        if (bitmap == null) {
            Logger.info(tag, "bitmap is null,zoom failed");
            return;
        }
        Logger.info(tag, "originBitmap height：" + bitmap.getHeight() + "\n width:" + bitmap.getWidth());

        isLandscape = bitmap.getHeight() < bitmap.getWidth();
        currentBitmap = bitmap;

        // Detection runs only when it is not skipped, the doc has no tempPath and the
        // open_smart_crop preference is on (it defaults to true). The detected points become the
        // selection; in every other case the whole image is selected.
        if (!skipSmartCrop && TextUtils.isEmpty(doc.tempPath) && AppPreferences.getInstance().getBoolean("open_smart_crop", true)) {
            Logger.info(tag, "smart crop");
            if (getHostActivity() != null) {
                // The loading dialog is shown only while a host activity exists; onDetected
                // cancels it.
                loadingDialog.showMode(1);
            }
            smartCropperHelper.detect(bitmap, new SmartCropperHelper.DetectCallback() {
                @Override
                public void onDetected(float[] points) {
                    loadingDialog.cancelIfSafe();
                    mCropView.setImageToCrop(bitmap, points);
                }
            });
        } else {
            mCropView.setImageBitmap(bitmap);
            mCropView.setFullImgCrop();
            if (skipSmartCrop) {
                skipSmartCrop = !skipSmartCrop;
            }
        }
    }

    /**
     * Request code 100 is the one that onActivityResult checks for.
     */
    private void openFilterActivity(Doc doc) {
        Analytics.getInstance().logEvent("cemera_single_filter");
        LeIntent intent = new LeIntent(getActivity(), FilterActivity.class);
        intent.putExtra("single_mode", true);
        intent.putExtra("doc", doc);
        intent.putExtra("from_main", isFromMain);
        startActivityForResult(intent, 100);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This screen closes only after a successful filter step started in single mode.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK && isSingleMode) {
            setResultCode(Activity.RESULT_OK);
            finishActivity();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * enlarge_size switches adsorb mode and swaps its icon; rotate_img turns the image a quarter
     * turn.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.enlarge_size:
                Analytics.getInstance().logEvent("cemera_single_cropcoordinate");
                isAdsorbMode = !isAdsorbMode;
                if (isAdsorbMode) {
                    mCropTrim.setImageResource(R.drawable.icon_adsorb);
                } else {
                    mCropTrim.setImageResource(R.drawable.icon_trim_all);
                }
                toggleAdsorbMode(isAdsorbMode);
                break;
            case R.id.rotate_img:
                Logger.info(tag, "crop cancel");
                rotateImage();
                break;
        }
    }

    @Override
    public void onFilterChanged(FilterItem filterItem) {
        // The filter is stored only in the preview wrapper, which exists only in editor mode.
        if (previewWrapper != null) {
            previewWrapper.filter = filterItem;
        }
    }

    /**
     * Replaces the shown image and selects all of it; a null bitmap is ignored.
     */
    public void showFilteredBitmap(Bitmap origin) {
        Logger.info(tag, "filterImg: ");
        if (origin != null) {
            currentBitmap = origin;
            mCropView.setImageBitmap(origin);
            mCropView.setFullImgCrop();
        }
    }


    /**
     * Told the new angle after each rotateImage.
     */
    public static interface RotateListener {
        void onRotated(int angle);
    }

    public void setRotateListener(RotateListener rotateListener) {
        this.rotateListener = rotateListener;
    }

    public Bitmap getCurrentBitmap() {
        return currentBitmap;
    }

    /**
     * Switching on saves the current points once and selects the whole image. Switching off
     * restores the saved points, or leaves the selection as it is when none were saved.
     */
    public void toggleAdsorbMode(boolean enabled) {
        if (enabled) {
            if (originalCropPoints == null) {
                Point[] cropPoints = mCropView.getCropPoints();
                if (cropPoints != null) {
                    // Each corner is copied into a new Point, so the saved corners share no
                    // objects with the array the view returned.
                    originalCropPoints = new Point[4];
                    for (int i = 0; i < cropPoints.length; i++) {
                        originalCropPoints[i] = new Point(cropPoints[i].x, cropPoints[i].y);
                    }
                }
            }
            mCropView.setFullImgCrop();
        } else {
            if (originalCropPoints != null) {
                mCropView.setImgCropPoints(originalCropPoints);
            }
        }
    }

    /**
     * Crops and saves off the main thread with no extra rotation; the result arrives through
     * onDocSaved.
     */
    public void retryCrop() {
        presenter.saveCropAsync(mCropView, doc, 0);
    }

    public void rotateImage() {
        // Angles cycle 0, 90, 180, 270: for example, 270 + 90 = 360, and 360 % 360 = 0.
        rotateAngle = (rotateAngle + 90) % 360;
        mCropView.setRotateAngle(rotateAngle);
        if (rotateListener != null) {
            rotateListener.onRotated(rotateAngle);
        }
        Logger.info(tag, "rotate:" + rotateAngle + "度");
        updateRotationScale();
        if (isFromEdit) {
            Analytics.getInstance().logEvent("editor_crop_rotate");
        } else {
            Analytics.getInstance().logEvent("cemera_single_croprotate");
        }
    }

    /**
     * Animates from the previous angle (rotateAngle - 90) to the new one; going from 270 to 0
     * animates from -90 to 0. At 90 or 270 the image's sides swap, so landscape images are shown
     * at 1.2x and portrait ones at 0.8x; at 0 or 180 the scale goes back to 1.
     */
    public void updateRotationScale() {
        ImageRotationUtils.animateRotation(mCropView, rotateAngle - 90, rotateAngle);
        if (rotateAngle % 180 != 0) {
            if (isLandscape) {
                mCropView.setScaleX(1.2f);
                mCropView.setScaleY(1.2f);
            } else {
                mCropView.setScaleX(0.8f);
                mCropView.setScaleY(0.8f);
            }
        } else {
            mCropView.setScaleX(1f);
            mCropView.setScaleY(1f);
        }
    }
    /**
     * Called from the CropperPresenter constructor.
     */
    @Override
    public void onResult(CropPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the flag stops a running crop loop, and any frames that arrive afterwards are
        // ignored.
        isCropping = false;
    }

    /**
     * Crops synchronously from the view's current points.
     */
    public Bitmap getCropBitmap() {
        return mCropView.crop();
    }

    public boolean isCropAreaValid() {
        return mCropView.isCropChanged();
    }

    /**
     * Runs the animated crop through the presenter's saveCrop with this fragment's doc; the result
     * arrives through onCropDone.
     */
    public void reCropDoc(Doc doc) {
        presenter.saveCrop(mCropView, this.doc, 0);
    }

    /**
     * Puts back the image and points saved when the last crop started. setCanDrawPL(true) undoes
     * the setCanDrawPL(false) that saveCrop sets, and it runs even when no backup exists.
     */
    public void restoreBackup() {
        if (backupBitmap != null) {
            currentBitmap = backupBitmap;
            mCropView.setImageBitmap(backupBitmap);
            mCropView.setCropPoints(savedCropPoints);
        }
        mCropView.setCanDrawPL(true);
    }


    public void smartCropIfNeeded(SmartCropper.CropCallback callback) {

        // Skip while a crop is already running, unless a preview is being edited
        if (previewWrapper != null || !isCropping) {
            startSmartCrop(callback);
        }

    }

    /**
     * isCropping is set and the dialog is shown before the worker starts, so a second request made
     * through smartCropIfNeeded is skipped meanwhile.
     */
    public void startSmartCrop(final SmartCropper.CropCallback callback) {
        isCropping = true;
        loadingDialog.showMode(-1);
        Observable.create(new ObservableOnSubscribe<Bitmap>() {
            @Override
            public void subscribe(ObservableEmitter<Bitmap> emitter) throws InterruptedException {
                Point[] points = mCropView.getCropPoints();
                if (points == null) {
                    // With no points, the uncropped image is emitted as the only frame, and that
                    // frame is also the final one.
                    emitter.onNext(finalFrame = currentBitmap);
                    return;
                }
                try {
                    // If copying runs out of memory, a half-size copy is kept instead; for
                    // example, 4000x3000 becomes 2000x1500.
                    backupBitmap = Bitmap.createBitmap(currentBitmap);
                } catch (OutOfMemoryError e) {
                    Logger.error(tag, e);
                    backupBitmap = Bitmap.createScaledBitmap(currentBitmap, currentBitmap.getWidth() / 2, currentBitmap.getHeight() / 2, true);
                }

                // The final frame crops with these chosen points, not the integer-stepped ones of
                // the sweep (e.g. x=125 -> 125/12*12 = 120).
                savedCropPoints = points;
                List<Point> pointList = new ArrayList<>();
                Point topLeft = new Point();
                Point topRight = new Point();
                Point bottomRight = new Point();
                Point bottomLeft = new Point();

                int originImg_w = currentBitmap.getWidth();
                int originImg_h = currentBitmap.getHeight();

                // The crop is animated when any corner lies at least a tenth of the image size
                // from its own image corner on either axis. For a width of 1080 the margin is 108,
                // so a top-left x of 108 or more triggers the animation.
                int horMargin = originImg_w / 10;
                int verMargin = originImg_h / 10;
                if (points[0].x >= horMargin || points[0].y >= verMargin
                        || originImg_w - points[1].x >= horMargin || points[1].y >= verMargin
                        || originImg_w - points[2].x >= horMargin || originImg_h - points[2].y >= verMargin
                        || points[3].x >= horMargin || originImg_h - points[3].y >= verMargin) {
                    Bitmap bitmap;


                    // Frames 1 to animationFrameRate, where the last frame is the real crop.
                    for (int i = 1; i <= animationFrameRate; i++) {
                        Logger.info(tag, "i=" + i + "   cropAnimationFrameRate=" + animationFrameRate);
                        // Stops emitting once isCropping has been cleared, for example by
                        // onDetach.
                        if (!isCropping) {
                            return;
                        }
                        // Move each corner from the image edge towards its crop point, one frame at a time
                        topLeft.x = points[0].x / animationFrameRate * i;
                        topLeft.y = points[0].y / animationFrameRate * i;
                        // Example: width 1000, points[1].x = 880, 12 frames. The step is (1000 -
                        // 880) / 12 = 10, so frame 3 puts the top-right x at 1000 - 30 = 970.
                        topRight.x = originImg_w - (originImg_w - points[1].x) / animationFrameRate * i;
                        topRight.y = points[1].y / animationFrameRate * i;
                        bottomRight.x = originImg_w - (originImg_w - points[2].x) / animationFrameRate * i;
                        bottomRight.y = originImg_h - (originImg_h - points[2].y) / animationFrameRate * i;
                        bottomLeft.x = points[3].x / animationFrameRate * i;
                        bottomLeft.y = originImg_h - (originImg_h - points[3].y) / animationFrameRate * i;

                        pointList.clear();
                        pointList.add(topLeft);
                        pointList.add(topRight);
                        pointList.add(bottomRight);
                        pointList.add(bottomLeft);
                        if (i == animationFrameRate) {
                            // finalFrame is assigned before the emit, so the main thread can
                            // recognise this bitmap by reference.
                            finalFrame = bitmap = SmartCropper.crop(currentBitmap, points);
                            emitter.onNext(bitmap);
                        } else {
                            bitmap = SmartCropper.crop(currentBitmap, pointList.toArray(new Point[4]));
                            emitter.onNext(bitmap);
                            // With the default 12 frames, the 11 intermediate frames add at least
                            // 110 ms of pauses.
                            Thread.sleep(10);
                        }

                    }

                } else {
                    // The single emission is the final frame.
                    Bitmap scan = SmartCropper.crop(currentBitmap, points);
                    Logger.info(tag, "裁剪后的bitmap：" + scan.getWidth() + "x" + scan.getHeight());
                    emitter.onNext(finalFrame = scan);

                }
            }
        })
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Bitmap>() {
                    @Override
                    public void accept(Bitmap bitmap) {
                        onBitmapReady(bitmap);
                    }

                    // Three cases: null, the final frame (matched by reference with finalFrame),
                    // or an intermediate frame.
                    public void onBitmapReady(Bitmap bitmap) {
                        if (bitmap == null) {
                            // Reloads the doc image the same way CropperPresenter.decodeImage
                            // does, sampled at 1080 and turned by its EXIF orientation. When a
                            // rotated copy is made, only that copy is kept.
                            if (currentBitmap == null) {
                                String origin = FileUtils.getDocPath(doc);
                                Bitmap originBitmap = BitmapUtils.decodeSampledBitmap(origin, 1080);
                                if (originBitmap != null) {
                                    Logger.info(tag, "originBitmap height：" + originBitmap.getHeight() + "\n width:" + originBitmap.getWidth());
                                    int rotation = BitmapUtils.getExifOrientation(origin);
                                    Bitmap rotateBitmap = null;
                                    if (rotation != 0) {
                                        rotateBitmap = BitmapUtils.rotateBitmap(originBitmap, rotation);
                                    }
                                    if (rotateBitmap != null) {
                                        originBitmap.recycle();
                                    }
                                    currentBitmap = rotateBitmap == null ? originBitmap : rotateBitmap;
                                }
                            }
                            loadingDialog.cancelIfSafe();
                            // A crop cancelled in the meantime gets no callback.
                            if (!isCropping) {
                                return;
                            }
                            callback.onCropped(currentBitmap, true);
                            isCropping = false;
                        } else {
                            if (bitmap == finalFrame) {
                                loadingDialog.cancelIfSafe();
                                if (!isCropping) {
                                    return;
                                }
                                try {
                                    // currentBitmap becomes a copy of the result, so the next crop
                                    // starts from the cropped image; the callback itself gets the
                                    // emitted bitmap.
                                    currentBitmap = Bitmap.createBitmap(bitmap);
                                } catch (OutOfMemoryError e) {
                                    Logger.error(tag, e);
                                    currentBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2, true);
                                }
                                callback.onCropped(bitmap, true);
                                isCropping = false;
                            } else {
                                // An intermediate frame is passed on with isLast false while the
                                // crop is still running.
                                if (!isCropping) {
                                    return;
                                }
                                callback.onCropped(bitmap, false);
                            }

                        }
                    }
                }, new Consumer<Throwable>() {
                    // A failed crop ends the crop; the callback gets the current image back as a
                    // frame that is not the last, with isCropping already cleared.
                    @Override
                    public void accept(Throwable throwable) {
                        loadingDialog.cancelIfSafe();
                        isCropping = false;
                        callback.onCropped(currentBitmap, false);
                    }
                });

    }

    /**
     * Holds the fragment through a WeakReference. handleMessage looks the fragment up and returns
     * if it has been collected.
     */
    private static class CropHandler extends Handler {
        private WeakReference<CropperFragment> fragmentRef;

        private CropHandler(CropperFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            CropperFragment fragment = this.fragmentRef.get();
            if (fragment == null) {
                return;
            }
        }
    }
}
