/*
 * Settings screen whose switches write straight to AppPreferences: the notification switch under
 * notification_bar, which also shows or cancels the persistent notification, and the smart crop
 * switch under open_smart_crop. The page size row opens SizeDialog and shows the chosen entry's
 * name. The label starts from PdfManager.loadPageSize when the screen opens.
 */
package com.prilaria.pdf.scanner.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.prilaria.pdf.scanner.LeApplication;
import com.prilaria.pdf.scanner.R;
import com.prilaria.pdf.scanner.base.BaseActivity;
import com.prilaria.pdf.scanner.pdf.PdfManager;
import com.prilaria.pdf.scanner.prefs.AppPreferences;
import com.prilaria.pdf.scanner.view.SizeDialog;

/**
 * Shortcut notification switch, smart crop switch, PDF page size and the About entry.
 */
public class SettingsActivity extends BaseActivity {

    private TextView pageSizeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        addTitleAction(R.drawable.abc_ic_back, this::onBackClicked);

        setTitle(getResources().getString(R.string.settings));
        setTitleFontSize(26);
        setTitleTextBold(true);

        Switch notificationSwitch = findViewById(R.id.sw_notification);
        // With no stored value the switch starts unchecked.
        notificationSwitch.setChecked(AppPreferences.getInstance().getBoolean("notification_bar", false));
        // The listener is set after setChecked, so restoring the stored state does not fire it and
        // repost or cancel the notification.
        notificationSwitch.setOnCheckedChangeListener((button, checked) -> onNotificationChanged(checked));

        // CropperFragment reads the same key with the same default.
        Switch smartCropSwitch = findViewById(R.id.sw_smart_crop);
        // With no stored value smart crop starts switched on.
        smartCropSwitch.setChecked(AppPreferences.getInstance().getBoolean("open_smart_crop", true));
        smartCropSwitch.setOnCheckedChangeListener((button, checked) -> AppPreferences.getInstance().putBoolean("open_smart_crop", checked));

        pageSizeView = findViewById(R.id.tv_page_size);
        pageSizeView.setText(PdfManager.loadPageSize().name);
        findViewById(R.id.ll_page_size).setOnClickListener(this::onPageSizeClicked);

        findViewById(R.id.tv_about).setOnClickListener(view -> startActivity(new Intent(this, AboutActivity.class)));
    }

    private void onNotificationChanged(boolean checked) {
        AppPreferences.getInstance().putBoolean("notification_bar", checked);
        if (checked) {
            LeApplication.getInstance().showConstantNotification();
        } else {
            LeApplication.getInstance().cancelConstantNotification();
        }
    }

    private void onPageSizeClicked(View view) {
        SizeDialog dialog = new SizeDialog(this);
        // The dialog reports an index into PdfManager.pageSizes, and the label shows that entry's
        // name.
        dialog.setPageSizeListener(index -> pageSizeView.setText(PdfManager.pageSizes[index].name));
        dialog.show();
    }

    private void onBackClicked(View view) {
        finish();
    }
}
