/*
 * Maps an image name and a compression type to a JPEG path in one of two subfolders of the app
 * directory, and creates those folders. createDirs must run before any file is written there.
 * getCachedPath checks the same path that buildPath gives for writing, so a lookup finds exactly
 * what a compression run stored.
 */
package com.prilaria.pdf.scanner.pdf;

import com.prilaria.pdf.scanner.util.FileUtils;

import java.io.File;

public class ImageCache {

    private static final String rootDir = FileUtils.getAppDir();
    private static final String mediumDir = rootDir + "/medium";
    private static final String ordinaryDir = rootDir + "/ordinary";

    public static void createDirs() {
        // Order matters: mkdir creates one level only, so the root has to exist before its medium
        // and ordinary children can be made.
        makeDir(rootDir);
        makeDir(mediumDir);
        makeDir(ordinaryDir);
    }

    private static void makeDir(String path) {
        File file = new File(path);

        if (!file.exists()) {
            file.mkdir();
        }
    }

    public static String getCachedPath(String name, int type) {
        File file = new File(buildPath(name, type));
        if (file.exists()) {
            return file.getPath();
        }

        // A null result tells the caller to compress the image itself.
        return null;
    }

    /**
     * 压缩类型 mid，medium目录是中图
     * 压缩类型 small，ordinary目录是小图
     *
     * @param name 图片的md5值
     * @param type 压缩类型 0是中图，其他是小图
     * @return 压缩图的位置
     */

    public static String buildPath(String name, int type) {
        // Any type other than 0 falls to the small folder, e.g. name "ab12" with type 1 gives the
        // ordinary folder path ending in ab12.jpg.
        if (type == 0) {
            return mediumDir + "/" + name + ".jpg";
        } else {
            return ordinaryDir + "/" + name + ".jpg";
        }
    }
}
