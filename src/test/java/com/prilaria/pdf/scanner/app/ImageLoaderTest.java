/*
 * Checks that ImageLoader.display puts a decoded file into an ImageView, and that a missing file
 * shows the error resource set in the options. shown() lays out a 100x100 view and starts the
 * load. It then polls for up to ten seconds, running main-looper tasks between sleeps so that
 * results posted back from loading threads get delivered.
 */
package com.prilaria.pdf.scanner.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.prilaria.pdf.scanner.LeApplication;
import com.prilaria.pdf.scanner.R;
import com.prilaria.pdf.scanner.image.ImageLoadOptions;
import com.prilaria.pdf.scanner.image.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {

    @Before
    public void setUp() {
        // Glide is a process-wide singleton: start it on this test's application.
        Glide.tearDown();
    }

    private static Drawable shown(ImageLoadOptions options) throws InterruptedException {
        LeApplication app = LeApplication.getInstance();
        ImageView view = new ImageView(app);
        // Gives the view a real 100x100 size before the load starts, so the load has a target
        // size.
        view.layout(0, 0, 100, 100);
        ImageLoader.getInstance().display(app, view, options);
        long end = System.currentTimeMillis() + 10000;
        while (view.getDrawable() == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Returns null if nothing arrived within ten seconds, which then fails the instanceof
        // checks.
        return view.getDrawable();
    }

    @Test
    public void showsTheImageFile() throws Exception {
        Bitmap red = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        File file = new File(LeApplication.getInstance().getCacheDir(), "red.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageLoadOptions options = new ImageLoadOptions.ImageLoadOptionsBuilder().setFilePath(file.getPath()).build();

        Drawable drawable = shown(options);
        assertTrue(drawable instanceof BitmapDrawable);
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        // Samples the centre pixel, so any scaling of the 40x30 source into the view does not
        // matter; a solid red image stays red there.
        assertEquals(Color.RED, bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2));
    }

    @Test
    public void missingFileShowsTheErrorDrawable() throws Exception {
        ImageLoadOptions options = new ImageLoadOptions.ImageLoadOptionsBuilder().setFilePath("/no/such/file.jpg").build();
        // The test expects this resource to load as a GradientDrawable, which a BitmapDrawable
        // decoded from a file could never be.
        options.errorResId = R.drawable.bg_toast;

        assertTrue(shown(options) instanceof GradientDrawable);
    }
}
