/*
 * Lets the user pick images from device albums and save them, either as a new document when opened
 * from the main screen or into the Doc passed in the intent. onCreate builds the AlbumFragment and
 * its AlbumPresenter right away if read access is granted, and otherwise after the permission
 * result. Spinner entries from setTitles switch the fragment's album. The OK item hands the
 * selected images, doc and crop flag to the presenter while a loading dialog shows, and onStop
 * hides that dialog.
 */
package com.prilaria.pdf.scanner.ui;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.CheckBox;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;

import com.prilaria.pdf.scanner.R;
import com.prilaria.pdf.scanner.analytics.Analytics;
import com.prilaria.pdf.scanner.analytics.AnalyticsEvent;
import com.prilaria.pdf.scanner.album.AlbumFragment;
import com.prilaria.pdf.scanner.album.AlbumItem;
import com.prilaria.pdf.scanner.album.AlbumPresenter;
import com.prilaria.pdf.scanner.base.BaseActivity;
import com.prilaria.pdf.scanner.comom.Doc;
import com.prilaria.pdf.scanner.util.ToastUtil;
import com.prilaria.pdf.scanner.view.LoadingDialog;
import com.prilaria.pdf.scanner.view.TopBar;

import java.util.List;

/**
 * This class contain an AlbumPresenter and an AlbumFragment
 */
public class AlbumSelectActivity extends BaseActivity implements View.OnClickListener, TopBar.OnMenuItemClickListener {

    /**
     * Null until setupAlbumFragment runs, so saveSelection only works once the permission path has
     * set it up.
     */
    private AlbumPresenter albumPicker;
    /**
     * Filled by setTitles. onItemSelected indexes into it, so it must be set before spinner
     * selections arrive.
     */
    private String[] titles;
    private AlbumFragment albumFragment;
    @BindView(R.id.album_select_crop)
    CheckBox checkBox;
    @BindView(R.id.titlebar)
    TopBar topBar;

    /**
     * Id returned by addIconMenuItem, which onClick uses to recognise the OK item.
     */
    private int okMenuId;

    /**
     * Flipped on every check change instead of read from the checkbox, so it matches the box only
     * because both start unchecked.
     */
    private boolean cropSelected = false;
    /**
     * Stays null when the screen was opened from main, and saveImages then receives null.
     */
    private Doc doc;

    private LoadingDialog loadingDialog;
    private boolean fromMain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_select);
        ButterKnife.bind(this);
        // The same "orgin_from_main" key is forwarded into the fragment arguments in
        // setupAlbumFragment.
        fromMain = getIntent().getBooleanExtra("orgin_from_main", false);
        if (!fromMain) {
            doc = getIntent().getParcelableExtra("doc");
        }

        int readPermission = android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (readPermission == PackageManager.PERMISSION_GRANTED) {
            setupAlbumFragment();
        } else {

            // Request code 1 is matched in onRequestPermissionsResult. Both read and write access
            // are asked for, and both must be granted.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }

        topBar.setBackButton(R.drawable.abc_ic_cancel, this);
        okMenuId = topBar.addIconMenuItem(R.drawable.selector_ic_ok, this);
        topBar.setOnMenuItemClickListener(this);
        Analytics.getInstance().logEvent("photo_page_show");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == okMenuId) {
            saveSelection();
        } else if (v.getId() == R.id.iv_back) {
            Analytics.getInstance().logEvent("photo_page_close");
            finish();
        }
    }

    @Override
    public void onItemSelected(int index) {
        topBar.setTitle(titles[index]);
        albumFragment.selectAlbum(index);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            // Any denied entry, including write access, shows a toast and closes the screen. An
            // empty grantResults array passes this loop and the fragment is set up.
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    ToastUtil.show(this, R.string.permission_deny);
                    finish();
                    return;
                }
            }
            setupAlbumFragment();
        }
    }

    private void setupAlbumFragment() {
        // An existing fragment, such as one restored after recreation, is reused so a second one
        // is not added. The presenter is rebuilt around it every time.
        albumFragment = (AlbumFragment) getSupportFragmentManager().findFragmentById(R.id.album_content);
        if (albumFragment == null) {
            albumFragment = new AlbumFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("orgin_from_main", fromMain);
            albumFragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().add(R.id.album_content, albumFragment).commit();
        }
        albumPicker = new AlbumPresenter(albumFragment);
    }


    public void setTitles(String[] titles) {
        // The array must hold at least one title, and the first becomes the initial title.
        topBar.setTitle(titles[0]);
        topBar.setSpinner(titles);
        this.titles = titles;
    }

    @OnCheckedChanged(R.id.album_select_crop)
    void cropSelect() {
        cropSelected = !cropSelected;
    }


    @Override
    protected void onStop() {
        super.onStop();
        hideLoading();
    }

    private void saveSelection() {
        List<AlbumItem> selected = albumPicker.getSelectedImages();
        // An empty selection logs a count of 0 and shows a toast without starting the loading
        // dialog.
        if (selected == null || selected.size() == 0) {
            Analytics.getInstance().logEvent("photo_page_sure",
                    new AnalyticsEvent("photo_page_sure", 0));
            ToastUtil.show(this, R.string.no_img_selected);
        } else {
            Analytics.getInstance().logEvent("photo_page_sure",
                    new AnalyticsEvent("photo_page_sure", selected.size()));
            showLoading();
            // The loading dialog stays up until onStop hides it, typically when the next screen
            // covers this one.
            albumPicker.saveImages(selected, doc, cropSelected);
        }
    }

    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.show();
    }

    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.cancelIfSafe();
        }
    }
}
