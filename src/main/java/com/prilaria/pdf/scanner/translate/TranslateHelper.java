/*
 * Runs a two-stage pipeline that passes the given text to OcrManager, joins the recognized pieces
 * and sends them to TencentTranslator, then reports to a TranslateListener. Each translate call
 * records its input in sourceText, and both asynchronous callbacks compare their captured input
 * against it. A result that belongs to an earlier call is dropped without any listener call.
 * release() stops recognition and cancels translation.
 */
package com.prilaria.pdf.scanner.translate;

import android.content.Context;
import android.text.TextUtils;

import com.prilaria.pdf.scanner.OCR.OcrManager;
import com.prilaria.pdf.scanner.OCR.TencentOcrResult;
import com.prilaria.pdf.scanner.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Translate helper, on this class responses for orc and translate
 */

public class TranslateHelper {

    private Context context;
    /**
     * Input of the most recent translate call, shared by all pending callbacks. A callback whose
     * captured text no longer equals it is discarded.
     */
    private String sourceText;

    public TranslateHelper(Context context) {
        this.context = context;
    }

    /**
     * Base on giving parameters to recognize and translate text
     */
    public void translate(final String text, final String from, final String to, final TranslateListener listener) {
        // This is recorded before anything else, so a newer call at once marks every older pending
        // callback as stale.
        sourceText = text;
        listener.onStart();
        if (TextUtils.isEmpty(text)) {
            // Empty or null input gets onError with an empty message after onStart, and
            // recognition never starts.
            listener.onError("");
            return;
        }
        OcrManager.recognize(text, new OcrManager.OcrCallback() {
            @Override
            public void onComplete(String input, final List<TencentOcrResult> results) {
                // Stale check: if another translate call replaced sourceText meanwhile, this
                // recognition result is ignored.
                if (sourceText != null && sourceText.equals(text)) {
                    if (results == null || results.size() <= 0) {
                        listener.onError("");
                        return;
                    }
                    final StringBuilder builder = new StringBuilder();
                    for (TencentOcrResult result : results) {
                        // Pieces are joined with '@'. For example "Hi" and "There" build
                        // "Hi@There@", and the deleteCharAt below strips the trailing separator to
                        // give "Hi@There". The check above guarantees at least one piece, so the
                        // builder is never empty there.
                        builder.append(result.getText() + "@");
                    }
                    builder.deleteCharAt(builder.length() - 1);
                    Logger.debug("----", from + "->" + to + " text:" + builder.toString());
                    TencentTranslator.translate(builder.toString(), from, to, new TencentTranslator.TranslateCallback() {
                        @Override
                        public void onResult(String input, List<String> tranResults) {
                            // The stale check is repeated because a newer call may have started
                            // while translation was running.
                            if (sourceText != null && sourceText.equals(text)) {
                                ArrayList<TencentOcrResult> tencentOcrResults = new ArrayList<>();
                                if (tranResults != null && tranResults.size() > 0) {
                                    // Translations are paired with OCR boxes by index and stop at
                                    // the shorter list. With 3 boxes and 2 translations, the third
                                    // box gets no translated entry. Null or empty translations
                                    // give an empty list.
                                    for (int i = 0; i < tranResults.size() && i < results.size(); i++) {
                                        TencentOcrResult result = results.get(i);
                                        // Each translated entry reuses the position and size of
                                        // its source box, so it can be drawn over the same area.
                                        tencentOcrResults.add(new TencentOcrResult(result.getX(), result.getY(), result.getWidth(), result.getHeight(), tranResults.get(i)));
                                    }
                                }
                                // The listener receives the original OCR boxes and their
                                // translated copies. The cast needs the recognizer to deliver an
                                // ArrayList.
                                listener.onSuccess((ArrayList<TencentOcrResult>) results, tencentOcrResults);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Stops both stages of any pending request.
     */
    public void release() {
        OcrManager.stop();
        TencentTranslator.cancel();
    }

    /**
     * onStart fires first on every call, followed by onError or onSuccess, or by nothing at all
     * when a newer call supersedes it.
     */
    public interface TranslateListener {

        void onStart();

        void onSuccess(ArrayList<TencentOcrResult> srcResults, ArrayList<TencentOcrResult> tranResults);

        void onError(String message);
    }
}
