/*
 * Starts MainActivity with push-message extras and checks what each kind of message does. A
 * "notification" with showType "0" opens its url in an ACTION_VIEW intent when its condition
 * holds: "greater:100000" must leave it unopened and "less:100000" must open it. An "inappsdialog"
 * with showType "1" shows a dialog and keeps the message in the "firebase_message" preference, so
 * the next start without extras shows it again until it is closed. The close-all broadcast closes
 * other screens only when it comes from this app. Each test empties "firebase_message" first so
 * that no saved message replays.
 */
package com.prilaria.pdf.scanner.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.TextView;

import com.prilaria.pdf.scanner.LeApplication;
import com.prilaria.pdf.scanner.R;
import com.prilaria.pdf.scanner.prefs.AppPreferences;
import com.prilaria.pdf.scanner.ui.MainActivity;
import com.prilaria.pdf.scanner.ui.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    /**
     * The "##" in the message becomes a line break in the dialog text.
     */
    private static Intent push(String pageName, String showType, String condition) {
        Intent intent = new Intent(LeApplication.getInstance(), MainActivity.class);
        intent.putExtra("pageName", pageName);
        intent.putExtra("showType", showType);
        intent.putExtra("condition", condition);
        intent.putExtra("url", "https://example.com/news");
        intent.putExtra("title", "New scanner");
        intent.putExtra("message", "Line one##Line two");
        return intent;
    }

    /**
     * Flushes the looper first, then returns the latest dialog only when it is showing, and null
     * otherwise.
     */
    private static Dialog latestShowing() {
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    @Test
    public void opensTheUrlOnlyWhenTheVersionMatches() {
        AppPreferences.getInstance().putString("firebase_message", "");
        MainActivity hidden = Robolectric.buildActivity(MainActivity.class,
                push("notification", "0", "greater:100000")).setup().get();
        assertNull(shadowOf(hidden).getNextStartedActivity());

        MainActivity shown = Robolectric.buildActivity(MainActivity.class,
                push("notification", "0", "less:100000")).setup().get();
        Intent view = shadowOf(shown).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/news", view.getDataString());
    }

    @Test
    public void updateDialogIsSavedUntilDismissed() {
        AppPreferences.getInstance().putString("firebase_message", "");
        // "include:0,100000" is a condition of the include form.
        Robolectric.buildActivity(MainActivity.class, push("inappsdialog", "1", "include:0,100000")).setup();
        Dialog first = latestShowing();
        assertEquals("New scanner", ((TextView) first.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("Line one\nLine two", ((TextView) first.findViewById(R.id.tv_msg)).getText().toString());
        // The stored message holds at least the page name, which is enough for a later start to
        // rebuild the dialog.
        assertTrue(AppPreferences.getInstance().getString("firebase_message", "").contains("inappsdialog"));

        // A later start without push extras replays the saved message.
        Robolectric.buildActivity(MainActivity.class).setup();
        Dialog replayed = latestShowing();
        // The replay is a new dialog from the new activity, not the first dialog still open.
        assertNotSame(first, replayed);
        assertEquals("New scanner", ((TextView) replayed.findViewById(R.id.tv_title)).getText().toString());

        // Closing dismisses the dialog and resets the stored message to an empty string, which
        // ends the replays.
        replayed.findViewById(R.id.iv_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(replayed.isShowing());
        assertEquals("", AppPreferences.getInstance().getString("firebase_message", null));
    }

    @Test
    public void closeAllClosesScreensOnlyWhenTheAppSendsIt() throws Exception {
        LeApplication app = LeApplication.getInstance();
        // Installs a second package so that a context for it can be created. A broadcast sent from
        // that context must leave the screen open.
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        other.applicationInfo = new ApplicationInfo();
        other.applicationInfo.packageName = other.packageName;
        shadowOf(app.getPackageManager()).installPackage(other);
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The action string is used exactly as the app spells it.
        Intent close = new Intent("action_close_all_activitys_except_main");

        app.createPackageContext(other.packageName, 0).sendBroadcast(close);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(screen.isFinishing());
        app.sendBroadcast(close);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }
}
