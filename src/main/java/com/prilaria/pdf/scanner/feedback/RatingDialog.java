/*
 * Runs the first step of the rating flow: a Dialog with a five-star CustomRatingBar and cancel,
 * next and rate buttons. On rate, fewer than five stars lead to FeedbackDialog and five lead to
 * OpenGooglePlayDialog. It then records that the user has rated and closes itself, and any close
 * logs the final star count. The dismiss callback is only passed on to FeedbackDialog.
 */
package com.prilaria.pdf.scanner.feedback;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.prilaria.pdf.scanner.R;
import com.prilaria.pdf.scanner.analytics.Analytics;
import com.prilaria.pdf.scanner.analytics.AnalyticsEvent;
import com.prilaria.pdf.scanner.prefs.AppPreferences;
import com.prilaria.pdf.scanner.util.AppUtils;
import com.prilaria.pdf.scanner.util.DensityUtil;
import com.prilaria.pdf.scanner.util.RatingDialogUtils;

public class RatingDialog implements View.OnClickListener {

    private Dialog dialog;
    private Context context;
    private TextView nextView;
    private TextView rateUsView;
    private CustomRatingBar ratingBar;
    private RatingDialogUtils.RatingDismissListener dismissCallback;

    public RatingDialog(Context context, RatingDialogUtils.RatingDismissListener dismissCallback) {
        this.context = context;
        this.dismissCallback = dismissCallback;
    }

    public RatingDialog build(){
        @SuppressLint("InflateParams") View view = LayoutInflater.from(context).inflate(R.layout.rating_dialog,null,false);
        ratingBar = view.findViewById(R.id.ratingbar);

        // Forces five stars regardless of the layout attribute and rebuilds the boxes, which the
        // five-star test in onClick relies on.
        ratingBar.setCountNum(5);
        View ratingLayout = view.findViewById(R.id.rl_rating);
        ViewGroup.LayoutParams params = ratingLayout.getLayoutParams();
        params.height = (DensityUtil.getScreenWidth(context) - AppUtils.dpToPx(context,80)) * 158 / 270;
        view.findViewById(R.id.rating_cancel).setOnClickListener(this);
        nextView = view.findViewById(R.id.tv_next);
        rateUsView = view.findViewById(R.id.tv_rateus);
        nextView.setOnClickListener(this);
        rateUsView.setOnClickListener(this);
        dialog = new Dialog(context, R.style.CongratulationDialogStyle);
        dialog.setContentView(view);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();

        lp.width = DensityUtil.getScreenWidth(context) - AppUtils.dpToPx(context,80);
        dialog.getWindow().setAttributes(lp);
        // Fires on every close, whether from cancel, next or a completed rating, so the logged
        // count is whatever is selected at that moment.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Analytics.getInstance().logEvent("guide_close", new AnalyticsEvent("rate_close", ratingBar.getCountSelected()));
            }
        });
        return this;
    }

    public void show() {
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();

            Analytics.getInstance().logEvent("guide_show");
        }
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rating_cancel:
            // Cancel and next both just close the dialog; neither logs a rating nor sets the
            // preference.
            case R.id.tv_next:
                dismiss();
                break;
            case R.id.tv_rateus:
                // Zero means no star was tapped. The toast asks for a rating and the dialog stays
                // open.
                if (ratingBar.getCountSelected() == 0) {
                    Toast.makeText(context, R.string.rate_us_above, Toast.LENGTH_SHORT).show();
                } else {
                    if (ratingBar.getCountSelected() < 5) {
                        // The follow-up dialog is shown before this one is dismissed. The dismiss
                        // listener then logs guide_close with the same count that guide_rate
                        // records.
                        new FeedbackDialog(context, dismissCallback).build().show();
                    } else {
                        new OpenGooglePlayDialog(context).build().show();
                    }
                    Analytics.getInstance().logEvent("guide_rate", new AnalyticsEvent("rate_star", ratingBar.getCountSelected()));
                    // Stored under rating_us only after a non-zero rating has been submitted.
                    AppPreferences.getInstance().putBoolean("rating_us", true);
                    dismiss();
                }
                break;
        }
    }
}
