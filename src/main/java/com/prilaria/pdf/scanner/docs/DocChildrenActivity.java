/*
 * Shows the contents of one folder Doc, taken from the launching intent, by hosting a DocsFragment
 * in child mode and creating a DocsPresenter for it. The activity listens to the fragment for
 * select-mode and list changes and rebuilds its title bar between a normal layout (PDF preview,
 * share, edit and a tappable title for renaming) and an edit layout with a select-all button. An
 * import panel opens when the import button is tapped; from it the user can open the album picker
 * or, once storage permissions are granted, pick a file that WordImporter imports on a background
 * thread while a loading dialog shows. Each resume schedules a delayed rating check. onDestroy
 * unregisters the listener, drops queued handler messages and cancels a pending import.
 */
package com.prilaria.pdf.scanner.docs;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.prilaria.pdf.scanner.LeApplication;
import com.prilaria.pdf.scanner.R;
import com.prilaria.pdf.scanner.analytics.Analytics;
import com.prilaria.pdf.scanner.base.BaseActivity;
import com.prilaria.pdf.scanner.camera.CameraActivity;
import com.prilaria.pdf.scanner.comom.Doc;
import com.prilaria.pdf.scanner.prefs.AppPreferences;
import com.prilaria.pdf.scanner.thread.ThreadManager;
import com.prilaria.pdf.scanner.util.AppUtils;
import com.prilaria.pdf.scanner.util.FileUtils;
import com.prilaria.pdf.scanner.util.Logger;
import com.prilaria.pdf.scanner.util.RatingDialogUtils;
import com.prilaria.pdf.scanner.util.ToastUtil;
import com.prilaria.pdf.scanner.ui.AlbumSelectActivity;
import com.prilaria.pdf.scanner.view.EditDialog;
import com.prilaria.pdf.scanner.view.LeDialog;
import com.prilaria.pdf.scanner.view.LoadingDialog;
import com.prilaria.pdf.scanner.word.WordImporter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.DaoException;

/**
 * Implements the fragment's change listener so the title bar follows select mode and the document
 * list. It also implements RatingDialogUtils' dismiss listener, which is passed as the third
 * argument of each showRatingIfNeeded call.
 */
