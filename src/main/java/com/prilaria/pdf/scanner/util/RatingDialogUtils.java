/*
 * Decides whether to show the rating dialog from values stored in AppPreferences, and records each
 * showing. The dialog is skipped once the user has rated, after three automatic showings, or when
 * one was already shown on the current day according to DateUtils.isSameDay. Otherwise it is
 * shown, the counter and timestamp are updated, and the preview and share flags are reset.
 */
package com.prilaria.pdf.scanner.util;

import android.content.Context;

import com.prilaria.pdf.scanner.feedback.RatingDialog;
import com.prilaria.pdf.scanner.prefs.AppPreferences;

/**
 * 评分对话框工具类。
 */

public class RatingDialogUtils {

    /**
     * 满足条件时显示评分对话框。
     *
     * @param type 触发评分的时机
     * @param dismissListener 评分对话框关闭的监听
     * @return 显示的评分对话框，未显示时返回null
     */
    public static RatingDialog showRatingIfNeeded(Context context, RatingTrigger type,
            RatingDismissListener dismissListener) {
        if (context == null) {
            return null;
        }

        boolean isRatingUs = AppPreferences.getInstance().getBoolean("rating_us", false);
        if (isRatingUs) {
            return null;
        }

        int ratingTriggerTimes = AppPreferences.getInstance().getInt(
                "rating_trigger_times", 0);
        // With rating_trigger_times at 2, the dialog shows and the count becomes 3; from then on
        // every call returns null here.
        if (ratingTriggerTimes >= 3) { //最多主动弹出3次
            return null;
        }

        //同一天内只显示一次
        boolean isSameDay = DateUtils.isSameDay(
                AppPreferences.getInstance().getLong("rating_is_show_today", 0L));
        if (isSameDay) {
            Logger.debug("RatingDialogUtils", "same day,rating is shown");
            return null;
        }

        // Only this trigger clears the install_app_over_day_frist_open flag, before the dialog is
        // built.
        if (type == RatingTrigger.INSTALL_TIME_IS_MORE_THAN_24_HOURS) {
            AppPreferences.getInstance().putBoolean("install_app_over_day_frist_open", false);
        }

        RatingDialog dialog = new RatingDialog(context, dismissListener).build();
        dialog.show();
        AppPreferences.getInstance().putInt("rating_trigger_times", ratingTriggerTimes + 1);
        // The show time is stored so the same-day check above blocks a second showing today.
        AppPreferences.getInstance().putLong("rating_is_show_today", System.currentTimeMillis());

        //显示后重置预览和分享的标记
        if (AppPreferences.getInstance().getBoolean("is_previewd", false)) {
            AppPreferences.getInstance().putBoolean("is_previewd", false);
        }
        if (AppPreferences.getInstance().getBoolean("is_shared", false)) {
            AppPreferences.getInstance().putBoolean("is_shared", false);
        }
        return dialog;
    }

    /**
     * 评分弹窗的触发时机。
     */
    public enum RatingTrigger {
        INSTALL_TIME_IS_MORE_THAN_24_HOURS,
        SHOW_NOTIFY_MORE_THAN_2_TIMES,
        SHOW_NOTIFY_BY_CAPTURE
    }

    public interface RatingDismissListener {

        void onDismiss();
    }
}
