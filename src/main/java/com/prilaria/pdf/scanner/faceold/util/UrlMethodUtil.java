package com.prilaria.pdf.scanner.faceold.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class UrlMethodUtil {

    /**
     * The bytes of a local file, or an empty array when it can't be read.
     */
    public static byte[] local2byte(String path) {
        try {
            return Files.readAllBytes(new File(path).toPath());
        } catch (IOException e) {
            return new byte[0];
        }
    }
}
