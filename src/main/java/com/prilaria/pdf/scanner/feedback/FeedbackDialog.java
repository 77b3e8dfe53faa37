/*
 * Shows a feedback form inside a Dialog. build inflates the layout, sizes it to the screen and
 * routes cancel and submit clicks to onClick. show and dismiss check the dialog's visibility
 * first, so each analytics event and the dismiss callback fire once per real transition. A submit
 * needs non-blank text, logs it and then closes the dialog.
 */
package com.prilaria.pdf.scanner.feedback;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.prilaria.pdf.scanner.R;
import com.prilaria.pdf.scanner.analytics.Analytics;
import com.prilaria.pdf.scanner.analytics.AnalyticsEvent;
import com.prilaria.pdf.scanner.util.AppUtils;
import com.prilaria.pdf.scanner.util.DensityUtil;
import com.prilaria.pdf.scanner.util.RatingDialogUtils;

/**
 * Feedback dialog opened after a rating below five stars. build must run before show, which does
 * nothing otherwise.
 */
public class FeedbackDialog implements View.OnClickListener {

    private Dialog dialog;
    private Context context;
    private TextView feedbackView;
    private EditText feedbackInput;
    /**
     * Called only when dismiss actually closes a showing dialog, whether through cancel or a
     * successful submit.
     */
    private RatingDialogUtils.RatingDismissListener dismissCallback;

    public FeedbackDialog(Context context, RatingDialogUtils.RatingDismissListener dismissCallback) {
        this.context = context;
        this.dismissCallback = dismissCallback;
    }

    public FeedbackDialog build(){
        @SuppressLint("InflateParams") View view = LayoutInflater.from(context).inflate(R.layout.feedback_dialog,null,false);
        view.findViewById(R.id.feedback_cancel).setOnClickListener(this);
        View layout = view.findViewById(R.id.ll_content);
        ViewGroup.LayoutParams params = layout.getLayoutParams();
        // Content height keeps a 158:270 ratio to the dialog width. On a 1080px screen where 80dp
        // is 240px, the width is 840 and the height is 840 * 158 / 270 = 491 after integer
        // division.
        params.height = (DensityUtil.getScreenWidth(context) - AppUtils.dpToPx(context,80)) * 158 / 270;
        feedbackView = view.findViewById(R.id.tv_feedback);
        feedbackView.setOnClickListener(this);
        feedbackInput = view.findViewById(R.id.et_feedback);
        feedbackInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        dialog = new Dialog(context, R.style.CongratulationDialogStyle);
        dialog.setContentView(view);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // The window takes the same width used in the ratio above, 80dp narrower than the screen.
        lp.width = DensityUtil.getScreenWidth(context) - AppUtils.dpToPx(context,80);
        dialog.getWindow().setAttributes(lp);
        return this;
    }

    public void show() {
        // Calling this before build, or while the dialog is already showing, does nothing and logs
        // no event.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();

            Analytics.getInstance().logEvent("guide_feedback_show");
        }
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            if (dismissCallback != null) dismissCallback.onDismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.feedback_cancel:
                dismiss();

                Analytics.getInstance().logEvent("guide_feedback_close");
                break;
            case R.id.tv_feedback:
                // Whitespace-only input counts as empty and only shows a toast, leaving the dialog
                // open.
                if (TextUtils.isEmpty(feedbackInput.getText().toString().trim())) {
                    Toast.makeText(context, R.string.write_down_feedback, Toast.LENGTH_SHORT).show();
                } else {
                    // The logged value is the untrimmed text.
                    Analytics.getInstance().logEvent("guide_feedback_feedback",new AnalyticsEvent("rate_mess", feedbackInput.getText().toString()));
                    dismiss();

                }
                break;
        }
    }
}
