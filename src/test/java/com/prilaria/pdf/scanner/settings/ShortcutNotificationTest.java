/*
 * Robolectric tests for the path from the shortcut notification to the camera. The application
 * posts an ongoing notification whose buttons start MainActivity. MainActivity then forwards to
 * CameraActivity with a "function_id" extra. The second test checks that this forwarding happens
 * when the activity is first created and not again after a recreate.
 */
package com.prilaria.pdf.scanner.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import com.prilaria.pdf.scanner.LeApplication;
import com.prilaria.pdf.scanner.R;
import com.prilaria.pdf.scanner.camera.CameraActivity;
import com.prilaria.pdf.scanner.prefs.AppPreferences;
import com.prilaria.pdf.scanner.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ShortcutNotificationTest {

    @Test
    public void buttonsOpenTheCameraInTheirMode() {
        LeApplication app = LeApplication.getInstance();
        AppPreferences.getInstance().putString("firebase_message", "");
        app.showConstantNotification();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(1048593);
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        // The notification's RemoteViews are inflated into a real view tree, so each button's
        // click intent can be fired with performClick.
        View content = notification.contentView.apply(app, new FrameLayout(app));
        int[] buttons = {R.id.ll_pdf, R.id.ll_ocr, R.id.ll_translate};
        // Function ids in button order: pdf 65537, ocr 65538, translate 65539. Each button must
        // hand its own id on to the camera.
        int[] functions = {65537, 65538, 65539};
        for (int i = 0; i < buttons.length; i++) {
            content.findViewById(buttons[i]).performClick();
            // getNextStartedActivity takes the intent off the queue, so each pass of the loop sees
            // only the launch caused by its own click.
            Intent main = shadowOf(app).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

            // MainActivity is built from the intent the button started, so the extra reaches it
            // the same way the click delivered it.
            MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
            Intent camera = shadowOf(activity).getNextStartedActivity();
            assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
            assertEquals(functions[i], camera.getIntExtra("function_id", -1));
        }
    }

    @Test
    public void recreatedHomeDoesNotOpenTheCameraAgain() {
        // The extra is set directly here, without the notification, to start MainActivity in the
        // ocr mode, 65538.
        Intent main = new Intent(LeApplication.getInstance(), MainActivity.class).putExtra("function_id", 65538);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, main).setup();
        Intent camera = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());

        // The first camera intent was already taken off the queue above, so any intent found after
        // recreate would be a second camera launch.
        controller.recreate();
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }
}
