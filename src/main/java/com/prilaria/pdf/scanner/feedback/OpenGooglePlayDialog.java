/*
 * Offers to open the app's store page in a Dialog sized like the other rating dialogs. build
 * inflates the layout and wires the cancel and rate buttons. show logs an event only when the
 * dialog becomes visible. onClick either closes the dialog or opens the store and then closes it.
 */
package com.prilaria.pdf.scanner.feedback;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.prilaria.pdf.scanner.R;
import com.prilaria.pdf.scanner.analytics.Analytics;
import com.prilaria.pdf.scanner.util.AppUtils;
import com.prilaria.pdf.scanner.util.DensityUtil;

public class OpenGooglePlayDialog implements View.OnClickListener{
    
    private Dialog dialog;
    private Context context;
    private TextView rateView;

    public OpenGooglePlayDialog(Context context) {
        this.context = context;
    }

    public OpenGooglePlayDialog build(){
        @SuppressLint("InflateParams") View view = LayoutInflater.from(context).inflate(R.layout.open_googleplay_dialog,null,false);
        View layout = view.findViewById(R.id.ll_content);
        ViewGroup.LayoutParams params = layout.getLayoutParams();
        // Height is 158/270 of the width, and the width is the screen width less 80dp, matching
        // the other rating dialogs.
        params.height = (DensityUtil.getScreenWidth(context) - AppUtils.dpToPx(context,80)) * 158 / 270;
        // The rate button uses the tv_feedback id, which onClick matches below.
        rateView = view.findViewById(R.id.tv_feedback);
        rateView.setOnClickListener(this);
        view.findViewById(R.id.googleplay_cancel).setOnClickListener(this);
        dialog = new Dialog(context, R.style.CongratulationDialogStyle);
        dialog.setContentView(view);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();

        lp.width = DensityUtil.getScreenWidth(context) - AppUtils.dpToPx(context,80);
        dialog.getWindow().setAttributes(lp);
        return this;
    }

    public void show() {
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();

            Analytics.getInstance().logEvent("guide_5star_show");
        }
    }

    /**
     * Unlike FeedbackDialog, this fires no callback, so closing it notifies no one.
     */
    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.googleplay_cancel:
                dismiss();

                Analytics.getInstance().logEvent("guide_5star_cancel");
                break;
            case R.id.tv_feedback:
                    // The store link is built from the running package name, so it always points
                    // at the installed application's own page.
                    AppUtils.openUrl(this.context,"https://play.google.com/store/apps/details?id=" + context.getPackageName(),true);
                    dismiss();
                break;
        }
    }
}
