/*
 * Builds three PdfRequest variants from one list of image paths: the originals, a medium set at
 * JPEG quality 50 and a small set at quality 10. compress does the work on an RxJava io thread and
 * delivers the list to the ResultCallback on the Android main thread. Each compressed image is
 * named by the MD5 of its source file, so ImageCache lookups reuse output from earlier runs. The
 * static running flag, set by compress and cleared by cancel, is checked before each stage, before
 * each image and again before the final callback.
 */
package com.prilaria.pdf.scanner.pdf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.text.TextUtils;

import com.prilaria.pdf.scanner.config.DebugUtil;
import com.prilaria.pdf.scanner.util.Logger;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class PdfCompressor {

    /**
     * Static, so a single cancel() affects whichever compress run is active; each compress call
     * sets it back to true.
     */
    private static boolean running;

    public static void compress(final List<String> list, final String fileName, final PdfCallbacks.ResultCallback resultCallback,
            final PdfCallbacks.ProgressCallback progressCallback) {
        running = true;
        // The cache folders must exist before compressImage writes files into them.
        ImageCache.createDirs();

        final List<PdfRequest> results = new ArrayList<>();
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> it) {
                try {
                    PdfRequest request = new PdfRequest(list, fileName, progressCallback);

                    // The first entry keeps the original paths, labelled with their summed size,
                    // e.g. files of 1536 and 512 bytes give 2048 bytes, formatted as "2.00KB".
                    request.label = formatSize(totalSize(list));
                    request.note = "big";
                    results.add(request);

                    if (running) {
                        // Type 0 selects the medium folder and quality 50; a null result from
                        // compressList is left out of results.
                        request = compressList(list, 0, fileName, progressCallback);
                        if (request != null) {
                            request.note = "mid";
                            results.add(request);
                        }
                    }

                    if (running) {
                        // Type 1 selects the small folder and quality 10.
                        request = compressList(list, 1, fileName, progressCallback);
                        if (request != null) {
                            request.note = "small";
                            results.add(request);
                        }
                    }

                    // Emits one placeholder value; the requests travel through the shared results
                    // list, not through the stream.
                    it.onNext(1);
                    it.onComplete();
                } catch (Exception e) {
                    // An exception before onComplete is only logged, so the observer never
                    // completes and no result is delivered.
                    Logger.error("PDFCompress", e);
                }
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<Integer>() {
                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {

                    }

                    public void onValue(Integer value) {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                        // Delivers only when not cancelled and all three variants were added; if a
                        // compression stage returned null or was skipped after cancel, the
                        // callback does not run.
                        if (running && results.size() == 3) {
                            resultCallback.onResult(results);
                        }
                    }

                    @Override
                    public void onNext(Integer value) {
                        onValue(value);
                    }
                });
    }

    /**
     * Only flips the flag; an image already being compressed finishes before the loops see the
     * change.
     */
    public static void cancel() {
        running = false;
    }

    /**
     * Produces one compressed copy per source image, in input order. A cached file for the same
     * MD5 and type is reused without decoding. Images that fail to decode or write are skipped, so
     * the request can hold fewer paths than the input. A cancel stops the loop early, but a
     * request for the paths done so far is still returned.
     */
    private static PdfRequest compressList(List<String> list, int type, String fileName,
            PdfCallbacks.ProgressCallback progressCallback) {
        try {
            List<String> compressedList = new ArrayList<>();

            for (String path : list) {
                if (!running) {
                    break;
                }

                String md5 = fileMd5(new File(path));
                String cached = ImageCache.getCachedPath(md5, type);
                if (cached != null) {
                    compressedList.add(cached);
                    continue;
                }
                String compressedPath = compressImage(path, type, md5);
                if (compressedPath != null) {
                    compressedList.add(compressedPath);
                }
            }

            PdfRequest request = new PdfRequest(compressedList, fileName, progressCallback);
            // The label sums the compressed files' sizes, so it can be compared with the label of
            // the originals.
            request.label = formatSize(totalSize(compressedList));
            return request;
        } catch (Exception e) {
            Logger.error("PDFCompress", e);
        }

        return null;
    }

    /**
     * Decodes the source and writes it as JPEG to the cache path for its MD5 and type. It then
     * copies the EXIF orientation tag across, because a decoded bitmap carries no EXIF data.
     * Returns the written path, or null when decoding fails or an IOException occurs.
     */
    private static String compressImage(String path, int type, String md5) {

        Bitmap bitmap;
        FileOutputStream fileOutputStream;

        try {
            bitmap = BitmapFactory.decodeFile(path);
        } catch (OutOfMemoryError outOfMemoryError) {
            Logger.error("PDFCompress", outOfMemoryError);
            // The retry decodes at half width and height, about a quarter of the pixel memory,
            // e.g. a 4000x3000 photo decodes as 2000x1500.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            options.inSampleSize = 2;
            options.inPurgeable = true;
            options.inInputShareable = true;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

            bitmap = BitmapFactory.decodeFile(path, options);
        }
        // decodeFile gives null for unreadable or non-image files; such paths are left out of the
        // compressed list.
        if (bitmap == null) {
            return null;
        }

        File file = new File(ImageCache.buildPath(md5, type));

        /* 设置JPEG压缩质量 */
        int quality = type == 0 ? 50 : 10;

        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            fileOutputStream = new FileOutputStream(file);
            // The JPEG quality is on a 0–100 scale: 50 for type 0 and 10 otherwise.
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();

            // Pixel memory is released once the JPEG is written, before the EXIF step reads the
            // files again.
            bitmap.recycle();

            /* 将原图的方向信息写入压缩图 */
            ExifInterface sourceExif = new ExifInterface(path);
            // -1 is returned when the source has no orientation tag, and is then written to the
            // copy as the string "-1".
            int orientation = sourceExif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
            ExifInterface copyExif = new ExifInterface(file.getPath());
            copyExif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
            // saveAttributes rewrites the JPEG file so the copied tag persists.
            copyExif.saveAttributes();

            return file.getPath();
        } catch (IOException e) {
            e.printStackTrace();
            Logger.error("PDFCompress", e);
        }

        return null;
    }

    /**
     * Sums the sizes of the non-empty paths. An exception, such as the missing-file error thrown
     * when DebugUtil.isDebug() is true, ends the loop and returns the partial total.
     */
    private static long totalSize(List<String> list) {
        long result = 0L;
        try {
            for (String path : list) {
                if (!TextUtils.isEmpty(path)) {
                    result += fileSize(path);
                }
            }
        } catch (Exception exception) {
            Logger.error("PDFCompress", exception);
        } catch (Throwable ignored) {
        }
        return result;
    }

    private static long fileSize(String path) throws Exception {
        if (TextUtils.isEmpty(path)) {
            return 0;
        } else {
            return fileSize(new File(path));
        }
    }

    /**
     * Size comes from available() on a freshly opened stream. A missing file counts as 0 bytes,
     * except when DebugUtil.isDebug() is true, where it throws instead.
     */
    private static long fileSize(File file) throws Exception {
        long size;
        FileInputStream inputStream = null;
        //获取文件大小
        try {

            if (file.exists()) {
                inputStream = new FileInputStream(file);
                size = inputStream.available();
            } else {
                // 调试模式下无文件时抛异常
                if (DebugUtil.isDebug()) {
                    throw new Exception(file.getPath() + " file no exist");
                } else {
                    size = 0;
                }
            }
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return size;
    }

    /**
     * Picks the largest unit the size reaches, with two decimals from "#.00", e.g. 1572864 bytes
     * is at least 1048576, and 1572864 / 1048576 = 1.5 gives "1.50MB"; 512 bytes gives "512.00B".
     */
    private static String formatSize(long size) {
        DecimalFormat format = new DecimalFormat("#.00");
        if (size == 0) {
            return "0B";
        } else if (size < 1024) {
            return format.format(size) + "B";
        } else if (size < 1048576) {
            return format.format((double) size / 1024) + "KB";
        } else if (size < 1073741824) {
            return format.format((double) size / 1048576) + "MB";
        } else {
            return format.format((double) size / 1073741824) + "GB";
        }
    }


    //以下为获取图片md5的工具方法
    private static String fileMd5(File file) {
        // Returns null for a directory or a missing path. Otherwise it streams the file in
        // 1024-byte blocks into an MD5 digest and returns the 16-byte result as 32 lowercase hex
        // characters.
        if (!file.isFile()) {
            return null;
        }
        MessageDigest digest;
        FileInputStream in = null;
        byte[] buffer = new byte[1024];
        int len;
        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
            in.close();
            return toHex(digest.digest());
        } catch (Exception e) {
            Logger.error("PDFCompress", e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Each byte is masked to 0..255 and padded to two hex digits, e.g. byte -1 becomes "ff" and 10
     * becomes "0a", so the output is twice the input length.
     */
    private static String toHex(byte[] data) {
        if (data == null || data.length <= 0) {
            return null;
        }

        StringBuilder result = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            String number = Integer.toHexString(data[i] & 0xFF);
            if (number.length() < 2) {
                result.append(0);
            }

            result.append(number);
        }

        return result.toString();
    }
}
