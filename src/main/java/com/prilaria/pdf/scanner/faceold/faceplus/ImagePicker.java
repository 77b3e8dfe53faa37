package com.prilaria.pdf.scanner.faceold.faceplus;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.prilaria.pdf.scanner.util.FileUtils;
import com.prilaria.pdf.scanner.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Picks one image from the system's gallery and gives it back as a local file path.
 */
public class ImagePicker {

    public static void pickImage(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * A file URI gives its own path; any other URI is copied into the temp folder. Null when it can't be read.
     */
    public static String getImagePath(Activity activity, Intent data) {
        Uri uri = data.getData();
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        File file = new File(FileUtils.getTempDir(), "face_picked.jpg");
        try (InputStream in = activity.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return file.getAbsolutePath();
        } catch (IOException | NullPointerException e) {
            Logger.error("ImagePicker", e);
            return null;
        }
    }
}
