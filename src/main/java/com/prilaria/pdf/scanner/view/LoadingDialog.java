/*
 * Shows a full-screen modal dialog that plays an animated GIF, chosen by a mode number, while work
 * runs. The constructor inflates the layout and fixes whether the dialog can be cancelled.
 * showModeWithCancel picks the animation, toggles the cancel button and stores a one-shot
 * listener. cancelIfSafe cancels only while the host activity is alive, and onCancel passes that
 * cancellation to the stored listener and then clears it.
 */
package com.prilaria.pdf.scanner.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.prilaria.pdf.scanner.GlideUtils;
import com.prilaria.pdf.scanner.LeApplication;
import com.prilaria.pdf.scanner.R;
import com.prilaria.pdf.scanner.util.DensityUtil;

public class LoadingDialog implements DialogInterface.OnCancelListener, View.OnClickListener{


    Context context;

    Dialog dialog;
    View rootView;
    ImageView loadingGif;
    ImageView cancelButton;
    float dimAmount;
    public DialogInterface.OnCancelListener onCancelListener;

    public LoadingDialog(Context context) {
        this(context, false);
    }

    public LoadingDialog(Context context, boolean canCancel) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_loading, null, false);
        // Taps anywhere on the root view go to onClick and from there to cancelIfSafe.
        view.setOnClickListener(this);
        dialog = new Dialog(context, R.style.SettingDialogTheme);
        loadingGif = view.findViewById(R.id.loading_gif);
        cancelButton = view.findViewById(R.id.loading_cancel);
        this.context = context;
        rootView = view;

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(DensityUtil.getScreenWidth(context), DensityUtil.getScreenHeight(context));
        dialog.setContentView(view, params);
        // The theme's dim, restored by the animated modes after mode -1 has cleared it.
        dimAmount = dialog.getWindow().getAttributes().dimAmount;
        dialog.setCancelable(canCancel);
        dialog.setCanceledOnTouchOutside(canCancel);

        // This runs after setOnClickListener, which marks the view clickable, so root taps only
        // cancel the dialog when canCancel is true.
        rootView.setClickable(canCancel);

        // Without this registration Dialog.cancel never reaches onCancel, so a listener given to
        // showModeWithCancel only fires for cancellable dialogs.
        if(canCancel){
            dialog.setOnCancelListener(this);
        }

    }

    @Override
    public void onClick(View v) {
        cancelIfSafe();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if(onCancelListener != null){
            onCancelListener.onCancel(dialog);
            // Cleared so that each stored listener fires at most once.
            onCancelListener = null;
        }
    }

    public void show() {
        showMode(1);
    }

    // mode: -1 no animation and no dim, 0 "go" animation, 1 "come" animation, 2 OCR animation with cancel button
    public void showModeWithCancel(int mode, DialogInterface.OnCancelListener onCancelListener){

        if (dialog == null){
            return;
        }

        Context context = dialog.getContext();
        Activity activity = null;
        if (context instanceof Activity) {
            activity = (Activity) context;
        }

        if (activity != null && activity.isFinishing()){
            return;
        }

        // If the dialog is already showing, the current animation and stored listener stay in
        // place.
        if (dialog.isShowing()){
            return;
        }

        dialog.show();

        // This is the default for modes the switch does not name; such modes also leave the cancel
        // button's visibility as it was.
        Integer resource = R.drawable.loading_ocr;
        switch (mode) {
            case 1:
                resource = R.drawable.loading_come;
                cancelButton.setVisibility(View.GONE);
                break;
            case 0:
                resource = R.drawable.loading_go;
                cancelButton.setVisibility(View.GONE);
                break;
            case 2:
                resource = R.drawable.loading_ocr;
                cancelButton.setVisibility(View.VISIBLE);
                break;
            case -1:
                cancelButton.setVisibility(View.GONE);
                loadingGif.setVisibility(View.GONE);
                dialog.getWindow().setDimAmount(0.0f);
                // Returns before the listener is stored, so a listener passed with mode -1 is not
                // kept.
                return;
        }
        loadingGif.setVisibility(View.VISIBLE);
        dialog.getWindow().setDimAmount(dimAmount);

        // The GIF is loaded through the application context and scaled to 53 dp square.
        GlideUtils.with(LeApplication.getInstance().getApplicationContext())
                .asGif()
                .override(DensityUtil.dpToPx(53), DensityUtil.dpToPx(53))
                .load(resource)
                .into(loadingGif);
        this.onCancelListener = onCancelListener;

    }

    public void showMode(int mode) {

        showModeWithCancel(mode, null);
    }

    public void cancelIfSafe() {

        if (dialog == null){
            return;
        }

        if (context == null){
            return;
        }

        // Cancelling is skipped while the activity is finishing or destroyed; isDestroyed is only
        // checked on API 17 and later, where it exists.
        if (context instanceof Activity
                && (((Activity) context).isFinishing()
                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && ((Activity) context).isDestroyed())
            )
        ){
            return;
        }

        dialog.cancel();
    }
}
