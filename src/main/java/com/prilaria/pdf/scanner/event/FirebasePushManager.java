/*
 * Turns an incoming push payload, or the last saved one, into a FirebasePushMessage and acts on it
 * once its version condition passes. It either opens a URL or shows, reuses or rebuilds the single
 * UpdateDialog it holds. handleMessage is the entry point; parseBundle and shouldShow feed it.
 * showUpdateDialog builds the dialog, saves show type "1" messages under the "firebase_message"
 * preference, and marks dialogs of other types persistent. The held dialog field is shared across
 * calls, so a later message can re-show or replace a dialog created by an earlier one.
 */
package com.prilaria.pdf.scanner.event;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.prilaria.pdf.scanner.event.intent.FirebasePushMessage;
import com.prilaria.pdf.scanner.prefs.AppPreferences;
import com.prilaria.pdf.scanner.ui.MainActivity;
import com.prilaria.pdf.scanner.util.AppUtils;
import com.prilaria.pdf.scanner.util.JsonUtils;
import com.prilaria.pdf.scanner.util.Logger;

public class FirebasePushManager {
    /**
     * The one dialog this manager tracks; it stays null until showUpdateDialog first runs and is
     * replaced, not reused, each time a new dialog is built.
     */
    private UpdateDialog dialog;

    private static FirebasePushManager instance;

    private FirebasePushManager() {

    }

    /**
     * Lazily creates the shared instance; the second null check inside the lock stops two threads
     * that both saw null from each creating a manager.
     */
    public static FirebasePushManager getInstance() {
        if (instance == null) {
            synchronized (FirebasePushManager.class) {
                if (instance == null) {
                    instance = new FirebasePushManager();
                }
            }
        }
        return instance;
    }

