/*
 * Gives fixed paths in the shared temp folder for the face flow's two image slots and writes
 * bitmaps or raw bytes into them. Each save overwrites its slot's file, so a later save to the
 * same slot replaces the earlier picture. Anything that shows these files has to bypass caching to
 * see the new content.
 */
package com.prilaria.pdf.scanner.faceold.faceplus;

import android.content.Context;
import android.graphics.Bitmap;

import com.prilaria.pdf.scanner.util.FileUtils;
import com.prilaria.pdf.scanner.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Files of the face flow, in the app's temp folder. The first face's photo, its crop and its aged result all
 * take the first file in turn; the second face takes the second.
 */
public class FileUtil {

    private static final String FIRST_NAME = "face_first.jpg";
    private static final String SECOND_NAME = "face_second.jpg";

    public static String getFilePath(String name) {
        // For example, face_first.jpg becomes that name under FileUtils.getTempDir, as an absolute
        // path.
        return new File(FileUtils.getTempDir(), name).getAbsolutePath();
    }

    public static String getFirstFilePath(Context context) {
        return getFilePath(FIRST_NAME);
    }

    public static String getSecondFilePath(Context context) {
        return getFilePath(SECOND_NAME);
    }

    public static void saveBitmap(Bitmap bitmap, String name) {
        FileUtils.saveBitmap(new File(getFilePath(name)), bitmap);
    }

    public static void saveBitmapToFirstName(Context context, Bitmap bitmap) {
        saveBitmap(bitmap, FIRST_NAME);
    }

    public static void saveBitmapToSecondName(Context context, Bitmap bitmap) {
        saveBitmap(bitmap, SECOND_NAME);
    }

    public static void saveBytesToFirstName(Context context, byte[] data) {
        saveBytes(data, FIRST_NAME);
    }

    public static void saveBytesToSecondName(Context context, byte[] data) {
        saveBytes(data, SECOND_NAME);
    }

    private static void saveBytes(byte[] data, String name) {
        // try-with-resources closes the stream even when write fails; an IOException is logged and
        // swallowed, so callers get no sign that the file is missing or partial.
        try (FileOutputStream out = new FileOutputStream(getFilePath(name))) {
            out.write(data);
        } catch (IOException e) {
            Logger.error("FileUtil", e);
        }
    }
}
