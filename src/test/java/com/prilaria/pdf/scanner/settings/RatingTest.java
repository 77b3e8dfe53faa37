/*
 * Tests when the rating dialog appears and where each star count leads, through MainActivity start
 * and RatingDialogUtils.showRatingIfNeeded. It shows on the first open more than a day after
 * install and after a preview. It shows at most once a day, tracked by "rating_is_show_today", and
 * at most three times in all, counted by "rating_trigger_times". Four stars open a feedback dialog
 * and set "rating_us"; five stars open a dialog that leads to the app's store page. setUp resets
 * every preference these rules read, so each test starts as a fresh install.
 */
package com.prilaria.pdf.scanner.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.prilaria.pdf.scanner.R;
import com.prilaria.pdf.scanner.feedback.CustomRatingBar;
import com.prilaria.pdf.scanner.prefs.AppPreferences;
import com.prilaria.pdf.scanner.ui.MainActivity;
import com.prilaria.pdf.scanner.util.RatingDialogUtils;
import com.prilaria.pdf.scanner.util.RatingDialogUtils.RatingTrigger;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RatingTest {

    /**
     * One day in milliseconds, used to backdate the install and the last showing.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private final AppPreferences prefs = AppPreferences.getInstance();

    @Before
    public void setUp() {
        prefs.putString("firebase_message", "");
        prefs.putBoolean("rating_us", false);
        prefs.putInt("rating_trigger_times", 0);
        prefs.putLong("rating_is_show_today", 0L);
        prefs.putBoolean("install_app_over_day_frist_open", true);
        prefs.putBoolean("is_previewd", false);
        prefs.putBoolean("is_shared", false);
    }

    /**
     * Star n is child n - 1 of the bar, so four stars clicks index 3. The rate button then closes
     * the rating dialog, and the dialog it opens in turn is returned.
     */
    private static Dialog rateWithStars(Dialog rating, int stars) {
        CustomRatingBar bar = rating.findViewById(R.id.ratingbar);
        ((ViewGroup) bar).getChildAt(stars - 1).performClick();
        assertEquals(stars, bar.getCountSelected());
        rating.findViewById(R.id.tv_rateus).performClick();
        assertFalse(rating.isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private MainActivity startMainAndWait() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // idleFor moves the looper clock forward 1.3 s, so work that MainActivity posts with a
        // delay up to that point runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        return activity;
    }

    @Test
    public void showsADayAfterInstallThenLowStarsOpenFeedback() {
        // Installed two days ago, with the first-open flag set in setUp, so this start qualifies.
        prefs.putLong("install_time", System.currentTimeMillis() - 2 * DAY);
        MainActivity activity = startMainAndWait();
        Dialog rating = ShadowDialog.getLatestDialog();
        assertTrue(rating.isShowing());
        assertNotNull(rating.findViewById(R.id.ratingbar));
        // The first-open flag is consumed, so it can trigger the dialog only once.
        assertFalse(prefs.getBoolean("install_app_over_day_frist_open", true));
        assertEquals(1, prefs.getInt("rating_trigger_times", 0));

        // At most once a day.
        assertNull(RatingDialogUtils.showRatingIfNeeded(activity, RatingTrigger.SHOW_NOTIFY_MORE_THAN_2_TIMES, activity));

        Dialog feedback = rateWithStars(rating, 4);
        assertTrue(feedback.isShowing());
        assertNotNull(feedback.findViewById(R.id.et_feedback));
        assertTrue(prefs.getBoolean("rating_us", false));
    }

    @Test
    public void aPreviewTriggersItAndFiveStarsOpenTheStore() {
        // Installed just now, so only the preview flag can cause the showing, and that flag is
        // consumed.
        prefs.putLong("install_time", System.currentTimeMillis());
        prefs.putBoolean("is_previewd", true);
        MainActivity activity = startMainAndWait();
        Dialog rating = ShadowDialog.getLatestDialog();
        assertTrue(rating.isShowing());
        assertFalse(prefs.getBoolean("is_previewd", true));

        Dialog store = rateWithStars(rating, 5);
        assertTrue(store.isShowing());
        // The store dialog's button opens the store page URL built from this package name.
        store.findViewById(R.id.tv_feedback).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + activity.getPackageName(), open.getDataString());
    }

    @Test
    public void showsThreeTimesInAll() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each pass backdates the last showing by two days to get past the daily limit. Three
        // passes succeed, so the fourth null comes from the overall count.
        for (int i = 0; i < 3; i++) {
            prefs.putLong("rating_is_show_today", System.currentTimeMillis() - 2 * DAY);
            assertNotNull(RatingDialogUtils.showRatingIfNeeded(activity, RatingTrigger.SHOW_NOTIFY_BY_CAPTURE, activity));
        }
        prefs.putLong("rating_is_show_today", System.currentTimeMillis() - 2 * DAY);
        assertNull(RatingDialogUtils.showRatingIfNeeded(activity, RatingTrigger.SHOW_NOTIFY_BY_CAPTURE, activity));
    }

    @Test
    public void aTaperedBarWithoutAStarSizeKeepsEveryStarItsOwnSize() {
        // Tapered stars with no star size attribute: every star must keep a WRAP_CONTENT width.
        CustomRatingBar bar = new CustomRatingBar(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().addAttribute(R.attr.starTapered, "true").build());
        for (int i = 0; i < bar.getChildCount(); i++) {
            assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, bar.getChildAt(i).getLayoutParams().width);
        }
    }
}