    /**
     * Copies every bundle extra into a JSON object under its own key, then maps that JSON onto
     * FirebasePushMessage, so payload keys must match the message's field names. A null bundle or
     * any failure during conversion yields null.
     */
    private FirebasePushMessage parseBundle(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        JSONObject jsonObject = new JSONObject();
        FirebasePushMessage message = null;
        try {
            for (String key : bundle.keySet()) {
                jsonObject.put(key, bundle.get(key));
            }
            message = JsonUtils.fromJson(jsonObject.toString(), FirebasePushMessage.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return message;
    }

    // Condition format: "less:N", "greater:N" or "include:MIN,MAX"
    private boolean shouldShow(Context context, FirebasePushMessage message) {
        // Returns false only when the app's version code falls outside a well-formed condition; a
        // missing, colon-free or half-empty rule lets the message show. For example, with version
        // 130, "less:120" gives false and "greater:120" gives true.
        String rule = message.getCondition();
        if (TextUtils.isEmpty(rule) || !rule.contains(":")) {
            return true;
        }

        String[] rules = rule.split(":");
        if (rules.length < 2 || TextUtils.isEmpty(rules[0]) || TextUtils.isEmpty(rules[1])) {
            return true;
        }

        try {
            String type = rules[0];
            String value = rules[1];
            // An unparsable number, or an "include" value such as "100," whose split has no second
            // part, throws here or below and is caught, so the method falls through to true.
            int version = AppUtils.getVersionCode(context);

            switch (type) {
                case "include":
                    if (value.contains(",")) {
                        String[] values = value.split(",");
                        if (TextUtils.isEmpty(values[0]) || TextUtils.isEmpty(values[1])) {
                            return true;
                        }
                        // The range is inclusive: with "include:100,150", versions 100 and 150
                        // pass while 99 and 151 do not. An include value without a comma, or an
                        // unknown type, applies no limit.
                        if (version < Integer.parseInt(values[0]) || version > Integer.parseInt(values[1])) {
                            return false;
                        }
                    }
                    break;
                case "less":
                    if (version > Integer.parseInt(value)) {
                        return false;
                    }
                    break;
                case "greater":
                    if (version < Integer.parseInt(value)) {
                        return false;
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * A bundle that parses to a message with a page name is used directly. Otherwise the message
     * saved under "firebase_message" is tried, which replays a show type "1" dialog until it is
     * dismissed.
     */
    public void handleMessage(final Context context, Bundle bundle) {

        FirebasePushMessage pushIntent = null;
        if (bundle != null) {
            pushIntent = parseBundle(bundle);
        }
        if (pushIntent == null || TextUtils.isEmpty(pushIntent.getPageName())) {
            try {
                pushIntent = JsonUtils.fromJson(AppPreferences.getInstance().getString("firebase_message", ""), FirebasePushMessage.class);
            } catch (Exception e) {
                e.printStackTrace();
                pushIntent = null;
            }
        }

        // Both sources can come up empty, for example with an empty saved string; without a page
        // name there is nothing to dispatch on.
        if (pushIntent == null || TextUtils.isEmpty(pushIntent.getPageName())) {
            return;
        }

        if (!shouldShow(context, pushIntent)) {
            return;
        }

        Logger.info(FirebasePushManager.class.getSimpleName(), "接收到的通知：" + pushIntent);
        switch (pushIntent.getPageName()) {
            case "notification":
                AppUtils.openUrl(context, pushIntent.getUrl());
                break;
            case "inappsdialog":
                // With a dialog already held, show type "0" rebuilds it from this message only if
                // it is persistent and otherwise re-shows the old one. "1" always rebuilds, and
                // "2" makes the existing dialog persistent before showing it.
                if (dialog != null) {
                    switch (pushIntent.getShowType()) {
                        case "0":

                            if (dialog.isPersistent()) {
                                showUpdateDialog(context, pushIntent);
                            } else {
                                // Shown only while MainActivity reports itself resumed and the
                                // dialog is not already on screen.
                                if (MainActivity.resumed && !dialog.isShowing()) {
                                    dialog.show();
                                }
                            }
                            break;

                        case "1":

                            showUpdateDialog(context, pushIntent);
                            break;

                        case "2":

                            if (!dialog.isPersistent()) {
                                dialog.setPersistent(true);
                            }
                            if (MainActivity.resumed && !dialog.isShowing()) {
                                dialog.show();
                            }
                            break;
                    }

                } else {
                    // With no dialog yet, "2" has nothing to make persistent and is ignored; "0"
                    // and "1" build a new one.
                    if ("0".equals(pushIntent.getShowType()) || "1".equals(pushIntent.getShowType())) {
                        showUpdateDialog(context, pushIntent);
                    }
                }
                break;
            case "strategy":
                try {
                    if (!TextUtils.isEmpty(pushIntent.getShowType())) {
                        Integer.valueOf(pushIntent.getShowType());
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Replaces the held dialog with one built from the message. setTitle and setMessage must come
     * before build, because build reads them. "##" in the message becomes a line break.
     */
    private void showUpdateDialog(final Context context, final FirebasePushMessage pushIntent) {
        if (dialog != null) {
            // The replaced dialog closes without its dismissal handling.
            dialog.setListener(null);
            dialog.dismiss();
        }
        dialog = new UpdateDialog(context);
        if (!TextUtils.isEmpty(pushIntent.getTitle())) {
            dialog.setTitle(pushIntent.getTitle());
        }
        if (!TextUtils.isEmpty(pushIntent.getMessage())) {
            dialog.setMessage(pushIntent.getMessage().replace("##", "\n"));
        }
        dialog.setListener(new UpdateDialog.UpdateDialogListener() {
            @Override
            public void onConfirm(UpdateDialog dialog, View view) {
                // An empty URL falls back to this app's own store listing, built from its package
                // name.
                if (TextUtils.isEmpty(pushIntent.getUrl())) {
                    AppUtils.openUrl(context, "https://play.google.com/store/apps/details?id=" + context.getPackageName(), true);
                } else {
                    AppUtils.openUrl(context, pushIntent.getUrl());
                }
            }

            @Override
            public void onDismissed(UpdateDialog dialog) {
                // A persistent dialog reopens the currently held dialog on every dismissal. A
                // non-persistent one clears the saved message so it is not replayed.
                if (dialog.isPersistent()) {
                    try {
                        if (FirebasePushManager.this.dialog != null) {
                            FirebasePushManager.this.dialog.show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    AppPreferences.getInstance().putString("firebase_message", "");
                }
            }
        }).build();
        // Show type "1" makes a one-shot dialog and saves the message as JSON so handleMessage can
        // replay it later; onDismissed clears the saved copy. Every other type yields a persistent
        // dialog that reopens after each dismissal.
        switch (pushIntent.getShowType()) {
            case "1":
                if (dialog != null) {
                    dialog.setPersistent(false);
                }
                AppPreferences.getInstance().putString("firebase_message", JSONObject.toJSON(pushIntent).toString());
                break;

            default:
                if (dialog != null) {
                    dialog.setPersistent(true);
                }
                break;
        }
        // If MainActivity is not resumed, the dialog is built but not shown; a later "0" or "2"
        // message can show it.
        if (MainActivity.resumed && dialog != null) {
            dialog.show();
        }
    }

}