public class DocChildrenActivity extends BaseActivity implements DocsFragment.OnDocsChangeListener,
        RatingDialogUtils.RatingDismissListener {

    /**
     * May stay null when the intent has no doc extra, which is why the title code falls back to an
     * empty string.
     */
    private Doc doc;
    private DocsFragment docsFragment;
    /**
     * Set from the show_rating extra; decides which rating branch each resume schedules.
     */
    private boolean showRating;
    private UiHandler handler;
    /**
     * Non-null only while an import is queued or running. The import callback sets it back to null
     * on the main thread, and onDestroy cancels it if it is still set.
     */
    private Runnable importRunnable;
    private LoadingDialog loadingDialog;

    @BindView(R.id.doc_children_camera)
    ImageView mCameraView;

    @BindView(R.id.doc_children_import)
    ImageView mIvImport;

    @BindView(R.id.v_mask)
    View vMask;

    @BindView(R.id.main_word)
    ImageView mainWord;

    @BindView(R.id.main_album)
    ImageView mainAlbum;

    @BindView(R.id.doc_children_content)
    FrameLayout docChildrenContent;

    /**
     * The dimming mask plus the word and album buttons, which the import panel shows and hides
     * together. The list is filled in onCreate after ButterKnife binds the views, so binding must
     * come first.
     */
    private List<View> maskViews = new ArrayList<>();

    /**
     * Whether the import panel is open. clickImport flips it after toggling the views, and
     * onBackPressed reads it to close the panel before leaving the screen.
     */
    private boolean importExpanded = false;

    /**
     * Both storage permissions must be granted before the system file picker opens for an import.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doc_children);
        // Must run before initMaskViews, which reads the bound views.
        ButterKnife.bind(this);
        // Extras are read before the title and the fragment arguments use doc.
        readIntentExtras();
        initMaskViews();
        addTitleAction(R.drawable.abc_ic_back, this::onBackClicked);
        setTitle(doc == null ? "" : doc.getFolderName());
        handler = new UiHandler(this);
        // After a configuration change the fragment manager restores the earlier fragment, so a
        // new one is created only when none exists. This avoids stacking two fragments in the
        // container.
        docsFragment = (DocsFragment) getSupportFragmentManager().findFragmentById(R.id.doc_children_content);
        if (docsFragment == null) {
            docsFragment = new DocsFragment();
            Bundle docsBundle = new Bundle();
            docsBundle.putBoolean("children", true);
            docsBundle.putParcelable("doc", doc);
            // Arguments are set only on a new fragment; a restored one keeps the arguments it was
            // created with.
            docsFragment.setArguments(docsBundle);
            getSupportFragmentManager().beginTransaction().add(R.id.doc_children_content, docsFragment).commit();
        }
        // A presenter is built on every onCreate, including for a restored fragment; this activity
        // keeps no reference to it.
        new DocsPresenter(docsFragment);
        // Added on each create and removed in onDestroy, so the fragment does not keep calling a
        // destroyed activity.
        docsFragment.addListener(this);
        Analytics.getInstance().logEvent("doc_page_show");
    }

    private void onBackClicked(View view) {
        finish();
    }

    private void initMaskViews() {
        maskViews.add(vMask);
        maskViews.add(mainWord);
        maskViews.add(mainAlbum);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume schedules one delayed check, so returning from the camera or album screens
        // can lead to another prompt.
        showRatingOrInstallPrompt();
    }

    private void showRatingOrInstallPrompt() {
        // The capture path is taken only when the intent asked for a rating and the
        // showed_rating_after_capture flag is still false. After 1000 ms, a non-null return from
        // showRatingIfNeeded sets the flag, so this path succeeds at most once.
        if (showRating && !AppPreferences.getInstance().getBoolean("showed_rating_after_capture", false)) {
            ThreadManager.postMainDelayed(new Runnable() {
                @Override
                public void run() {
                    // The delayed task may run after the user has left, so a finishing or
                    // destroyed activity must not show a dialog.
                    if (!isFinishing() && !isDestroyed()) {
                        if (RatingDialogUtils.showRatingIfNeeded(DocChildrenActivity.this,
                                RatingDialogUtils.RatingTrigger.SHOW_NOTIFY_MORE_THAN_2_TIMES,
                                DocChildrenActivity.this) != null) {
                            AppPreferences.getInstance().putBoolean("showed_rating_after_capture", true);
                        }
                    }
                }
            }, 1000);

        } else {
            // Otherwise, after 1200 ms, the install-age trigger is tried first. It needs an
            // install time over a day old and the first-open flag, which defaults to true, still
            // set. Only when that fails does an earlier preview or share lead to the second
            // trigger.
            ThreadManager.postMainDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (!isFinishing() && !isDestroyed()) {
                                if (AppUtils.isOverOneDay(AppPreferences.getInstance().getLong("install_time", 0))
                                        && AppPreferences.getInstance().getBoolean("install_app_over_day_frist_open", true)) {
                                    RatingDialogUtils.showRatingIfNeeded(DocChildrenActivity.this,
                                            RatingDialogUtils.RatingTrigger.INSTALL_TIME_IS_MORE_THAN_24_HOURS,
                                            DocChildrenActivity.this);
                                } else if (AppPreferences.getInstance().getBoolean("is_previewd", false)
                                        || AppPreferences.getInstance().getBoolean("is_shared", false)) {
                                    RatingDialogUtils.showRatingIfNeeded(
                                            DocChildrenActivity.this,
                                            RatingDialogUtils.RatingTrigger.SHOW_NOTIFY_MORE_THAN_2_TIMES,
                                            DocChildrenActivity.this);
                                }
                            }
                        }
                    },
                    1200);
        }
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            // Both extras are optional: doc stays null and showRating false when they are missing.
            doc = intent.getParcelableExtra("doc");
            showRating = intent.getBooleanExtra("show_rating", false);
        }
    }

    @butterknife.OnClick(R.id.main_word)
    void clickWord() {
        // When both permissions are already granted the picker opens at once. Otherwise a request
        // is made, and the picker opens from onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, PERMISSIONS[0]) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, PERMISSIONS[1]) == PackageManager.PERMISSION_GRANTED) {
            pickDocument();
        }else{
            ActivityCompat.requestPermissions(this, PERMISSIONS, 10087);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the request made in clickWord is handled. An empty grant array, which an
        // interrupted request returns, is ignored, and a single denial returns before the picker
        // opens.
        if (requestCode == 10087 && grantResults.length > 0) {
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
            }
            pickDocument();
        }
    }

    private void pickDocument() {
        // Any MIME type is accepted, and CATEGORY_OPENABLE limits the choices to items that can be
        // opened as streams. The result comes back to onActivityResult with code 10086.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(intent, 10086);
    }

    /**
     * Renames the in-memory Doc and the title only; an empty name or a null Doc is ignored. Unlike
     * the rename dialog, this writes nothing to the database.
     */
    public void setDocName(String name) {
        if (TextUtils.isEmpty(name) || doc == null) {
            return;
        }
        doc.setFolderName(name);
        setTitle(name);
    }

    @butterknife.OnClick(R.id.doc_children_camera)
    void clickCamera() {
        Analytics.getInstance().logEvent("doc_camera_click");
        Intent intent = new Intent(this, CameraActivity.class);
        intent.putExtra("orgin_from_main", false);
        intent.putExtra("doc", doc);
        // The 512 branch in onActivityResult is empty, so nothing is refreshed here when the
        // camera returns.
        startActivityForResult(intent, 512);
    }

    /**
     * The mask also toggles the panel, so tapping outside the buttons closes it.
     */
    @butterknife.OnClick({R.id.doc_children_import, R.id.v_mask})
    void clickImport() {
        if (importExpanded) {
            hideImportViews();
        } else {
            showImportViews();
        }
        // The flag flips after the views change, so the branch above reads the state from before
        // this tap.
        importExpanded = !importExpanded;
    }

    private void hideImportViews() {
        for (View mView : maskViews) {
            mView.setVisibility(View.GONE);
        }
        mIvImport.setImageResource(R.drawable.icon_import);
    }

    private void showImportViews() {
        for (View mView : maskViews) {
            mView.setVisibility(View.VISIBLE);
        }
        mIvImport.setImageResource(R.drawable.icon_cancel_import);
    }

    @butterknife.OnClick(R.id.main_album)
    void clickAlbum() {
        Analytics.getInstance().logEvent("doc_local_click");
        Intent intent = new Intent(this, AlbumSelectActivity.class);
        intent.putExtra("orgin_from_main", false);
        intent.putExtra("doc", doc);
        // Started without a request code, so album selection returns no result to this activity.
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Back first leaves select mode, then closes the import panel, and only then leaves the
        // screen.
        if (docsFragment != null && docsFragment.isSelectMode()) {
            docsFragment.setSelectMode(false);
        } else if (importExpanded) {
            clickImport();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Each callback source that can reach this activity is detached before super.onDestroy:
        // the fragment listener, queued keyboard messages and a pending import task.
        if (docsFragment != null) {
            docsFragment.removeListener(this);
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (importRunnable != null) {
            ThreadManager.cancel(importRunnable);
        }
        hideLoading();
        super.onDestroy();
    }

    @Override
    public void onSelectModeChanged(boolean select) {
        // The camera and import buttons are hidden in select mode, so only the selection actions
        // remain.
        mCameraView.setVisibility(select ? View.GONE : View.VISIBLE);
        mIvImport.setVisibility(select ? View.GONE : View.VISIBLE);
        refreshToolbar();
    }

    @Override
    public void onDocsChanged(List<Doc> docs) {
        clearTitleActions();
        // With a null or empty list the title actions are only cleared; otherwise the toolbar is
        // rebuilt for the current mode.
        if (docs == null || docs.isEmpty()) {
            clearTitleActions();
        } else {
            refreshToolbar();
        }
    }

    private void showRenameDialog() {
        final EditDialog dialog = new EditDialog(this);
        // Auto-dismiss is off so that an empty or invalid name keeps the dialog open. onPositive
        // dismisses it only after a successful save.
        dialog.setAutoDismiss(false);
        dialog.setText(doc == null ? "" : doc.folderName);
        dialog.setPositiveTextRes(R.string.save);
        dialog.setListener(
                new LeDialog.DialogListener() {
                    @Override
                    public void onNegative() {
                        dialog.dismiss();
                    }

                    @Override
                    public void onPositive(String str) {
                        if (TextUtils.isEmpty(str)) {
                            ToastUtil.showLong(DocChildrenActivity.this, R.string.doc_name_empty);
                            return;
                        }
                        Logger.debug(tag, "change folder name:" + str);
                        if (!FileUtils.isValidFileName(str)) {
                            ToastUtil.show(DocChildrenActivity.this,R.string.not_available_filename);
                        } else {
                            // The new name goes to this Doc and to every child Doc from the
                            // fragment, and the children are then written in one transaction.
                            // Inside the loop, the loop variable hides the doc field, so the loop
                            // changes only the children.
                            doc.setFolderName(str);
                            List<Doc> childDocs = docsFragment.getChildDocs();
                            for (Doc doc: childDocs) {
                                doc.folderName = str;
                            }
                            // A failed update is only logged; the in-memory names and the title
                            // still change, and the dialog still closes.
                            try {
                                LeApplication.getInstance().getDatabase().getDocDao().updateInTx(childDocs);
                            } catch (DaoException e) {
                                Logger.error(tag, "db do not contains this data", e);
                            } catch (Exception e) {
                                Logger.error(tag, e);
                            }
                            getTitleBar().setTitle(str);
                            dialog.dismiss();
                            Analytics.getInstance().logEvent("doc_name_sure");
                        }
                    }
                });
        // On dismiss, message 1 is sent with a 50 ms delay, so that UiHandler hides the keyboard.
        dialog.setOnDismissListener(dialogInterface -> onRenameDialogDismissed(dialog, dialogInterface));
        dialog.show();
    }

    private void onRenameDialogDismissed(EditDialog dialog, DialogInterface dialogInterface) {
        Logger.debug(tag, "showing:" + dialog.isShowing());
        Logger.debug(tag, "onDismiss");
        if (handler != null) {
            handler.sendEmptyMessageDelayed(1, 50);
        }
    }

    private void refreshToolbar() {
        // Picks the title bar layout from the fragment's select mode.
        if (docsFragment != null && docsFragment.isSelectMode()) {
            setupEditToolbar();
        } else {
            setupNormalToolbar();
        }
    }

    private void setupNormalToolbar() {
        setupBackButton();
        setTitle(doc == null ? "" : doc.getFolderName());
        setTitleFontSize(20);
        setupTitleEdit();
        clearTitleActions();
        addTitleButton(R.drawable.abc_ic_pdf, this::onPdfPreviewClick);
        addTitleButton(R.drawable.abc_ic_share, this::onShareClick);
        addTitleButton(R.drawable.abc_ic_edit2, this::onEditClick);
        // Re-enables the title that setupEditToolbar disabled, so taps reach onTitleClick again.
        getTitleBar().getTitleView().setEnabled(true);
    }

    private void onPdfPreviewClick(View view) {
        docsFragment.createPdf();
        Analytics.getInstance().logEvent("doc_pdf_preview");
    }

    private void onShareClick(View view) {
        docsFragment.shareDocs();
    }

    private void onEditClick(View view) {
        if (docsFragment != null) {
            Analytics.getInstance().logEvent("doc_edit_click");
            docsFragment.setSelectMode(true);
        }
    }

    private void setupTitleEdit() {
        TextView titleView = getTitleBar().getTitleView();
        Drawable start = getResources().getDrawable(R.drawable.abc_ic_write);
        // setCompoundDrawables draws nothing without explicit bounds, so the bounds are set to the
        // drawable's minimum size.
        start.setBounds(0, 0, start.getMinimumWidth(), start.getMinimumHeight());
        titleView.setCompoundDrawables(null, null, start, null);
        titleView.setOnClickListener(this::onTitleClick);
    }

    private void onTitleClick(View view) {
        // A second guard against renaming during selection, alongside the disabled title view.
        if (docsFragment.isSelectMode()) {
            return;
        }
        Logger.debug(tag, "click title,change title");
        showRenameDialog();
        Analytics.getInstance().logEvent("doc_name_click");
    }

    private void setupEditToolbar() {
        // Disabling the title and removing its pencil icon stop rename taps while selecting.
        getTitleBar().getTitleView().setEnabled(false);
        setupBackButton();
        setTitle(R.string.doc_edit);
        getTitleBar().getTitleView().setCompoundDrawables(null, null, null, null);
        clearTitleActions();
        addTitleButton(R.drawable.abc_ic_multiselect, this::onMultiSelectClick);
    }

    private void onMultiSelectClick(View view) {
        if (docsFragment != null) {
            docsFragment.selectAll();
        }
    }

    private void setupBackButton() {
        addTitleAction(R.drawable.abc_ic_back, this::onBackButtonClick);
    }

    /**
     * Follows the same first step as onBackPressed for select mode but has no import-panel step.
     * Each path logs its own event.
     */
    private void onBackButtonClick(View view) {
        if (docsFragment != null && docsFragment.isSelectMode()) {
            docsFragment.setSelectMode(false);
            Analytics.getInstance().logEvent("doc_edit_back");
        } else {
            Analytics.getInstance().logEvent("doc_page_back");
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {

            case 20:
                // An OK result carrying pre_delete_doc set to true closes this screen as well.
                if (resultCode == RESULT_OK && data.getBooleanExtra("pre_delete_doc", false)) {
                    finish();
                }
                break;

            case 512:
                break;

            case 10086:
                // A cancelled pick gives null data, so no loading dialog or import is started.
                if (data != null) {
                    showLoading();
                    // The picked document is imported off the main thread; the result is handled on the main thread
                    if (importRunnable == null) importRunnable = new Runnable() {
                        @Override
                        public void run() {
                            // Receives the picked intent, the content container and this Doc, and
                            // reports the imported Docs through a Kotlin Function1. The callback
                            // reposts its work to the main thread before touching views.
                            WordImporter.INSTANCE.importFile(
                                    DocChildrenActivity.this,
                                    data,
                                    docChildrenContent,
                                    doc,
                                    new kotlin.jvm.functions.Function1<List<Doc>, kotlin.Unit>() {
                                        @Override
                                        public kotlin.Unit invoke(final List<Doc> docs) {
                                            ThreadManager.postMain(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // A non-empty list counts as success: the fragment
                                                    // reloads and clickImport toggles the panel, which
                                                    // closes it if it is still open.
                                                    if (docs != null && docs.size() > 0) {
                                                        if (docsFragment != null) {
                                                            docsFragment.refreshData();
                                                        }
                                                        ToastUtil.show(DocChildrenActivity.this, getString(R.string.toast_import_doc_success));
                                                        clickImport();
                                                    } else {
                                                        ToastUtil.show(DocChildrenActivity.this, getString(R.string.toast_import_doc_failed));
                                                    }
                                                    // Cleared before the loading dialog hides, so that
                                                    // onDestroy has nothing left to cancel and the next
                                                    // pick builds a new task.
                                                    importRunnable = null;
                                                    hideLoading();
                                                }
                                            });
                                            return null;
                                        }
                                    });
                        }
                    };
                    ThreadManager.postAsync(importRunnable);
                }
                break;
            default:
                break;

        }


    }

    @Override
    public void onDismiss() {
        // Called when the feedback dialog closes; it only hides the keyboard 50 ms later.
        ThreadManager.postMainDelayed(new Runnable() {
            @Override
            public void run() {
                hideKeyboard();
            }
        }, 50);
    }

    private void showLoading() {
        // Created on first use and reused for later imports.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.show();
    }

    private void hideLoading() {
        // hideLoading is also called from onDestroy; if no import ever ran, the dialog was never
        // created and there is nothing to cancel.
        if (loadingDialog != null) {
            loadingDialog.cancelIfSafe();
        }
    }

    /**
     * Static with a weak reference, so delayed messages do not keep a finished activity in memory.
     * Messages for a collected, destroyed or finishing activity are dropped.
     */
    private static class UiHandler extends Handler {

        private final WeakReference<DocChildrenActivity> activityRef;

        private UiHandler(DocChildrenActivity docActivity) {
            activityRef = new WeakReference<>(docActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            DocChildrenActivity activity = activityRef.get();
            if (activity == null || activity.isDestroyedOrFinishing()) {
                return;
            }
            switch (msg.what) {
                // Sent shortly after the rename dialog is dismissed
                case 1:
                    activity.hideKeyboard();
                    break;
            }
        }
    }
}
