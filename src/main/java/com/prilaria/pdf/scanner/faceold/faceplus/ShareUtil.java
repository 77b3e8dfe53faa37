/*
 * Renders a view into a bitmap for a poster, and sends an image file to other apps through the
 * system share chooser.
 */
package com.prilaria.pdf.scanner.faceold.faceplus;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.view.View;

import java.io.File;

public class ShareUtil {

    /**
     * The view drawn on the given background colour.
     */
    public static Bitmap buildPosterBitmap(Activity activity, View view, int backgroundColor) {
        // Each side is at least 1 pixel because createBitmap throws for a zero size, which a view
        // not yet laid out reports.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(backgroundColor);
        view.draw(canvas);
        return bitmap;
    }

    public static void shareImage(Activity activity, String path) {
        // The file must lie in a folder the <package>.fileprovider provider exposes, or
        // getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", new File(path));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, null));
    }
}
