/*
 * Boots MainActivity from a plain main() and reports what came up. main() runs the single test
 * method through JUnitCore and turns its outcome into the process exit code. launch() registers
 * the media content provider and starts LocalAiServer, writing its address to the ocr.server
 * system property before the activity is built. It then runs the app for about two seconds and
 * prints each visible non-empty text under the content view. Finally it draws the decor view into
 * target/launch.png.
 */
package com.prilaria.pdf.scanner;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.providers.media.MediaProvider;
import com.prilaria.pdf.scanner.ui.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubserver.LocalAiServer;

/**
 * Starts the app as Android would: {@code mvn -q test-compile exec:exec@run-app}. Not a test: no name surefire
 * picks up, and it asserts nothing. Robolectric only boots through its JUnit runner, so main() drives JUnitCore.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    public static void main(String[] args) {
        // runClasses collects failures instead of throwing them, so each stack trace is printed
        // here and not lost.
        Result result = JUnitCore.runClasses(LaunchApp.class);
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTrace());
        }
        // Exit code 0 only when the test passed; System.exit ends the JVM even if the app or the
        // server left threads running.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        // The stand-ins the system and the outside services would be: the media provider and the local AI server.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        // The string returned by start is the value code reads from ocr.server. It is set before
        // buildActivity so that startup can already see it.
        System.setProperty("ocr.server", LocalAiServer.start(0));

        try (ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup()) {
            // Twenty rounds give about two seconds. idleFor advances the paused main looper's
            // clock so delayed posts run, and the real sleep gives background threads time to
            // finish and post back.
            for (int i = 0; i < 20; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(100);
            }
            MainActivity activity = c.get();
            View decor = activity.getWindow().getDecorView();
            System.out.println("Started " + activity.getClass().getName() + " in " + activity.getApplication().getClass().getName());
            dump(activity.findViewById(android.R.id.content));
            // Sized from the decor view after setup; a width or height of zero here would make
            // createBitmap throw.
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            File out = new File("target/launch.png");
            try (OutputStream os = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            }
            System.out.println("Screenshot: " + out.getPath() + " (" + decor.getWidth() + "x" + decor.getHeight() + ")");
        }
    }

    /**
     * Depth-first walk that prints the quoted text of each visible TextView. A view that is not
     * VISIBLE is skipped with its whole subtree, so text inside hidden or gone containers never
     * prints.
     */
    private static void dump(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("  \"" + ((TextView) v).getText() + "\"");
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i));
            }
        }
    }
}
