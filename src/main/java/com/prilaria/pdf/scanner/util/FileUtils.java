package com.prilaria.pdf.scanner.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.prilaria.pdf.scanner.LeApplication;
import com.prilaria.pdf.scanner.comom.Doc;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * The app's directories (under its external files dir, or its files dir when there is none) and
 * file helpers.
 */
public class FileUtils {

    private static final String tag = "FileUtils";

    public static String getAppDir() {
        Context context = LeApplication.getInstance();
        File dir = context.getExternalFilesDir(null);
        return (dir != null ? dir : context.getFilesDir()).getAbsolutePath();
    }

    private static File dir(File parent, String name) {
        File dir = new File(parent, name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static File getImageDir() {
        return dir(new File(getAppDir()), "images");
    }

    public static File getCropDir() {
        return dir(new File(getAppDir()), "crop");
    }

    public static String getPdfDir() {
        return dir(new File(getAppDir()), "pdf").getAbsolutePath();
    }

    public static File getTempDir() {
        return dir(LeApplication.getInstance().getCacheDir(), "temp");
    }

    /**
     * The cropped image when the doc has one on disk, else the original.
     */
    public static String getDocPath(Doc doc) {
        if (!TextUtils.isEmpty(doc.cropPath) && new File(doc.cropPath).exists()) {
            return doc.cropPath;
        }
        return doc.originPath;
    }

    public static String getFileName(String path) {
        return new File(path).getName();
    }

    /**
     * A name is valid when it is not blank, at most 255 characters and free of control characters
     * and of \ / : * ? " < > |.
     */
    public static boolean isValidFileName(String name) {
        if (name == null || name.trim().isEmpty() || name.length() > 255) {
            return false;
        }
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (c < 32 || "\\/:*?\"<>|".indexOf(c) >= 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Writes the bitmap as a JPEG (quality 100); false when the write fails.
     */
    public static boolean saveBitmap(File file, Bitmap bitmap) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            Logger.error(tag, e);
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public static boolean deleteFile(String path) {
        return !TextUtils.isEmpty(path) && new File(path).delete();
    }

    public static void deleteFiles(List<String> paths) {
        for (String path : paths) {
            deleteFile(path);
        }
    }
}
