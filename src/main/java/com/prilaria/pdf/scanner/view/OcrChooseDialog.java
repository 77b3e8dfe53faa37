/*
 * Offers a choice of OCR route in a dialog whose views are set up in onCreate. The Tencent row and
 * the ad row each notify the listener, if there is one, and then dismiss the dialog. The Google
 * row only shows a "not enough usage" toast and leaves the dialog open.
 */
package com.prilaria.pdf.scanner.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilaria.pdf.scanner.R;
import com.prilaria.pdf.scanner.util.DensityUtil;
import com.prilaria.pdf.scanner.util.ToastUtil;

public class OcrChooseDialog extends Dialog implements View.OnClickListener {
    private TextView tencentView;
    private LinearLayout googleView;
    private RelativeLayout adView;
    private Context context;
    private Boolean showAd;
    private OcrChooseListener listener;
    private TextView timesView;

    /**
     * The listener may be null; each callback site checks it before use.
     */
    public OcrChooseDialog(Context context, boolean showAd, OcrChooseListener listener) {
        super(context, R.style.LeDialog);
        this.context = context;
        this.showAd = showAd;
        this.listener = listener;
    }
    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.dialog_ocr_choose);
        View dialogRoot = findViewById(R.id.ll_dialog);
        // Full screen width minus 15dp per side. For example, if dpToPx(15) is 45 px, a 1080 px
        // screen gives 990 px.
        dialogRoot.getLayoutParams().width = DensityUtil.getScreenWidth(context) - DensityUtil.dpToPx(15) * 2;

        tencentView = findViewById(R.id.tv_ocr_tencent);
        googleView = findViewById(R.id.ll_ocr_google);
        adView = findViewById(R.id.rl_ocr_ad);
        timesView = findViewById(R.id.tv_ocr_times);
        // The count shown is always 1.
        timesView.setText(String.valueOf(1));
        if (showAd) {
            adView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the ad row's space in the layout, so the dialog's
            // height does not depend on showAd.
            adView.setVisibility(View.INVISIBLE);
        }
        tencentView.setOnClickListener(this);
        googleView.setOnClickListener(this);
        adView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The listener runs before dismiss, so it is called while the dialog is still showing.
        switch (v.getId()) {
            case R.id.tv_ocr_tencent:
                if (listener != null) {
                    listener.onTencentSelected();
                }
                dismiss();
                break;
            case R.id.ll_ocr_google:
                // The dialog stays open here so the user can pick another option.
                ToastUtil.show(getContext(), R.string.not_enough_ocr_usage);
                break;
            case R.id.rl_ocr_ad:
                if (listener != null) {
                    listener.onAdClicked();
                }
                dismiss();
                break;
        }
    }

    public interface OcrChooseListener {
        void onTencentSelected();
        void onDismissed();
        void onAdClicked();
    };

}
