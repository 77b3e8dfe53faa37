/*
 * Turns a list of image paths into a PDF and lets the user share it at one of three quality
 * levels. share shows a cancellable loading dialog and asks PdfCompressor for the quality options.
 * When they arrive, the dialog opens with PDF and the first option already chosen. The format and
 * quality rows act like radio groups: only their click handlers change the checkboxes, which
 * cannot be clicked themselves. Pressing the share button closes the dialog and then either queues
 * the chosen request with PdfManager or shares its paths directly. On dismiss, the listener is
 * told whether the share button was pressed.
 */
package com.prilaria.pdf.scanner.docs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilaria.pdf.scanner.LeApplication;
import com.prilaria.pdf.scanner.R;
import com.prilaria.pdf.scanner.analytics.Analytics;
import com.prilaria.pdf.scanner.analytics.AnalyticsEvent;
import com.prilaria.pdf.scanner.prefs.AppPreferences;
import com.prilaria.pdf.scanner.pdf.PdfCallbacks;
import com.prilaria.pdf.scanner.pdf.PdfCompressor;
import com.prilaria.pdf.scanner.pdf.PdfManager;
import com.prilaria.pdf.scanner.pdf.PdfRequest;
import com.prilaria.pdf.scanner.util.ToastUtil;
import com.prilaria.pdf.scanner.view.LoadingDialog;

import java.io.File;
import java.util.List;

public class ShareDialog implements View.OnClickListener {

    private DismissListener listener;
    private Dialog dialog;
    private View view;
    private Context context;
    /**
     * The options arrive from compression in the order high, mid, low, and the mid and low rows
     * read indexes 1 and 2.
     */
    private List<PdfRequest> options;
    private PdfRequest selectedOption;
    /**
     * Set to false by each share call and to true only when the share button is pressed; passed to
     * DismissListener when the dialog closes.
     */
    private boolean shared;
    TextView pdfSizeText;
    TextView picSizeText;
    CheckBox pdfCheckBox;
    CheckBox picCheckBox;
    CheckBox highCheckBox;
    CheckBox midCheckBox;
    CheckBox lowCheckBox;
    LinearLayout highLayout;
    LinearLayout pdfLayout;
    private LoadingDialog loadingDialog;

    public ShareDialog(Context context, DismissListener listener) {
        this.context = context;
        this.listener = listener;
        this.view = LayoutInflater.from(context).inflate(R.layout.view_share, null, false);
        this.dialog = new Dialog(context, R.style.SettingDialogTheme);
        this.dialog.setContentView(this.view);
        this.dialog.setOnDismissListener(di -> ShareDialog.this.onDismiss(di));
        this.pdfSizeText = (TextView) this.view.findViewById(R.id.share_pdf_size);
        this.picSizeText = (TextView) this.view.findViewById(R.id.share_pic_size);
        this.pdfCheckBox = (CheckBox) this.view.findViewById(R.id.share_pdf_checkbox);
        this.picCheckBox = (CheckBox) this.view.findViewById(R.id.share_pic_checkbox);
        this.highCheckBox = (CheckBox) this.view.findViewById(R.id.share_high_checkbox);
        this.midCheckBox = (CheckBox) this.view.findViewById(R.id.share_mid_checkbox);
        this.lowCheckBox = (CheckBox) this.view.findViewById(R.id.share_low_checkbox);
        // The checkboxes ignore touches, so their state changes only through the row click
        // handlers below.
        this.pdfCheckBox.setClickable(false);
        this.picCheckBox.setClickable(false);
        this.highCheckBox.setClickable(false);
        this.midCheckBox.setClickable(false);
        this.lowCheckBox.setClickable(false);
        this.highLayout = (LinearLayout) this.view.findViewById(R.id.share_high);
        this.pdfLayout = (LinearLayout) this.view.findViewById(R.id.share_pdf);
        this.pdfLayout.setOnClickListener(this);
        this.view.findViewById(R.id.share_pic).setOnClickListener(this);
        this.highLayout.setOnClickListener(this);
        this.view.findViewById(R.id.share_mid).setOnClickListener(this);
        this.view.findViewById(R.id.share_low).setOnClickListener(this);
        this.view.findViewById(R.id.share_complete).setOnClickListener(this);
        this.loadingDialog = new LoadingDialog(context, true);
    }

