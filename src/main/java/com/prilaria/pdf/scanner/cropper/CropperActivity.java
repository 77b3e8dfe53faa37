/*
 * Hosts a CropperFragment for a Doc passed in the launching Intent, and forwards the title-bar
 * Next action and the crop menu item to it. onCreate reads the Intent first and finishes at once
 * when the doc or its originPath is missing. The fragment is created and given the doc,
 * single_mode and from_main arguments only when none is already attached. Back presses ask whether
 * to save: Cancel deletes the original image file and closes the screen, while Save asks the
 * fragment to retry the crop.
 */
package com.prilaria.pdf.scanner.cropper;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.prilaria.pdf.scanner.R;
import com.prilaria.pdf.scanner.analytics.Analytics;
import com.prilaria.pdf.scanner.analytics.AnalyticsEvent;
import com.prilaria.pdf.scanner.base.BaseActivity;
import com.prilaria.pdf.scanner.comom.Doc;
import com.prilaria.pdf.scanner.util.DensityUtil;
import com.prilaria.pdf.scanner.util.FileUtils;
import com.prilaria.pdf.scanner.view.LeDialog;

/**
 * Crop image.
 */
public class CropperActivity extends BaseActivity {

    /**
     * Assigned in onCreate; onRestart, handleBack and the dialog's save action call it without a
     * null check.
     */
    private CropperFragment fragment;

    private Doc doc;

    private boolean singleMode;

    private boolean fromMain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cropper);
        setTitle(R.string.crop);

        readIntent();
        // Without a source image path there is nothing to crop. The return skips title bar and
        // fragment setup after finish.
        if (doc == null || TextUtils.isEmpty(doc.originPath)) {
            finish();
            return;
        }
        initTitleBar();
        // After recreation the framework restores an attached fragment into filter_content, so
        // looking it up first avoids adding a second copy.
        fragment = (CropperFragment) getSupportFragmentManager().findFragmentById(R.id.filter_content);
        if (fragment == null) {
            fragment = new CropperFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("doc", doc);
            bundle.putBoolean("single_mode", singleMode);
            bundle.putBoolean("from_main", fromMain);
            fragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().add(R.id.filter_content, fragment).commit();
        }
    }

    private void initTitleBar() {
        getTitleBar().setBackButton(R.drawable.abc_ic_back, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.getInstance().logEvent("cemera_single_cropback");
                handleBack();
            }
        });
        TextView view = new TextView(this);
        view.setText(R.string.next);
        view.setClickable(true);
        // The first state set matches the pressed state and the {0} set is the fallback for every
        // other state. The text is color_next_press while pressed and color_next otherwise.
        view.setTextColor(new ColorStateList(new int[][]{new int[]{android.R.attr.state_pressed}, new int[]{0}},
                new int[]{getResources().getColor(R.color.color_next_press), getResources().getColor(R.color.color_next)}));
        view.setTextSize(20);
        // Converts 14dp of right padding to pixels for the current screen density.
        view.setPadding(0, 0, DensityUtil.dpToPx(14.0F), 0);
        addTitleView(view, v -> onNextClicked(v));
    }

    /**
     * Does nothing without a fragment. The validity flag is logged as 1 or 0 and read after
     * reCropDoc has run.
     */
    private void onNextClicked(View v) {
        if (fragment != null) {
            fragment.reCropDoc(doc);
            Analytics.getInstance().logEvent("cemera_single_cropnext", new AnalyticsEvent("cemera_single_cropnext",
                    fragment.isCropAreaValid()? 1 : 0));
        }
    }

    /**
     * If the extras are missing, single mode defaults to on and from_main to off. doc may come
     * back null, which onCreate checks.
     */
    private void readIntent() {
        Intent intent = getIntent();
        singleMode = intent.getBooleanExtra("single_mode", true);
        fromMain = intent.getBooleanExtra("from_main", false);
        doc = intent.getParcelableExtra("doc");
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Clearing first keeps repeated menu preparation from stacking duplicate crop items.
        menu.clear();
        menu.add(Menu.FIRST, R.id.menu_corp_ok, 1, getString(R.string.crop)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The braced block ends before break, so home only calls handleBack. Both cases then
            // reach the superclass call.
            case android.R.id.home: {
                handleBack();
            }
            break;
            case R.id.menu_corp_ok:
                if (fragment != null) {
                    fragment.reCropDoc(doc);
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Asks the fragment to restore its backup each time the activity restarts after being
        // stopped.
        fragment.restoreBackup();
    }

    private void handleBack() {
        if (fragment.isCropping) {
            //ignore back press if it's cropping.
            return;
        }
        // Past onCreate's check doc is set, so any back press made while not cropping shows the
        // dialog.
        if (doc != null) {
            showSaveDialog();
        }
    }

    public void showSaveDialog() {
        LeDialog dialog = new LeDialog(this);
        dialog.setPositiveTextRes(R.string.save);
        dialog.setNegativeTextRes(R.string.cancel);
        dialog.setTextRes(R.string.un_save_file);
        dialog.setListener(new LeDialog.DialogListener() {
            @Override
            public void onNegative() {
                // Cancel deletes the original image, then closes the screen.
                discardDoc();
                finish();
            }

            @Override
            public void onPositive(String text) {
                // Save leaves the screen open and hands control to the fragment's retryCrop.
                fragment.retryCrop();
            }
        });
        dialog.show();
    }

    private void discardDoc() {
        // Only the file at originPath is deleted here; cropPath and tempPath are not touched.
        FileUtils.deleteFile(doc.originPath);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Consumed, so the default handling does not finish the screen past the prompt.
                handleBack();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
