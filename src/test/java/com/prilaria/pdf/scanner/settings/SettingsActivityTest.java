/*
 * Robolectric test that drives the settings screen. It first seeds the shared AppPreferences
 * values and PdfManager's page size, so the activity reads them while it is built. It then clicks
 * each control and checks two things: the stored value, and the visible effect (the posted
 * notification, the label text, the radio drawables and the started activity). The two helpers
 * open the page-size dialog and read which radio drawable a row shows.
 */
package com.prilaria.pdf.scanner.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.prilaria.pdf.scanner.R;
import com.prilaria.pdf.scanner.pdf.PdfManager;
import com.prilaria.pdf.scanner.prefs.AppPreferences;
import com.prilaria.pdf.scanner.ui.AboutActivity;
import com.prilaria.pdf.scanner.ui.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * Clicks the page-size row, takes the newest dialog and runs the queued main-looper work, so
     * that the RecyclerView's rows are laid out before callers read them with getChildAt.
     */
    private static RecyclerView openSizeDialog(SettingsActivity activity) {
        activity.findViewById(R.id.ll_page_size).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        shadowOf(Looper.getMainLooper()).idle();
        return dialog.findViewById(R.id.rv_page_size);
    }

    /**
     * Returns the drawable resource id that the row's radio ImageView was created from, read
     * through its Robolectric shadow, so selection is compared by resource id rather than by
     * pixels.
     */
    private static int radio(RecyclerView list, int row) {
        ImageView radio = list.getChildAt(row).findViewById(R.id.item_radio);
        return shadowOf(radio.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void switchesPageSizeAndAbout() {
        AppPreferences prefs = AppPreferences.getInstance();
        prefs.putBoolean("notification_bar", false);
        prefs.putBoolean("open_smart_crop", true);
        // Index 1 is the size that the label below must show as "A4" and that the dialog must mark
        // as selected.
        PdfManager.setPageSize(PdfManager.pageSizes[1]);
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);

        Switch notification = activity.findViewById(R.id.sw_notification);
        assertFalse(notification.isChecked());
        notification.performClick();
        assertTrue(prefs.getBoolean("notification_bar", false));
        // 1048593 is the notification id that ShortcutNotificationTest also reads; turning the
        // switch on must post it and turning it off must cancel it.
        assertNotNull(shadowOf(manager).getNotification(1048593));
        notification.performClick();
        assertFalse(prefs.getBoolean("notification_bar", true));
        assertNull(shadowOf(manager).getNotification(1048593));

        Switch smartCrop = activity.findViewById(R.id.sw_smart_crop);
        assertTrue(smartCrop.isChecked());
        smartCrop.performClick();
        assertFalse(prefs.getBoolean("open_smart_crop", true));

        TextView size = activity.findViewById(R.id.tv_page_size);
        assertEquals("A4", size.getText().toString());
        RecyclerView list = openSizeDialog(activity);
        // Each entry of PdfManager.pageSizes must have exactly one row in the dialog list.
        assertEquals(PdfManager.pageSizes.length, list.getChildCount());
        assertEquals(android.R.drawable.radiobutton_on_background, radio(list, 1));
        assertEquals(android.R.drawable.radiobutton_off_background, radio(list, 4));
        // Picking row 4 must close the dialog, relabel the screen to "Letter" and store that name
        // under "pdfSize". It must also make loadPageSize return that very array element, which
        // assertSame checks.
        list.getChildAt(4).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Letter", size.getText().toString());
        assertEquals("Letter", prefs.getString("pdfSize", ""));
        assertSame(PdfManager.pageSizes[4], PdfManager.loadPageSize());
        // Reopening builds a new dialog, so its radios must now show the stored choice, row 4,
        // instead of row 1.
        list = openSizeDialog(activity);
        assertEquals(android.R.drawable.radiobutton_off_background, radio(list, 1));
        assertEquals(android.R.drawable.radiobutton_on_background, radio(list, 4));

        // The about link must start AboutActivity by explicit intent; that intent is then used to
        // build a fresh AboutActivity so its version label can be read.
        activity.findViewById(R.id.tv_about).performClick();
        Intent about = shadowOf(activity).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        AboutActivity aboutActivity = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        assertEquals("Version 1.11.4", ((TextView) aboutActivity.findViewById(R.id.version)).getText().toString());
    }
}