    private void onDismiss(DialogInterface dialogInterface) {
        if (this.listener != null) {
            this.listener.dismiss(this.shared);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share_complete:
                // The flag is set before cancel, because cancelling the dialog fires onDismiss,
                // which reports this flag.
                this.shared = true;
                Analytics.getInstance().logEvent("doc_share_share", new AnalyticsEvent("doc_share_share", this.selectedOption.note));
                AppPreferences.getInstance().putBoolean("is_shared", true);
                this.dialog.cancel();
                // With PDF chosen, the request is queued, and cancelling the loading dialog clears
                // the PdfManager tasks. With images chosen, the request's paths are shared at once
                // and no loading dialog appears.
                if (this.pdfCheckBox.isChecked()) {
                    this.loadingDialog.showModeWithCancel(0, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            PdfManager.clearTasks();
                        }
                    });
                    PdfManager.enqueue(this.selectedOption);
                    return;
                }
                PdfManager.sharePdfs(this.context, this.selectedOption.paths);
                return;
            case R.id.share_high:
                // Clicking a row that is already checked does nothing. Otherwise the row's request
                // becomes the selected one and the other two rows are unchecked.
                if (!this.highCheckBox.isChecked()) {
                    this.selectedOption = this.options.get(0);
                    showSizes(this.options.get(0));
                    this.highCheckBox.setChecked(true);
                    this.midCheckBox.setChecked(false);
                    this.lowCheckBox.setChecked(false);
                    return;
                }
                return;
            case R.id.share_low:
                if (!this.lowCheckBox.isChecked()) {
                    this.selectedOption = this.options.get(2);
                    showSizes(this.options.get(2));
                    this.highCheckBox.setChecked(false);
                    this.midCheckBox.setChecked(false);
                    this.lowCheckBox.setChecked(true);
                    return;
                }
                return;
            case R.id.share_mid:
                if (!this.midCheckBox.isChecked()) {
                    this.selectedOption = this.options.get(1);
                    showSizes(this.options.get(1));
                    this.highCheckBox.setChecked(false);
                    this.midCheckBox.setChecked(true);
                    this.lowCheckBox.setChecked(false);
                    return;
                }
                return;
            case R.id.share_pdf:
                // Clicking the unchecked format row checks it and unchecks the other; clicking the
                // checked one does nothing.
                if (!this.pdfCheckBox.isChecked()) {
                    this.pdfCheckBox.setChecked(true);
                    this.picCheckBox.setChecked(false);
                    return;
                }
                return;
            case R.id.share_pic:
                if (!this.picCheckBox.isChecked()) {
                    this.pdfCheckBox.setChecked(false);
                    this.picCheckBox.setChecked(true);
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * The click handler is reused to preset PDF and high quality. The selection is then set again
     * directly, so high quality is chosen even when its checkbox was still checked from an earlier
     * share and the click did nothing.
     */
    private void showOptions(List<PdfRequest> list) {
        this.options = list;
        onClick(this.pdfLayout);
        onClick(this.highLayout);
        this.selectedOption = list.get(0);
        showSizes(list.get(0));
    }

    /**
     * Both size texts show the label of the chosen request.
     */
    private void showSizes(PdfRequest request) {
        if (request != null) {
            this.pdfSizeText.setText(request.label);
            this.picSizeText.setText(request.label);
        }
    }

    public void share(List<String> list, String name) {
        this.shared = false;
        this.loadingDialog.showModeWithCancel(0, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                PdfCompressor.cancel();
            }
        });
        // Names longer than 30 characters are cut to their first 30 before .pdf is added, so a
        // 40-character name gives a 34-character file name.
        if (name.length() > 30) {
            name = name.substring(0, 30);
        }
        // onResult brings the quality options and opens the dialog. onComplete closes the loading
        // dialog and shares the file at path if it exists, or shows an error toast if creation
        // failed.
        PdfCompressor.compress(list, name + ".pdf", new PdfCallbacks.ResultCallback() {
            @Override
            public void onResult(List<PdfRequest> value) {
                ShareDialog.this.loadingDialog.cancelIfSafe();
                ShareDialog.this.showOptions(value);
                ShareDialog.this.dialog.show();
            }
        }, new PdfCallbacks.ProgressCallback() {
            @Override
            public void onComplete(boolean success, String path) {
                ShareDialog.this.loadingDialog.cancelIfSafe();
                if (success) {
                    File f = new File(path);
                    if (f.exists()) {
                        PdfManager.sharePdf(ShareDialog.this.context, path);
                        return;
                    }
                    return;
                }
                ToastUtil.show(LeApplication.getInstance(), R.string.pdf_create_error);
            }
        });
    }

    public interface DismissListener {
        void dismiss(boolean shared);
    }
}
