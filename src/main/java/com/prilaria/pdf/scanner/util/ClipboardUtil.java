package com.prilaria.pdf.scanner.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

import com.prilaria.pdf.scanner.LeApplication;

import java.util.List;

public class ClipboardUtil {

    /**
     * Puts the lines, joined by line breaks, on the clipboard; a null list copies nothing.
     */
    public static void copy(List<String> lines) {
        if (lines == null) {
            return;
        }
        ClipboardManager cm = (ClipboardManager) LeApplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            cm.setPrimaryClip(ClipData.newPlainText("text", TextUtils.join("\n", lines)));
        }
    }
}
