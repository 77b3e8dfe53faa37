/*
 * Runs one OCR request for a screen and shows its outcome. recognize opens a cancellable loading
 * dialog and starts either the Google path or the OcrManager path, with the image path as a check
 * value. Each callback closes the loading dialog and ignores any result whose path differs from
 * the latest request. It shows a toast when nothing was found and otherwise opens OcrResultDialog,
 * turning TencentOcrResult items into their text first. The source given to the constructor is
 * kept in a static field, which other classes read to pick analytics event names.
 */
package com.prilaria.pdf.scanner.OCR;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;

import com.prilaria.pdf.scanner.LeApplication;
import com.prilaria.pdf.scanner.R;
import com.prilaria.pdf.scanner.analytics.Analytics;
import com.prilaria.pdf.scanner.analytics.AnalyticsEvent;
import com.prilaria.pdf.scanner.util.Logger;
import com.prilaria.pdf.scanner.util.ToastOptions;
import com.prilaria.pdf.scanner.util.ToastUtil;
import com.prilaria.pdf.scanner.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class OcrTask{

   /**
    * Values for the source argument and for currentSource; they are plain public statics, not
    * constants.
    */
   public static int cameraSource = 0;
   public static int editorSource = 1;
   private final String tag = "OCRTask";
   private String verificationCode;
   private Context context;
   private OcrResultDialog resultDialog;
   private LoadingDialog loadingDialog;
   private boolean useGoogle;

   /**
    * Static and overwritten by every constructor, so the most recently created task decides the
    * source used for analytics everywhere.
    */
   private static int currentSource;

   public static int getCurrentSource() {
      return currentSource;
   }


   public OcrTask(Context context, int source, boolean useGoogle) {
      this.context = context;
      currentSource = source;
      this.useGoogle = useGoogle;
   }

   public void setUseGoogle(boolean useGoogle) {
      this.useGoogle = useGoogle;
   }

   public void recognize(String path) {
      // Kept so that replies for an older path, or the empty path a timeout sends, are ignored by
      // the callbacks.
      this.verificationCode = path;
      prepareDialogs();
      if (useGoogle) {
         GoogleOcrUtil.recognize(verificationCode, this::onGoogleResult);
      } else {
         OcrManager.recognize(path, this::onTencentResult);
      }
   }

   private void onGoogleResult(String code, List strings) {
      // The loading dialog closes first, even for a reply that is then ignored.
      loadingDialog.cancelIfSafe();
      if (verificationCode == null || !verificationCode.equals(code)) {
         Logger.error(tag, "verificationCode=" + verificationCode);
         Logger.error(tag, "filePath=" + code);
         return;
      }

      if (strings == null || strings.size() == 0) {
         Logger.error(tag, "strings is null or empty.");
         ToastUtil.show(LeApplication.getInstance(), R.string.ocr_detect_failed, new ToastOptions.Builder().setGravity(Gravity.CENTER).build());
         return;
      }

      resultDialog.showResults(strings);
   }

   private void onTencentResult(String code, List results) {
      loadingDialog.cancelIfSafe();

      if (verificationCode == null || !verificationCode.equals(code)) {
         Logger.error(tag, "verificationCode=" + verificationCode);
         Logger.error(tag, "filePath=" + code);
         return;
      }

      if (results == null || results.size() == 0) {
         Logger.error(tag, "strings is null or empty.");
         ToastUtil.show(LeApplication.getInstance(), R.string.ocr_detect_failed, new ToastOptions.Builder().setGravity(Gravity.CENTER).build());
         return;
      }

      ArrayList<String> content = new ArrayList<>();
      // Unchecked cast: any element that is not a TencentOcrResult throws ClassCastException here.
      for (TencentOcrResult result : (List<TencentOcrResult>) results) {
         content.add(result.getText());
      }

      resultDialog.showResults(content);
   }

   /**
    * Both dialogs are built once per task and reused; only googleMode is refreshed on each call.
    */
   private void prepareDialogs() {
      if (resultDialog == null) {
         resultDialog = new OcrResultDialog(context);
      }
      resultDialog.setGoogleMode(useGoogle);
      if (loadingDialog == null) {
         loadingDialog = new LoadingDialog(context, true);
      }
      loadingDialog.showModeWithCancel(2, new DialogInterface.OnCancelListener() {
         @Override
         public void onCancel(DialogInterface dialog) {
            // Cancelling the loading dialog stops the engine that is running and logs a "cancel"
            // return event for the current source.
            if (useGoogle) {
               GoogleOcrUtil.cancel();
               if (currentSource == cameraSource) {
                  Analytics.getInstance().logEvent("cemera_googleocr_return", new AnalyticsEvent("cemera_googleocr_return", "cancel"));
               } else {
                  Analytics.getInstance().logEvent("editor_googleocr_return", new AnalyticsEvent("editor_googleocr_return", "cancel"));
               }
            } else {
               OcrManager.stop();
               if (currentSource == cameraSource) {
                  Analytics.getInstance().logEvent("cemera_ocr_return", new AnalyticsEvent("cemera_ocr_return", "cancel"));
               } else {
                  Analytics.getInstance().logEvent("editor_ocr_return", new AnalyticsEvent("editor_ocr_return", "cancel"));
               }
            }
        }
      });
   }

   /**
    * Stops both engines whichever one is running, then closes any dialogs that were created.
    */
   public void stop() {
      OcrManager.stop();
      GoogleOcrUtil.cancel();
      if (loadingDialog != null) loadingDialog.cancelIfSafe();
      if (resultDialog != null) resultDialog.dismiss();
   }



}
