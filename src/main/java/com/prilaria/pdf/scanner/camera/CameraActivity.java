/*
 * Android camera screen that turns captured pictures into scanned pages, OCR requests or
 * translation requests. The hosted fragment takes the picture and hands raw bytes to
 * pictureCallback. That callback shows a thumbnail and passes the bytes to the ImageSink received
 * through onResult. The sink reports the stored path back through onSaved, which branches on
 * modeViewId. Single and batch pages become Doc entries in docs, which go to the cropper, the
 * preview or the database. modeViewId, docs, the parent doc and fromMain are shared by the click
 * handlers, the save callbacks and the back-navigation logic, so changing one flow usually affects
 * the others.
 */
package com.prilaria.pdf.scanner.camera;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.prilaria.pdf.scanner.LeApplication;
import com.prilaria.pdf.scanner.OCR.OcrTask;
import com.prilaria.pdf.scanner.OCR.TencentOcrResult;
import com.prilaria.pdf.scanner.OCR.VideoActivity;
import com.prilaria.pdf.scanner.R;
import com.prilaria.pdf.scanner.analytics.Analytics;
import com.prilaria.pdf.scanner.analytics.AnalyticsEvent;
import com.prilaria.pdf.scanner.base.BaseActivity;
import com.prilaria.pdf.scanner.comom.Doc;
import com.prilaria.pdf.scanner.cropper.CropperActivity;
import com.prilaria.pdf.scanner.docs.DocChildrenActivity;
import com.prilaria.pdf.scanner.image.ImageLoadOptions;
import com.prilaria.pdf.scanner.image.ImageLoader;
import com.prilaria.pdf.scanner.image.ThumbnailTransformation;
import com.prilaria.pdf.scanner.preview.PreviewOptions;
import com.prilaria.pdf.scanner.translate.PopupListView;
import com.prilaria.pdf.scanner.translate.TranslateHelper;
import com.prilaria.pdf.scanner.translate.TranslateLanguage;
import com.prilaria.pdf.scanner.translate.TranslatePair;
import com.prilaria.pdf.scanner.translate.TranslateResultActivity;
import com.prilaria.pdf.scanner.ui.PreviewActivity;
import com.prilaria.pdf.scanner.util.DateUtils;
import com.prilaria.pdf.scanner.util.FileUtils;
import com.prilaria.pdf.scanner.util.Logger;
import com.prilaria.pdf.scanner.util.NetworkUtils;
import com.prilaria.pdf.scanner.util.ToastOptions;
import com.prilaria.pdf.scanner.util.ToastUtil;
import com.prilaria.pdf.scanner.view.LeDialog;
import com.prilaria.pdf.scanner.view.SafeClickListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Camera screen that captures pictures in one of four modes (single, batch, OCR, translate) and
 * routes each saved image path through onSaved. As the SavePresenter it receives an ImageSink
 * through onResult; until one arrives, captured pictures are only logged.
 */
public class CameraActivity extends BaseActivity implements android.support.v4.app.ActivityCompat.OnRequestPermissionsResultCallback, View.OnClickListener, ImageSaveContract.SavePresenter {

    /**
     * Assigned only in onResult; while it is still null, pictureCallback logs the capture and
     * never saves it, so onSaved is not reached for that picture.
     */
    private ImageSaveContract.ImageSink presenter;

    /**
     * When true, doc is not read from the intent, and leaving through saveDoc or back navigation
     * opens DocChildrenActivity for the resulting document.
     */
    private boolean fromMain = false;
    /**
     * Parent document whose createTime and folderName are copied into each new page; saveDoc falls
     * back to the first collected page when this is null.
     */
    private Doc doc;
    private Fragment cameraFragment;
    private int functionId;
    /**
     * Holds one of the four mode view ids; the button whose id matches is the disabled one, and
     * the disabled button marks the current mode.
     */
    private int modeViewId = R.id.single_view;
    /**
     * Selects which engine recognizeText asks OcrTask to use; it starts on tv_ocr_tencent, so the
     * useGoogle flag starts false.
     */
    private int ocrEngineId = R.id.tv_ocr_tencent;
    /**
     * ocrHelper and translator are both created on first use in onSaved and shut down in onDestroy
     * only if they exist.
     */
    private OcrTask ocrHelper;
    private TranslateHelper translator;

