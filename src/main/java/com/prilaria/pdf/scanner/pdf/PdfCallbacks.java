/*
 * Groups two callbacks: one reports completion with a success flag and message, the other delivers
 * finished PdfRequest lists.
 */
package com.prilaria.pdf.scanner.pdf;

import java.util.List;

/**
 * <p>
 * PDF Creation callback.
 * </p>
 */
public interface PdfCallbacks {

    interface ProgressCallback {
        void onComplete(boolean isSuccess, String message);
    }

    interface ResultCallback {
        void onResult(List<PdfRequest> result);
    }
}
