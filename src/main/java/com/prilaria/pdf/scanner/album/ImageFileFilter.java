package com.prilaria.pdf.scanner.album;

import java.io.File;
import java.io.FileFilter;
import java.util.Locale;

/**
 * Accepts the image files the album query asks for: jpeg, jpg, png and bmp, by extension.
 */
public class ImageFileFilter implements FileFilter {

    @Override
    public boolean accept(File file) {
        String name = file.getName().toLowerCase(Locale.US);
        return file.isFile() && (name.endsWith(".jpg") || name.endsWith(".jpeg")
                || name.endsWith(".png") || name.endsWith(".bmp"));
    }
}
