/*
 * Wraps an Android Dialog that shows a title, a message, a close icon and a confirm button, and
 * reports confirm clicks and every dismissal to one listener. Callers set the title, message and
 * listener, then call build, which inflates the layout and creates the dialog. Before build, show
 * and dismiss do nothing and isShowing reports false. The persistent flag is only stored and
 * returned here; the listener decides what it means.
 */
package com.prilaria.pdf.scanner.event;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilaria.pdf.scanner.R;
import com.prilaria.pdf.scanner.util.AppUtils;
import com.prilaria.pdf.scanner.util.DensityUtil;

public class UpdateDialog implements View.OnClickListener {

    private Context context;
    private UpdateDialogListener listener;
    private ImageView closeView;
    private ImageView iconView;
    private TextView titleView;
    private TextView messageView;
    private TextView firmView;
    private Dialog dialog;
    private boolean persistent;
    private String title;
    private String message;
    private String firm;

    public boolean isPersistent() {
        return persistent;
    }

    public void setPersistent(boolean persistent) {
        this.persistent = persistent;
    }

    public UpdateDialog(Context context) {
        this.context = context;
    }

    public UpdateDialog build() {
        // Text set after build does not reach the views, since build copies title and message into
        // them only once.
        View rootView = LayoutInflater.from(context).inflate(R.layout.update_dialog, null, false);
        View iconLayout = rootView.findViewById(R.id.rl_icon);
        ViewGroup.LayoutParams iconParams = iconLayout.getLayoutParams();
        // Sizes the icon area from the screen width minus 110dp at a 105:248 ratio. On a 1080px
        // screen at density 3, that is (1080 - 330) * 105 / 248 = 317px with integer division.
        iconParams.height = (DensityUtil.getScreenWidth(context) - AppUtils.dpToPx(context, 110.0F)) * 105 / 248;

        closeView = rootView.findViewById(R.id.iv_close);
        closeView.setOnClickListener(this);
        iconView = rootView.findViewById(R.id.iv_icon);

        titleView = rootView.findViewById(R.id.tv_title);
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        messageView = rootView.findViewById(R.id.tv_msg);
        if (!TextUtils.isEmpty(message)) {
            messageView.setText(message);
        }

        firmView = rootView.findViewById(R.id.tv_firm);
        if (!TextUtils.isEmpty(firm)) {
            firmView.setText(firm);
        }
        firmView.setOnClickListener(this);

        dialog = new Dialog(context, R.style.customDialog);
        dialog.setContentView(rootView);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // The dialog spans 250/360 of the screen width, for example 1080 * 250 / 360 = 750px.
        params.width = DensityUtil.getScreenWidth(context) * 250 / 360;
        dialog.getWindow().setAttributes(params);
        // Taps outside the dialog do not close it.
        dialog.setCanceledOnTouchOutside(false);
        // Fires on every dismissal, whether from the close icon, the confirm button or a caller's
        // dismiss, so the listener hears about each one.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listener != null) {
                    listener.onDismissed(UpdateDialog.this);
                }
            }
        });
        return this;
    }

    public UpdateDialog setListener(UpdateDialogListener listener) {
        this.listener = listener;
        return this;
    }

    public UpdateDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public UpdateDialog setMessage(String msg) {
        this.message = msg;
        return this;
    }

    public void show() {
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.tv_firm:
                // onConfirm runs before dismiss, so the listener sees the confirm first and the
                // matching onDismissed right after.
                if (listener != null) {
                    listener.onConfirm(this, view);
                }
                dismiss();
                break;
        }
    }

    public interface UpdateDialogListener {
        void onConfirm(UpdateDialog dialog, View clickedView);

        void onDismissed(UpdateDialog dialog);
    }

}
