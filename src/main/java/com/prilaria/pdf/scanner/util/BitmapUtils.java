package com.prilaria.pdf.scanner.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class BitmapUtils {

    private static final String tag = "BitmapUtils";

    /**
     * A new bitmap turned clockwise by degrees; the same bitmap when degrees is a multiple of 360.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        if (bitmap == null || degrees % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Decodes with the largest power-of-two sample size that keeps both sides at least reqSize
     * pixels (or the full image when it is smaller); null when the file cannot be decoded.
     */
    public static Bitmap decodeSampledBitmap(String path, int reqSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= reqSize && options.outHeight / (sample * 2) >= reqSize) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Clockwise degrees (0, 90, 180 or 270) the file's EXIF orientation asks for; 0 when unknown.
     */
    public static int getExifOrientation(String path) {
        try {
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException | RuntimeException e) {
            Logger.warn(tag, "no exif: " + path);
            return 0;
        }
    }

    /**
     * The file's bytes as Base64 without line breaks; null when it cannot be read.
     */
    public static String encodeFileToBase64(String path) {
        File file = new File(path);
        byte[] data = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
        } catch (IOException e) {
            Logger.error(tag, e);
            return null;
        }
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
