/*
 * Shows an image in a full-screen dialog with a share button that notifies a listener and closes
 * the dialog. setImagePath has to be called before showDialog, which inflates the layout, sizes
 * the image from the screen width, loads it and shows a FullScreenDialog; onClick then dismisses
 * the dialog created there.
 */
package com.prilaria.pdf.scanner.faceold.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.prilaria.pdf.scanner.R;
import com.prilaria.pdf.scanner.faceold.faceplus.ImageLoader;
import com.prilaria.pdf.scanner.util.DensityUtil;

public class ShareDialog implements View.OnClickListener {

    public ShareDialog(Activity activity, ShareListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    private Activity activity;
    private Dialog dialog;
    private ShareListener listener;
    private String imagePath;

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void showDialog() {
        final View view = LayoutInflater.from(activity).inflate(R.layout.dialog_share, null);

        ImageView imageView = view.findViewById(R.id.iv_image);
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        // The image spans the screen minus 39 dp on each side, and its height keeps a 282:447
        // ratio, so a 564 px width gives 894 px; integer division truncates.
        params.width = DensityUtil.getScreenWidth(activity) - DensityUtil.dpToPx(39.0F) * 2;
        params.height = params.width * 447 / 282;
        imageView.setLayoutParams(params);
        ImageLoader.loadImage(activity, imageView, imagePath);

        view.findViewById(R.id.tv_share).setOnClickListener(this);
        // Each call creates a new dialog and replaces the reference that onClick dismisses.
        dialog = new FullScreenDialog(activity);
        dialog.setContentView(view);
        dialog.show();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_share) {
            // The listener runs before dismissal and may be null, in which case the dialog just
            // closes.
            if (listener != null) listener.onShare();
            dialog.dismiss();
        }
    }

    class FullScreenDialog extends Dialog {

        public FullScreenDialog(Context context) {
            this(context, R.style.CustomDialogStyle_Share);
        }

        public FullScreenDialog(Context context, int themeResId) {
            super(context, themeResId);
        }

        @Override
        public void show() {
            // Sizing the window after super.show() makes the dialog fill the screen in both
            // directions.
            super.show();
            Window window = getWindow();
            if (window != null) {
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            }
        }
    }

    public interface ShareListener {
        void onShare();
    }
}
