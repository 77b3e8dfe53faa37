package com.prilaria.pdf.scanner.OCR;

import android.util.Base64;

/**
 * Base64 for request bodies: one line, no wrapping.
 */
public class Base64Util {

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