    @BindView(R.id.close_iv)
    ImageView mCloseView;
    @BindView(R.id.light_setting)
    ImageView mLightView;
    @BindView(R.id.taken_pic)
    AppCompatImageView mTakenView;
    @BindView(R.id.pic_number_view)
    TextView mNumberView;
    @BindView(R.id.camera_save_doc)
    View mSaveView;
    @BindView(R.id.translate_view)
    TextView mTranslateView;
    @BindView(R.id.ocr_view)
    TextView mOCRView;
    @BindView(R.id.single_view)
    TextView mSingleView;
    @BindView(R.id.batch_view)
    TextView mBatchView;
    @BindView(R.id.from_language_text)
    TextView mFromLanguageText;
    @BindView(R.id.to_language_text)
    TextView mToLanguageText;
    @BindView(R.id.from)
    ViewGroup from;
    @BindView(R.id.to)
    ViewGroup to;
    @BindView(R.id.take_picture)
    ImageView mTakePicView;
    @BindView(R.id.rl_translate_mode)
    RelativeLayout mTranslateLayout;
    @BindView(R.id.rl_ocr_layout)
    RelativeLayout mOcrLayout;

    @BindView(R.id.from_language_down)
    ImageView mFromLanguageDown;
    @BindView(R.id.to_language_down)
    ImageView mToLanguageDown;
    @BindView(R.id.from_language_list)
    PopupListView mFromLanguageList;
    @BindView(R.id.to_language_list)
    PopupListView mToLanguageList;
    @BindView(R.id.from_language_layout)
    RelativeLayout mFromLanguageLayout;
    @BindView(R.id.to_language_layout)
    RelativeLayout mToLanguageLayout;
    @BindView(R.id.tv_ocr_google)
    TextView mOcrGoogle;
    @BindView(R.id.tv_ocr_tencent)
    TextView mOcrTencent;
    @BindView(R.id.tv_ocr_times)
    TextView mOcrTimes;
    @BindView(R.id.tv_ocr_ad)
    TextView mOcrAd;
    @BindView(R.id.ll_ocr_times)
    LinearLayout mOcrTimesLayout;

