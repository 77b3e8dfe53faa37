/*
 * Main screen: a DocsFragment list driven by a DocsPresenter, toolbar buttons for camera, album,
 * file import, settings and the old-version entry, and a collapsible import panel. Launch and new
 * intents can start the camera for a notification function id, and their extras go to the push
 * manager on the next resume. A file picked for import is processed on a background thread behind
 * a loading dialog, with the result shown on the main thread. Select mode, reported by the
 * fragment, hides the toolbar and swaps the title button. importExpanded changes only in
 * clickImport, and onResume consumes needsIntentHandling.
 */
package com.prilaria.pdf.scanner.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.prilaria.pdf.scanner.R;
import com.prilaria.pdf.scanner.analytics.Analytics;
import com.prilaria.pdf.scanner.base.BaseActivity;
import com.prilaria.pdf.scanner.camera.CameraActivity;
import com.prilaria.pdf.scanner.comom.Doc;
import com.prilaria.pdf.scanner.docs.DocsFragment;
import com.prilaria.pdf.scanner.docs.DocsPresenter;
import com.prilaria.pdf.scanner.event.FirebasePushManager;
import com.prilaria.pdf.scanner.oldify.OldDialogActivity;
import com.prilaria.pdf.scanner.prefs.AppPreferences;
import com.prilaria.pdf.scanner.thread.ThreadManager;
import com.prilaria.pdf.scanner.util.AppUtils;
import com.prilaria.pdf.scanner.util.Logger;
import com.prilaria.pdf.scanner.util.RatingDialogUtils;
import com.prilaria.pdf.scanner.util.ToastUtil;
import com.prilaria.pdf.scanner.view.LoadingDialog;
import com.prilaria.pdf.scanner.word.WordImporter;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class MainActivity extends BaseActivity implements DocsFragment.OnDocsChangeListener, RatingDialogUtils.RatingDismissListener {
    /**
     * Static, so it is shared by all instances: true between onResume and onPause.
     */
    public static boolean resumed;
    @BindView(R.id.iv_bridge)
    ImageView ivBridge;
    @BindView(R.id.main_camera)
    ImageView mainCamera;
    @BindView(R.id.main_import)
    ImageView mainImport;
    @BindView(R.id.main_settings)
    ImageView mainSettings;
    @BindView(R.id.main_album)
    ImageView mainAlbum;
    @BindView(R.id.main_word)
    ImageView mainWord;
    @BindView(R.id.v_mask)
    View vMask;
    @BindView(R.id.main_content)
    FrameLayout mainContent;

    private DocsFragment docsFragment;
    /**
     * Non-null while an import is pending or running. The main-thread callback clears it, and
     * onDestroy cancels it.
     */
    private Runnable importRunnable;
    private boolean needsIntentHandling;
    /**
     * Hidden together while the docs list is in select mode.
     */
    private List<View> toolbarViews = new ArrayList<>();
    /**
     * Shown or hidden together by clickImport.
     */
    private List<View> importPanelViews = new ArrayList<>();
    /**
     * false means the next clickImport shows the panel.
     */
    private boolean importExpanded = false;

    /**
     * clickWord checks index 0 and index 1, and both must be granted before the file picker opens.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        // Must follow ButterKnife.bind, because the lists store the bound view references and
        // would otherwise hold nulls.
        initToolbarViews();
        initImportPanelViews();
        setHomeButtonEnabled(false);
        setTitle(getResources().getString(R.string.app_name));
        setTitleFontSize(26);
        setTitleTextBold(true);
        // After recreation the restored fragment is reused, so a second one is not added to
        // main_content.
        docsFragment = (DocsFragment) getSupportFragmentManager().findFragmentById(R.id.main_content);
        if (docsFragment == null) {
            docsFragment = new DocsFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.main_content, docsFragment).commit();
        }

        new DocsPresenter(docsFragment);

        // Registers for onSelectModeChanged and onDocsChanged; onDestroy removes it again.
        docsFragment.addListener(this);
        Analytics.getInstance().logEvent("main_page_show");

        // Makes the first onResume hand the launch intent's extras to the push manager. A recreated
        // activity (after rotation) has handled its launch intent already.
        needsIntentHandling = savedInstanceState == null;

        if (needsIntentHandling) {
            handleIntent(getIntent());
        }
    }

    private void initImportPanelViews() {

        importPanelViews.add(mainAlbum);
        importPanelViews.add(mainWord);
        importPanelViews.add(vMask);
    }

    private void initToolbarViews() {
        toolbarViews.add(ivBridge);
        toolbarViews.add(mainCamera);
        toolbarViews.add(mainImport);
        toolbarViews.add(mainSettings);
    }

    /**
     * Posts a check 1200 ms later that first returns if the activity is finishing or destroyed.
     * The install-time trigger needs an install older than a day and
     * "install_app_over_day_frist_open" still true (default true). Otherwise a prior preview or
     * share picks the second trigger. Each resume posts a new check.
     */
    private void scheduleRatingPrompt() {
        ThreadManager.postMainDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                boolean canShowRate = AppUtils.isOverOneDay(AppPreferences.getInstance().getLong("install_time", 0L));
                if (canShowRate
                        && AppPreferences.getInstance().getBoolean("install_app_over_day_frist_open", true)) {
                    RatingDialogUtils.showRatingIfNeeded(MainActivity.this, RatingDialogUtils.RatingTrigger.INSTALL_TIME_IS_MORE_THAN_24_HOURS, MainActivity.this);
                } else if (AppPreferences.getInstance().getBoolean("is_previewd", false) ||
                        AppPreferences.getInstance().getBoolean("is_shared", false)) {
                    RatingDialogUtils.showRatingIfNeeded(MainActivity.this, RatingDialogUtils.RatingTrigger.SHOW_NOTIFY_MORE_THAN_2_TIMES, MainActivity.this);
                }
            }
        }, 1200);
    }

    /**
     * Request code 513 is shared with clickAlbum. onActivityResult acts only on 10086, so 513
     * results reach only the superclass.
     */
    @OnClick
    void clickCamera() {
        Analytics.getInstance().logEvent("main_camera_click");
        Intent intent = new Intent(this, CameraActivity.class);
        intent.putExtra("orgin_from_main", true);
        startActivityForResult(intent, 513);
    }

    /**
     * If either storage permission is missing, both are requested under 10087, and
     * onRequestPermissionsResult opens the picker.
     */
    @OnClick
    void clickWord() {
        if (ContextCompat.checkSelfPermission(this, PERMISSIONS[0]) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, PERMISSIONS[1]) == PackageManager.PERMISSION_GRANTED) {
            openFilePicker();
        } else {
            ActivityCompat.requestPermissions(this, PERMISSIONS, 10087);
        }
    }

    private void openFilePicker() {
        // Any MIME type is accepted, but only openable content is offered. The result comes back
        // under 10086.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(intent, 10086);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, as for an interrupted request, does nothing. Any single denial
        // returns without opening the picker.
        if (requestCode == 10087 && grantResults.length > 0) {
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
            }
            openFilePicker();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 10086 && null != data) {
                showLoading();
                // A new runnable is built only when none is pending; otherwise the existing one is
                // posted again.
                if (null == importRunnable) {
                    importRunnable = new Runnable() {
                        @Override
                        public void run() {
                            // importFile runs on the background thread. Its callback moves to the
                            // main thread because it touches the list, toasts and the dialog.
                            WordImporter.INSTANCE.importFile(MainActivity.this, data, mainContent, null, new Function1<List<Doc>, Unit>() {
                                @Override
                                public Unit invoke(List<Doc> docs) {
                                    ThreadManager.postMain(new Runnable() {

                                        @Override
                                        public void run() {
                                            // Success means at least one imported Doc. A null or
                                            // empty list shows the failure toast.
                                            if (docs != null && docs.size() > 0) {
                                                if (docsFragment != null) {
                                                    docsFragment.refreshData();
                                                }
                                                ToastUtil.show(MainActivity.this, getString(R.string.toast_import_doc_success));
                                                // Toggles the import panel. The Word button sits
                                                // inside that panel, so it is normally open at this
                                                // point, and this closes it.
                                                clickImport();
                                            } else {
                                                ToastUtil.show(MainActivity.this, getString(R.string.toast_import_doc_failed));
                                            }
                                            // Cleared before hiding the dialog, so the next import
                                            // builds a fresh runnable and onDestroy has nothing
                                            // left to cancel.
                                            importRunnable = null;
                                            hideLoading();
                                        }
                                    });
                                    return null;
                                }
                            });
                        }
                    };
                }
                ThreadManager.postAsync(importRunnable);
            }
        }
    }


    @OnClick
    void clickAlbum() {
        Analytics.getInstance().logEvent("main_local_click");
        Intent intent = new Intent(this, AlbumSelectActivity.class);
        intent.putExtra("orgin_from_main", true);
        startActivityForResult(intent, 513);
    }

    /**
     * Both main_import and the mask call this, so tapping the mask also closes the panel.
     */
    @OnClick
    void clickImport() {
        if (importExpanded) {
            hideImportViews();
        } else {
            showImportViews();
        }
        importExpanded = !importExpanded;
    }

    private void hideImportViews() {
        for (View importPanelView : importPanelViews) {
            importPanelView.setVisibility(View.GONE);
        }
        // The import button shows the import icon while the panel is closed and the cancel icon
        // while it is open.
        mainImport.setImageResource(R.drawable.icon_import);
    }

    private void showImportViews() {
        for (View importPanelView : importPanelViews) {
            importPanelView.setVisibility(View.VISIBLE);
        }
        mainImport.setImageResource(R.drawable.icon_cancel_import);
    }


    @OnClick
    void clickSettings() {
        Analytics.getInstance().logEvent("main_settings_click");
        startActivity(new Intent(this, SettingsActivity.class));
    }

    @OnClick
    void clickOld() {
        Analytics.getInstance().logEvent("main_older_click");
        startActivity(new Intent(this, OldDialogActivity.class));
    }

    /**
     * Order matters: leaving select mode comes first, then closing the import panel, and only then
     * the default back behaviour.
     */
    @Override
    public void onBackPressed() {
        if (null != docsFragment && docsFragment.isSelectMode()) {
            docsFragment.setSelectMode(false);
        } else if (importExpanded) {
            clickImport();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes onResume pass this intent's extras, not the launch
        // intent's, to the push manager.
        setIntent(intent);
        needsIntentHandling = true;
        handleIntent(intent);
    }

    public void handleIntent(Intent data) {
        if (null == data)
            return;
        boolean isCharge = data.getBooleanExtra("isCharge", false);
        Logger.debug(tag, "isCharge: " + isCharge);
        // Sends the task to the background but still goes on to process function_id below.
        if (isCharge)
            moveTaskToBack(true);
        // Any id other than -1 opens the camera with that id. 65537 and 65538 only choose which
        // analytics event is logged, and other ids log nothing.
        int funId = data.getIntExtra("function_id", -1);
        if (funId != -1) {
            Intent intent = new Intent(this, CameraActivity.class);
            intent.putExtra("orgin_from_main", true);
            intent.putExtra("function_id", funId);
            startActivity(intent);
            switch (funId) {
                case 65537:
                    Analytics.getInstance().logEvent("notification_pdf_click");
                    break;
                case 65538:
                    Analytics.getInstance().logEvent("notification_ocr_click");
                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;

        if (needsIntentHandling) {
            // Cleared before the call so that later resumes do not hand the same extras over
            // again.
            needsIntentHandling = false;
            FirebasePushManager.getInstance().handleMessage(this, getIntent().getExtras());
        }
        scheduleRatingPrompt();

    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    protected void onDestroy() {
        // Unregisters so the fragment stops calling back into a destroyed activity.
        docsFragment.removeListener(this);
        if (importRunnable != null) {
            ThreadManager.cancel(importRunnable);
        }
        // Dismisses the dialog so it does not outlive the activity's window.
        hideLoading();
        super.onDestroy();
    }

    @Override
    public void onSelectModeChanged(boolean selectMode) {
        refreshActionButton();
        for (View toolbarView : toolbarViews) {
            toolbarView.setVisibility(selectMode ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onDocsChanged(List<Doc> docs) {
        // An empty or null list leaves the title bar with no action button.
        clearTitleActions();
        if (null != docs && !docs.isEmpty()) {
            refreshActionButton();
        }

    }

    private void refreshActionButton() {
        // Clears first so that repeated calls replace the button instead of stacking another one.
        clearTitleActions();
        if (null != docsFragment) {
            if (docsFragment.isSelectMode()) {
                addTitleButton(R.drawable.abc_ic_multiselect, this::onMultiSelectClick);
            } else {
                addTitleButton(R.drawable.abc_ic_edit2, this::onEditClick);
            }
        }
    }

    private void onMultiSelectClick(View v) {
        if (null != docsFragment) {
            docsFragment.selectAll();
        }
    }

    private void onEditClick(View v) {
        if (null != docsFragment) {
            docsFragment.setSelectMode(true);
            Analytics.getInstance().logEvent("main_docedit_click");
        }
    }

    @Override
    public void onDismiss() {
        // Called when the feedback dialog closes; it only hides the keyboard 50 ms later.
        ThreadManager.postMainDelayed(new Runnable() {
            @Override
            public void run() {
                MainActivity.this.hideKeyboard();
            }
        }, 50);
    }

    private void showLoading() {
        // Created once on first use and reused for later imports.
        if (null == loadingDialog) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.show();

    }

    private void hideLoading() {
        if (null != loadingDialog) {
            loadingDialog.cancelIfSafe();
        }
    }
}
