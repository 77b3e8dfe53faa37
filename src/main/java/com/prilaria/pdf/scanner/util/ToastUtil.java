/*
 * Shows short or long toasts from a string resource or from text, all through showToast. showToast
 * skips the toast when the context is a finishing or destroyed activity. It replaces the default
 * view with a white-text TextView on the app's toast background. When ToastOptions are given,
 * their duration and gravity override the defaults.
 */
package com.prilaria.pdf.scanner.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.StringRes;
import android.widget.TextView;
import android.widget.Toast;

import com.prilaria.pdf.scanner.R;

/**
 * Toast工具类。
 */
public class ToastUtil {

    public static void show(Context context, @StringRes int messageId) {
        showWithDuration(context, messageId, Toast.LENGTH_SHORT, null);
    }

    public static void show(Context context, @StringRes int messageId, ToastOptions options) {
        showWithDuration(context, messageId, Toast.LENGTH_SHORT, options);
    }

    public static void show(Context context, CharSequence charSequence) {
        showToast(context, charSequence, Toast.LENGTH_SHORT, null);
    }

    public static void show(Context context, CharSequence charSequence, ToastOptions options) {
        showToast(context, charSequence, Toast.LENGTH_SHORT, options);
    }

    public static void showLong(Context context, @StringRes int messageId) {
        showWithDuration(context, messageId, Toast.LENGTH_LONG, null);
    }

    /**
     * A null context returns before the resource lookup, which needs it.
     */
    private static void showWithDuration(Context context, @StringRes int messageId, int duration, ToastOptions options) {
        if (context == null) {
            return;
        }
        showToast(context, context.getResources().getText(messageId), duration, options);
    }

    private static void showToast(Context context, CharSequence message, int duration, ToastOptions options) {
        if (context == null) {
            return;
        }

        //Activity已经销毁时，就不要再尝试Toast.show了
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing()) {
                return;
            }
            // isDestroyed exists only from API 17, so older systems rely on the isFinishing check
            // alone.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (activity.isDestroyed()) {
                    return;
                }
            }
        }

        //先通过Toast.makeText()创建，再通过setView替换成自定义View
        Toast toast = Toast.makeText(context, message, duration);
        TextView messageView = new TextView(context);
        messageView.setBackgroundResource(R.drawable.bg_toast);
        messageView.setText(message);
        messageView.setTextColor(Color.WHITE);
        // 6dp is converted to pixels for the current screen and used as padding on all four sides.
        int padding = DensityUtil.dpToPx(6.0F);
        messageView.setPadding(padding, padding, padding, padding);
        toast.setView(messageView);
        if (options != null) {
            // The options' duration replaces the argument; a Builder that never set duration
            // yields 0, a short toast.
            toast.setDuration(options.getDuration());
            toast.setGravity(options.getGravity(), options.getXOffset(), options.getYOffset());
        }

        toast.show();
    }
}