    /**
     * fromLanguages owns the entries; toLanguages is always a subList view into fromLanguages
     * produced by getToLanguages, or an empty list.
     */
    private List<TranslateLanguage> fromLanguages;
    private List<TranslateLanguage> toLanguages;
    private TranslateLanguage fromLanguage;
    private TranslateLanguage toLanguage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        // readIntent runs before initModeViews so that functionId is known when the starting mode
        // is chosen; ButterKnife.bind must follow setContentView because it looks the views up in
        // that layout.
        readIntent();
        ButterKnife.bind(this);
        // The instance is not kept here; ImageSaver hands itself over through onResult.
        new ImageSaver(this);
        // The listeners and language setup below touch bound views, so these calls must stay after
        // ButterKnife.bind.
        bindClickListeners();
        initFragment();
        initModeViews();
        initLanguageLists();
        Analytics.getInstance().logEvent("cemera_page_show");
    }

    /**
     * Pairs display names with codes by index, so language_shortening must have at least as many
     * entries as language_array or the loop throws ArrayIndexOutOfBoundsException.
     */
    private void initLanguageLists() {
        String[] languageArray = getResources().getStringArray(R.array.language_array);
        String[] languageShortening = getResources().getStringArray(R.array.language_shortening);
        fromLanguages = new ArrayList<>();
        for(int i=0;i<languageArray.length;i++) {
            fromLanguages.add(new TranslateLanguage(i, languageArray[i], languageShortening[i]));
        }
        mFromLanguageList.setData(fromLanguages);
        // While the list is open, its collapsed row is hidden and the down arrow is shown; closing
        // the list reverses both.
        mFromLanguageList.setOnVisibilityChangeListener(new PopupListView.VisibilityListener() {
            @Override
            public void onVisibilityChanged(boolean visible) {
                if (visible) {
                    mFromLanguageLayout.setVisibility(View.GONE);
                    mFromLanguageDown.setVisibility(View.VISIBLE);
                } else {
                    mFromLanguageLayout.setVisibility(View.VISIBLE);
                    mFromLanguageDown.setVisibility(View.GONE);
                }
            }
        });
        // Choosing a source language rebuilds the allowed targets and resets the target to the
        // first entry, so a source and target pair that getToLanguages does not allow is never
        // kept.
        mFromLanguageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                fromLanguage = fromLanguages.get(i);
                mFromLanguageText.setText(fromLanguages.get(i).getName());
                mFromLanguageList.setVisibility(View.GONE);
                toLanguages = getToLanguages(i);
                mToLanguageList.setData(toLanguages);
                mToLanguageText.setText(toLanguages.get(0).getName());
                mToLanguageList.performItemClick(null, 0, 0);
                Logger.info("onItemClick", i + " " + fromLanguage.getCode());
            }
        });
        // Position 1 is the default source. toLanguages is also assigned directly, so it holds the
        // position 1 targets even if the simulated click does not run the listener.
        mFromLanguageList.performItemClick(null, 1, 0);
        toLanguages = getToLanguages(1);

        // Only an exact match between the lower-cased locale language (for example "fr") and a
        // stored code replaces the default; the first matching entry wins.
        String defaultLanguage = Locale.getDefault().getLanguage();
        if (!TextUtils.isEmpty(defaultLanguage)) {
            for (int i=0; i<fromLanguages.size(); i++) {
                if (defaultLanguage.toLowerCase().equals(fromLanguages.get(i).getCode())) {
                    mFromLanguageList.performItemClick(null, i, 0);
                    toLanguages = getToLanguages(i);
                    break;
                }
            }
        }

        // The target list gets its data and listeners only after the source selection settles, and
        // then it selects position 0 itself.
        mToLanguageList.setData(toLanguages);
        mToLanguageList.setOnVisibilityChangeListener(new PopupListView.VisibilityListener() {
            @Override
            public void onVisibilityChanged(boolean visible) {
                if (visible) {
                    mToLanguageLayout.setVisibility(View.GONE);
                    mToLanguageDown.setVisibility(View.VISIBLE);
                } else {
                    mToLanguageLayout.setVisibility(View.VISIBLE);
                    mToLanguageDown.setVisibility(View.GONE);
                }
            }
        });
        mToLanguageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                toLanguage = toLanguages.get(i);
                mToLanguageText.setText(toLanguages.get(i).getName());
                mToLanguageList.setVisibility(View.GONE);
                Logger.info("onItemClick", i + " " + toLanguage.getCode());
            }
        });
        mToLanguageList.performItemClick(null, 0, 0);
        // Both labels are re-read from the lists' checked positions, so they match whatever the
        // simulated clicks above left selected.
        mFromLanguageText.setText(mFromLanguageList.getLanguageAt(mFromLanguageList.getCheckedItemPosition()).getName());
        mToLanguageText.setText(mToLanguageList.getLanguageAt(mToLanguageList.getCheckedItemPosition()).getName());
    }

    // Target languages that can be chosen for the given source language position
    private List<TranslateLanguage> getToLanguages(int position) {
        // Any position other than 0 to 5 returns this empty list. subList(0, 5) requires at least
        // five languages in the array.
        List<TranslateLanguage> toLanguages = new ArrayList<>();
        // Worked cases: position 0 gives every entry except entry 0, 1 gives all entries, 2 to 4
        // give entries 0 to 4, and 5 gives entries 0 and 1.
        switch (position) {
            case 0:
                toLanguages = fromLanguages.subList(1, fromLanguages.size());
                break;
            case 1:
                toLanguages = fromLanguages.subList(0, fromLanguages.size());
                break;
            case 2:
            case 3:
            case 4:
                toLanguages = fromLanguages.subList(0, 5);
                break;
            case 5:
                toLanguages = fromLanguages.subList(0, 2);
                break;
        }
        return toLanguages;
    }

    /**
     * Resets every mode button to enabled and visible and closes both option panels, undoing what
     * hideModeViews and earlier mode clicks changed, then marks the mode requested by functionId.
     */
    private void initModeViews() {
        mOCRView.setEnabled(true);
        mBatchView.setEnabled(true);
        mSingleView.setEnabled(true);
        mTranslateView.setEnabled(true);
        mOCRView.setVisibility(View.VISIBLE);
        mBatchView.setVisibility(View.VISIBLE);
        mSingleView.setVisibility(View.VISIBLE);
        mTranslateView.setVisibility(View.VISIBLE);
        mOcrLayout.setVisibility(View.GONE);
        mTranslateLayout.setVisibility(View.GONE);
        // 65537 selects single, 65538 OCR and 65539 translate; any other value leaves modeViewId
        // as it was, with every button enabled.
        switch (functionId) {
            case 65537:
                modeViewId = R.id.single_view;
                mSingleView.setEnabled(false);
                break;

            case 65538:
                modeViewId = R.id.ocr_view;
                mOCRView.setEnabled(false);
                mOcrLayout.setVisibility(View.VISIBLE);
                break;

            case 65539:
                modeViewId = R.id.translate_view;
                mTranslateView.setEnabled(false);
                mTranslateLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must come first, because readIntent reads getIntent(); without it, the old
        // extras would be read again.
        setIntent(intent);
        // When the new intent has fromMain true, doc keeps whatever value it already had, since
        // readIntent assigns doc only in the other case.
        readIntent();
        initModeViews();
    }

    private void initFragment() {
        // Reuses a fragment already attached to camera_layout, for example after the activity is
        // recreated, so a second camera fragment is not stacked on top.
        cameraFragment = getSupportFragmentManager()
                .findFragmentById(R.id.camera_layout);
        if( cameraFragment == null ) {
            cameraFragment = new CameraFragment();
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.camera_layout, cameraFragment)
                    .commit();
        }
        ((CameraContract)cameraFragment).setPresenter(pictureCallback);
    }

    private void readIntent() {
        // Without a function_id extra the screen starts in single mode, because 65537 is what
        // initModeViews maps to single_view.
        functionId = getIntent().getIntExtra("function_id", 65537);
        fromMain = getIntent().getBooleanExtra("orgin_from_main", false);
        if( !fromMain ) {
            doc = getIntent().getParcelableExtra("doc");
        }
    }

    private void bindClickListeners() {
        from.setOnClickListener(this);
        to.setOnClickListener(this);
        mTakePicView.setOnClickListener(this);
        mTakenView.setOnClickListener(this);
        mTranslateView.setOnClickListener(this);
        mOCRView.setOnClickListener(this);
        mSingleView.setOnClickListener(this);
        mBatchView.setOnClickListener(this);
        mCloseView.setOnClickListener(this);
        mLightView.setOnClickListener(this);
        mSaveView.setOnClickListener(this);
        mOcrTencent.setOnClickListener(this);
        mOcrGoogle.setOnClickListener(this);
        // Request code 102 is the one onActivityResult treats as a watched video that adds one OCR
        // use.
        mOcrAd.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                VideoActivity.launch(CameraActivity.this, 102);
            }
        });
    }

    // A touch outside an open language list closes it and consumes the event
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is checked, and edges count as inside. If the source list is closed
        // here, the method returns before the target list is checked.
        if (MotionEvent.ACTION_DOWN == ev.getAction()) {
            if (mFromLanguageList.isShowing()) {
                Rect outRect = new Rect();
                mFromLanguageList.getGlobalVisibleRect(outRect);
                if (outRect.top <= ev.getRawY() &&
                        outRect.bottom >= ev.getRawY() &&
                        outRect.left <= ev.getRawX() &&
                        outRect.right >= ev.getRawX()) {
                } else {
                    mFromLanguageList.setVisibility(View.GONE);
                    return true;
                }
            }

            if (mToLanguageList.isShowing()) {
                Rect outRect = new Rect();
                mToLanguageList.getGlobalVisibleRect(outRect);
                if (outRect.top <= ev.getRawY() &&
                        outRect.bottom >= ev.getRawY() &&
                        outRect.left <= ev.getRawX() &&
                        outRect.right >= ev.getRawX()) {
                } else {
                    mToLanguageList.setVisibility(View.GONE);
                    return true;
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * The OcrTask is built once with the camera source. Later calls only switch its engine flag,
     * so a second capture reuses the same helper.
     */
    private void recognizeText(String path, boolean useGoogle) {
        if (ocrHelper == null) {
            ocrHelper = new OcrTask(this, OcrTask.cameraSource, useGoogle);
        } else {
            ocrHelper.setUseGoogle(useGoogle);
        }
        ocrHelper.recognize(path);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both helpers are created lazily, so the null checks skip shutdown for features that were
        // never used.
        if (ocrHelper != null) {
            ocrHelper.stop();
        }
        if (translator != null) {
            translator.release();
        }
    }

    /**
     * Pages captured in this session, newest at index 0 because onSaved inserts at the front; in
     * single mode the list holds at most one page.
     */
    ArrayList<Doc> docs = new ArrayList<>();

    /**
     * Called from the save button and from the quit dialog's positive button. Every collected page
     * is inserted in one transaction.
     */
    private void saveDoc() {
        Logger.info(tag, "saveDoc");
        if(docs != null && !docs.isEmpty()) {
            try {
                LeApplication.getInstance().getDatabase().getDocDao().insertInTx(docs);
            } catch (Exception e) {
                // A database failure is only logged; the method still clears docs and finishes, so
                // the pages are not retried.
                Logger.info(tag, e.toString());
            }
            if (doc == null) {
                // Index 0 is the newest page, so a session without a parent document is
                // represented by its last capture.
                doc = docs.get(0);
            }
            docs.clear();
            showTakenAndNumber(false);
            // In the fromMain flow, the document's page list opens with show_rating set before
            // this screen finishes.
            if (fromMain) {
                Intent intent = new Intent(this, DocChildrenActivity.class);
                intent.putExtra("show_rating", true);
                intent.putExtra("doc", doc);
                startActivity(intent);
            }
            finish();
        } else {
            Logger.warn(tag, "saveDoc: docs is null or empty.");
            finish();
        }
    }

    /**
     * Example of the name chosen below: at millis 1234 a single capture is saved as
     * "single_pic_1234", every OCR capture as "ocr_pic" with no timestamp, and batch or translate
     * captures as "multiple_pic_1234".
     */
    private PictureListener pictureCallback = new PictureListener() {
        @Override
        public void onPictureTaken(byte[] data) {
            Logger.info(tag, "onPictureTaken " + data.length);
            ImageLoader.getInstance().display(CameraActivity.this, mTakenView,
                    new ImageLoadOptions.ImageLoadOptionsBuilder()
                            .setImageBytes(data)
                            .build(),
                    new ThumbnailTransformation());
            // Hiding the other modes runs before saving, so switching modes is blocked even when
            // no sink is set yet.
            hideModeViews();
            if (presenter == null) {
                Logger.info(tag, "mPresenter is null");
            } else {
                long currentTimeMillis = System.currentTimeMillis();
                String fileName = isSingleMode() ? "single_pic_" + currentTimeMillis :
                        (modeViewId == R.id.ocr_view ? "ocr_pic" :
                        "multiple_pic_" + currentTimeMillis);
                presenter.save(data, fileName);
            }
        }
    };

    /**
     * Set when the activity object is created; pages without a parent document take it as
     * createTime and as the date in their folder name.
     */
    long startTime = System.currentTimeMillis();
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close_iv:
                Analytics.getInstance().logEvent("cemera_page_back");
                onBackPressed();
                break;
            case R.id.light_setting:
                Analytics.getInstance().logEvent("cemera_page_flash");
                Logger.info(tag, "set light");
                int flash = 0;
                // The view's tag holds the current drawable id. A missing tag counts as off, so
                // the first tap turns the flash on and sends 1 to the fragment; otherwise 0 is
                // sent.
                if (mLightView.getTag() == null ||
                        (mLightView.getTag() instanceof Integer
                                && (int)mLightView.getTag() == R.drawable.abc_ic_light_close)) {
                    mLightView.setTag(R.drawable.abc_ic_light);
                    mLightView.setImageResource(R.drawable.abc_ic_light);
                    flash = 1;
                } else {
                    mLightView.setTag(R.drawable.abc_ic_light_close);
                    mLightView.setImageResource(R.drawable.abc_ic_light_close);
                }
                ((CameraContract)cameraFragment).setFlash(flash);
                break;
            case R.id.single_view:
                modeViewId = R.id.single_view;
                mOCRView.setEnabled(true);
                mBatchView.setEnabled(true);
                mSingleView.setEnabled(false);
                mTranslateView.setEnabled(true);
                mTranslateLayout.setVisibility(View.GONE);
                mOcrLayout.setVisibility(View.GONE);
                break;
            case R.id.batch_view:
                modeViewId = R.id.batch_view;
                mOCRView.setEnabled(true);
                mBatchView.setEnabled(false);
                mSingleView.setEnabled(true);
                mTranslateView.setEnabled(true);
                mTranslateLayout.setVisibility(View.GONE);
                mOcrLayout.setVisibility(View.GONE);
                break;
            case R.id.ocr_view:
                modeViewId = R.id.ocr_view;
                mOCRView.setEnabled(false);
                mBatchView.setEnabled(true);
                mSingleView.setEnabled(true);
                mTranslateView.setEnabled(true);
                mTranslateLayout.setVisibility(View.GONE);
                mOcrLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.take_picture:
                ((CameraContract)cameraFragment).takePicture();
                if (modeViewId == R.id.single_view) {
                    // The batch save button is hidden in single mode and shown in batch mode; OCR
                    // and translate leave it unchanged and are both logged under the ocr label.
                    mSaveView.setVisibility(View.GONE);
                    Analytics.getInstance().logEvent("cemera_photo_click", new AnalyticsEvent("cemera_photo_click", getString(R.string.single)));
                } else if (modeViewId == R.id.batch_view) {
                    Analytics.getInstance().logEvent("cemera_photo_click", new AnalyticsEvent("cemera_photo_click", getString(R.string.batch)));
                    mSaveView.setVisibility(View.VISIBLE);
                } else {
                    Analytics.getInstance().logEvent("cemera_photo_click", new AnalyticsEvent("cemera_photo_click", getString(R.string.ocr)));

                }
                break;
            case R.id.taken_pic:
                Analytics.getInstance().logEvent("cemera_batch_photo");
                openPreview();
                break;
            case R.id.translate_view:
                modeViewId = R.id.translate_view;
                mTranslateView.setEnabled(false);
                mOCRView.setEnabled(true);
                mBatchView.setEnabled(true);
                mSingleView.setEnabled(true);
                mTranslateLayout.setVisibility(View.VISIBLE);
                mOcrLayout.setVisibility(View.GONE);
                break;
            case R.id.camera_save_doc:
                saveDoc();
                Analytics.getInstance().logEvent("cemera_batch_sure");
                break;
            case R.id.tv_ocr_google:
                ocrEngineId = R.id.tv_ocr_google;
                // The remaining-uses counter appears only for this engine. The +1 view is shown
                // only while getOcrTimes() is positive.
                mOcrTimesLayout.setVisibility(View.VISIBLE);
                if (getOcrTimes() > 0) {
                    mOcrAd.setVisibility(View.VISIBLE);
                } else {
                    mOcrAd.setVisibility(View.GONE);
                }
                mOcrTencent.setEnabled(true);
                mOcrGoogle.setEnabled(false);
                mOcrTimes.setText(String.valueOf(getOcrTimes()));
                mOcrAd.setText(String.format(Locale.getDefault(), "+%d", 1));
                break;
            case R.id.tv_ocr_tencent:
                ocrEngineId = R.id.tv_ocr_tencent;
                // Selecting tv_ocr_tencent hides the counter and the +1 view, because onSaved
                // deducts nothing for that engine.
                mOcrTimesLayout.setVisibility(View.GONE);
                mOcrAd.setVisibility(View.GONE);
                mOcrTencent.setEnabled(false);
                mOcrGoogle.setEnabled(true);
                break;
            case R.id.from:
                mFromLanguageList.toggleVisibility();
                break;
            case R.id.to:
                mToLanguageList.toggleVisibility();
                break;
            default:
                break;
        }
    }

    /**
     * Stores the new count, then reads it back through getOcrTimes so the label shows the stored
     * value rather than the argument.
     */
    private void updateOcrQuota(int times) {
        resetOcrQuota(times);
        mOcrTimes.setText(String.valueOf(getOcrTimes()));
        if (getOcrTimes() > 0) {
            mOcrAd.setVisibility(View.VISIBLE);
        } else {
            mOcrAd.setVisibility(View.GONE);
        }
    }

    private void resetOcrQuota(int times) {
    }

    private int getOcrTimes() {
        return 0;
    }

    /**
     * After a capture, only the current mode's button stays visible, so a session cannot change
     * mode partway through. OCR mode keeps all buttons, and batch falls into the last branch.
     */
    private void hideModeViews() {
        if (modeViewId == R.id.ocr_view) {
            return;
        } else if (modeViewId == R.id.single_view) {
            mBatchView.setVisibility(View.GONE);
            mOCRView.setVisibility(View.GONE);
            mTranslateView.setVisibility(View.GONE);
        } else if (modeViewId == R.id.translate_view) {
            mBatchView.setVisibility(View.GONE);
            mSingleView.setVisibility(View.GONE);
            mOCRView.setVisibility(View.GONE);
        } else {
            mSingleView.setVisibility(View.GONE);
            mOCRView.setVisibility(View.GONE);
            mTranslateView.setVisibility(View.GONE);
        }
    }

    /**
     * Preview is skipped in single mode because single pages go to the cropper. keepDocs follows
     * fromMain, and a RESULT_OK for request code 101 finishes this screen.
     */
    private void openPreview(){
        if( isSingleMode() ) {
            return;
        }
        Analytics.getInstance().logEvent("editor_page_show", new AnalyticsEvent("editor_page_show", 1));
        Intent intent = new Intent(this, PreviewActivity.class);
        intent.putExtra("TO_PREVIEW_OPTIONS",
                new PreviewOptions.PreviewOptionsBuilder()
                        .setAction(0)
                        .setDocs(docs)
                        .setKeepDocs(fromMain)
                        .build());
        startActivityForResult(intent, 101);
    }

    private boolean isSingleMode() {
        return modeViewId == R.id.single_view;
    }

    @Override
    public void onResult(ImageSaveContract.ImageSink presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onSaved(String url) {
        // A null or empty path means saving failed; it is only logged, and no page, OCR or
        // translation request is made.
        if( TextUtils.isEmpty(url) ) {
            Logger.info(tag, "take pic failed");
            return;
        }

        if (modeViewId == R.id.ocr_view) {
            // The network is checked before any engine work, and the no-network case is logged
            // under the event that belongs to the selected engine.
            if (!NetworkUtils.isNetworkAvailable(this)) {
                ToastUtil.show(this, R.string.network_off, new ToastOptions.Builder().setGravity(Gravity.CENTER).build());
                if (ocrEngineId == R.id.tv_ocr_google) {
                    Analytics.getInstance().logEvent("cemera_googleocr_return", new AnalyticsEvent("cemera_googleocr_return", "nonet"));
                } else {
                    Analytics.getInstance().logEvent("cemera_ocr_return", new AnalyticsEvent("cemera_ocr_return", "nonet"));
                }
                return;
            }
            if (ocrEngineId == R.id.tv_ocr_google) {
                // Google OCR consumes one of the remaining uses
                if (("dev".equals("public_")) || getOcrTimes() > 0) {
                    recognizeText(url, true);
                    updateOcrQuota(getOcrTimes() -1);
                } else {
                    ToastUtil.show(this, R.string.not_enough_ocr_usage, new ToastOptions.Builder().setGravity(Gravity.CENTER).build());
                }
            } else {
                // tv_ocr_tencent recognition runs without a usage check or deduction.
                recognizeText(url, false);
            }
        } else if (modeViewId == R.id.translate_view) {
            if (!NetworkUtils.isNetworkAvailable(this)) {
                ToastUtil.show(this, R.string.network_off, new ToastOptions.Builder().setGravity(Gravity.CENTER).build());
                return;
            }
            // Without both languages chosen, the capture is dropped silently.
            if (fromLanguage == null || toLanguage == null) {
                return;
            }
            Analytics.getInstance().logEvent("cemera_translation_switch", new AnalyticsEvent("cemera_translation_switch", fromLanguage.getCode() + "-" + toLanguage.getCode()));
            if (translator == null) {
                translator = new TranslateHelper(this);
            }
            translator.translate(url, fromLanguage.getCode(), toLanguage.getCode(), new TranslateHelper.TranslateListener() {
                @Override
                public void onStart() {
                    ((CameraFragment) cameraFragment).startOcrLoading();
                }

                @Override
                public void onSuccess(ArrayList<TencentOcrResult> data, ArrayList<TencentOcrResult> editCount) {
                    ((CameraFragment) cameraFragment).stopOcrLoading();
                    // The result screen opens only when both lists are non-null and non-empty;
                    // anything else counts as a translation failure.
                    if (data != null && data.size() > 0 && editCount != null && editCount.size() > 0) {
                        Analytics.getInstance().logEvent("cemera_translation_return", new AnalyticsEvent("cemera_translation_return", true));
                        TranslateResultActivity.start(CameraActivity.this, new TranslatePair(fromLanguage, toLanguage), url, data, editCount);
                    } else {
                        ToastUtil.show(CameraActivity.this, getString(R.string.translate_fail), new ToastOptions.Builder().setGravity(Gravity.CENTER).build());
                        Analytics.getInstance().logEvent("cemera_translation_return", new AnalyticsEvent("cemera_translation_return", false));
                    }
                }

                @Override
                public void onError(String msg) {
                    Analytics.getInstance().logEvent("cemera_translation_return", new AnalyticsEvent("cemera_translation_return", false));
                    ToastUtil.show(CameraActivity.this, getString(R.string.translate_fail));
                    ((CameraFragment)cameraFragment).stopOcrLoading();
                }
            });
        } else {
            // The local doc shadows the field; this.doc is the parent document whose createTime
            // and folderName the new page inherits.
            Doc doc = new Doc();
            doc.originPath = url;
            if(this.doc == null) {
                doc.createTime = startTime;
                doc.folderName = "doc " + DateUtils.formatDate(startTime);
            } else {
                doc.createTime = this.doc.createTime;
                doc.folderName = this.doc.folderName;
            }
            // The current millis gives each page a position that grows with capture order.
            doc.position = System.currentTimeMillis();
            Logger.info(tag, "doc :" + doc.toString());
            // Single mode keeps only the newest page and sends it straight to cropping; batch mode
            // prepends the page and shows the thumbnail and count.
            if (isSingleMode()) {
                docs.clear();
                docs.add(0, doc);
                startCrop(doc);
            } else {
                docs.add(0, doc);
            }
            mNumberView.setText(String.valueOf(docs.size()));
            if (!isSingleMode()) {
                showTakenAndNumber(true);
            }
        }
    }

    /**
     * Request code 100 finishes this screen on RESULT_OK. The batch button and the thumbnail are
     * hidden while the cropper is open.
     */
    private void startCrop(Doc doc) {
        Analytics.getInstance().logEvent("cemera_single_crop");
        mBatchView.setVisibility(View.GONE);
        Intent intent = new Intent(this, CropperActivity.class);
        intent.putExtra("single_mode", isSingleMode());
        intent.putExtra("doc", doc);
        intent.putExtra("from_main", fromMain);
        startActivityForResult(intent, 100);
        showTakenAndNumber(false);
    }

    private void showTakenAndNumber(boolean isShow) {
        if(isShow) {
            mTakenView.setVisibility(View.VISIBLE);
            mNumberView.setVisibility(View.VISIBLE);
        } else {
            mTakenView.setVisibility(View.GONE);
            mNumberView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A RESULT_OK from either the crop request (100) or the preview request (101) ends this
        // screen, because the session's pages are handled there.
        if (requestCode == 100) {
            Logger.info(tag, "crop result, finish");
            if (resultCode == RESULT_OK) {
                finish();
            }
        } else if (requestCode == 101) {
            Logger.info(tag, "preview result, finish");
            if (resultCode == RESULT_OK) {
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
        // Any result that is not RESULT_OK stops here, so a cancelled video grants no extra use.
        if (resultCode != RESULT_OK)
            return;
        // Watching the video grants one more OCR use
        if (requestCode == 102) {
            updateOcrQuota(getOcrTimes() + 1);
        }
    }

    @Override
    public void onBackPressed() {
        // Single mode finishes at once without a dialog. In batch mode, unsaved pages bring up the
        // quit dialog instead of leaving.
        if(isSingleMode()) {
            finish();
        } else if(docs != null && docs.size() > 0) {
            showQuitDialog();
        } else {
            // With no pending pages, the fromMain flow still opens an existing document before the
            // normal back handling.
            if (fromMain && doc != null) {
                Intent intent = new Intent(this, DocChildrenActivity.class);
                intent.putExtra("show_rating", true);
                intent.putExtra("doc", doc);
                startActivity(intent);
            }
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Routing the back key here means it always goes through the same checks as the close
        // button, and the key event is consumed.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * The negative button deletes the captured image files and finishes without a database insert;
     * the positive button saves through saveDoc and ignores the name it receives.
     */
    public void showQuitDialog() {
        LeDialog dialog = new LeDialog(this);
        dialog.setPositiveTextRes(R.string.save);
        dialog.setNegativeTextRes(R.string.cancel);
        dialog.setTextRes(R.string.un_save_file);
        dialog.setListener(new LeDialog.DialogListener() {
            @Override
            public void onNegative() {
                deleteFiles();
                finish();
            }

            @Override
            public void onPositive(String name) {
                saveDoc();
            }
        });
        dialog.show();
    }

    /**
     * Collects every non-empty originPath and deletes those files. The docs list itself is left as
     * it is, and finish follows in the dialog.
     */
    private void deleteFiles() {
        Log.d(tag, "deleteFiles:" + docs.toString());
        ArrayList<String> paths = new ArrayList<>();
        if (docs != null && docs.size() > 0) {
            for (Doc doc : docs) {
                if (!TextUtils.isEmpty(doc.originPath)) {
                    paths.add(doc.originPath);
                }
            }
        }
        FileUtils.deleteFiles(paths);
    }

}
