/*
 * Sends one image at a time to a text-detection HTTP endpoint and passes the recognized text to a
 * listener on the main thread. recognize records the file path as the current request and starts a
 * 15-second timer. recognizeInternal then works on an I/O thread: it Base64-encodes the file,
 * posts it with OkHttp and parses the JSON reply, and the result moves to the main thread before
 * the listener runs. The static fields ocrActive, verificationCode and timeoutDisposable are
 * shared by every call, so a newer recognize or a cancel makes older replies stale. A reply for
 * the current request stops the timer; if the timer fires first, the listener gets a timeout
 * report, and a later reply is still passed on.
 */
package com.prilaria.pdf.scanner.OCR;

import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;

import com.prilaria.pdf.scanner.LeApplication;
import com.prilaria.pdf.scanner.R;
import com.prilaria.pdf.scanner.analytics.Analytics;
import com.prilaria.pdf.scanner.analytics.AnalyticsEvent;
import com.prilaria.pdf.scanner.util.BitmapUtils;
import com.prilaria.pdf.scanner.util.Logger;
import com.prilaria.pdf.scanner.util.ToastOptions;
import com.prilaria.pdf.scanner.util.ToastUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.io.IOException;
import java.net.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleOcrUtil {

   /**
    * Base64 text of the endpoint URL, decoded on each request when the ocr.server system property
    * is unset; volatile so a value written on another thread is seen by the I/O thread that reads
    * it.
    */
   public static volatile String encodedUrl = "";

   /**
    * filePath is the path given to recognize, or an empty string for a timeout; strings is null
    * when nothing was found, so the listener never receives an empty list.
    */
   public interface OnCompleteListener {
      void onComplete(String filePath, List<String> strings);
   }

   /**
    * Cleared by cancel and set again by recognize; while it is false, onNext drops results.
    */
   private static boolean ocrActive;

   /**
    * Pending 15-second timer subscription; startTimeout disposes the old one first, so at most one
    * timer is pending at a time.
    */
   private static Disposable timeoutDisposable;

   /**
    * Path of the most recent recognize call; a request started with a different path is treated as
    * stale.
    */
   private static String verificationCode = "";

   /**
    * An HTTP call already enqueued still finishes, but its result is dropped in onNext unless
    * recognize has been called again in the meantime.
    */
   public static void cancel() {
      ocrActive = false;
      if(timeoutDisposable != null) {
         timeoutDisposable.dispose();
         timeoutDisposable = null;
      }
   }

   /**
    * The path is both the image to read and the token that comes back to the listener, so a second
    * call with another path makes the first request stale.
    */
   public static void recognize(String filePath, OnCompleteListener listener) {
      ocrActive = true;
      verificationCode = filePath;
      recognizeInternal(filePath, filePath, listener);
   }

   // True when the request was cancelled or replaced by a newer one
   private static boolean isStale(String filePath) {
      return !verificationCode.equals(filePath) || !ocrActive;
   }

   private static void recognizeInternal(String filePath, String code, OnCompleteListener listener) {
      startTimeout(listener);
      Observable.create(new ObservableOnSubscribe<List<String>>() {
         @Override
         public void subscribe(ObservableEmitter<List<String>> emitter) throws Exception {
            // A request that is replaced or cancelled before this runs on the I/O thread sends
            // nothing and emits an empty list.
            if(isStale(code)) {
               emitter.onNext(new ArrayList<>());
               return;
            }
            // Encoding runs on the io scheduler, and OkHttp then calls the callback on its own
            // thread; observeOn below moves each emission to the main thread.
            sendRequest(BitmapUtils.encodeFileToBase64(filePath), new Callback() {
               @Override
               public void onFailure(Call call, IOException e) {
                  // Reported like "no text": the listener gets an empty list at once.
                  emitter.onNext(new ArrayList<>());
                  Logger.error("GoogleOCRUtil", "OCR failed " + e.getMessage());
               }

               @Override
               public void onResponse(Call call, Response response) throws IOException {
                  ResponseBody body = response.body();
                  if (body == null) {
                     emitter.onNext(new ArrayList<>());
                     return;
                  }
                  // string() reads the whole body into memory and closes it.
                  String respBody = body.string();
                  Logger.debug("GoogleOCRUtil", respBody);

                  // An empty body gives an empty list, reported the same way as onFailure.
                  emitter.onNext(parseResponse(respBody));
               }
            });
         }
      })
 .subscribeOn(io.reactivex.schedulers.Schedulers.io())
.observeOn(AndroidSchedulers.mainThread())
.subscribe(new Observer<List<String>>() {

 // The disposable is not kept, so this stream cannot be unsubscribed; cancellation works only
 // through ocrActive and the staleness check.
 @Override
 public void onSubscribe(Disposable disposable) {

 }

 @Override
 public void onNext(List<String> strings) {
    // After cancel, results are dropped.
    if(ocrActive) {
       // Only the current request stops the timer, so a stale reply leaves the newer request's
       // timeout running.
       if(timeoutDisposable != null && !isStale(code)) {
          timeoutDisposable.dispose();
          timeoutDisposable = null;
       }
       // Empty lists are reported as null, for example after a network failure or a reply with no
       // annotations.
       if (strings.size() > 0) {
          listener.onComplete(code, strings);
       } else {
          listener.onComplete(code, null);
       }
    }
 }

 @Override
 public void onError(Throwable e) {

 }

 @Override
 public void onComplete() {

 }
});
   }


   /**
    * Expects {"responses":[{"textAnnotations":[{"description":...}]}]}. Returns an empty list for an empty
    * response. Returns an empty list when fields are missing or the JSON is malformed. Otherwise
    * returns a single entry, the first annotation's description.
    */
   private static ArrayList<String> parseResponse(String response) {
      if (TextUtils.isEmpty(response)) {
         return new ArrayList<>();
      }
      ArrayList<String> result = new ArrayList<>();
      try {
         JSONObject jsonObject =  new JSONObject(response);
         // A missing or empty responses array throws JSONException here, which is caught, so the
         // result stays empty.
         jsonObject = jsonObject.getJSONArray("responses").getJSONObject(0);
         JSONArray textAnnotations = jsonObject.getJSONArray("textAnnotations");
         // An empty annotations array throws nothing but adds nothing, so onNext reports null to
         // the listener.
         if (textAnnotations.length() >= 1) {
            String text = textAnnotations.getJSONObject(0).getString("description");
            result.add(text);
         }
      } catch (JSONException e) {
         e.printStackTrace();
      }

      return result;
   }

   // Reports a timeout if no result arrives within 15 seconds
   private static void startTimeout(OnCompleteListener listener) {
      // Cancelling the previous timer keeps an older request from raising a timeout during a newer
      // one.
      if(timeoutDisposable != null) {
         timeoutDisposable.dispose();
         timeoutDisposable = null;
      }
      // The timer emits once after 15 seconds and then completes; all timeout handling is in
      // onComplete.
      Observable.timer(15L, TimeUnit.SECONDS)
              .subscribeOn(io.reactivex.schedulers.Schedulers.io())
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(new Observer<Long>() {

                 @Override
                 public void onSubscribe(Disposable disposable) {
                    // Storing the disposable lets cancel and a reply in onNext stop this timer
                    // before it fires.
                    timeoutDisposable = disposable;
                 }

                 @Override
                 public void onNext(Long aLong) {

                 }

                 @Override
                 public void onError(Throwable e) {

                 }

                 @Override
                 public void onComplete() {
                    if(OcrTask.getCurrentSource() == OcrTask.cameraSource) {
                       Analytics.getInstance().logEvent("cemera_googleocr_return", new AnalyticsEvent("cemera_googleocr_return", "overtime"));
                    } else {
                       Analytics.getInstance().logEvent("editor_googleocr_return", new AnalyticsEvent("editor_googleocr_return", "overtime"));
                    }
                    ToastUtil.show(LeApplication.getInstance(), R.string.ocr_time_out, new ToastOptions.Builder().setGravity(Gravity.CENTER).build());
                    // An empty path differs from any non-empty path OcrTask has stored, so OcrTask
                    // only closes its loading dialog and shows no result.
                    listener.onComplete("", null);
                 }
              });
   }

   private static void sendRequest(String base64Data, Callback callback) {
      // A new client is built for each request and bypasses any system proxy.
      OkHttpClient client = new OkHttpClient().newBuilder().proxy(Proxy.NO_PROXY)
                .build();

      // Builds {"requests":[{"image":{"content":base64},"features":[{"type":"TEXT_DETECTION"}]}]}.
      JSONObject jsonBody = new JSONObject();

      try {
         JSONObject requestJson = new JSONObject();
         JSONObject imageJson = new JSONObject();
         imageJson.put("content", base64Data);
         requestJson.put("image", imageJson);
         JSONObject featureJson = new JSONObject();
         featureJson.put("type", "TEXT_DETECTION");
         JSONArray featureArray = new JSONArray();
         featureArray.put(0, featureJson);
         requestJson.put("features", featureArray);
         JSONArray requestArray = new JSONArray();
         requestArray.put(0, requestJson);
         jsonBody.put("requests", requestArray);
         Logger.debug("GoogleOCRUtil", "request json-----:"+jsonBody.toString());
      } catch (JSONException e) {
         Logger.error("GoogleOCRUtil", e);
         // Fails at once on the calling I/O thread with a null Call; the onFailure above ignores
         // the Call and emits an empty list.
         callback.onFailure(null, new IOException(e));
          return;
      }

      // The ocr.server system property, when set, overrides the decoded URL; "/v1/images:annotate"
      // is appended to it.
      String requestURI = System.getProperty("ocr.server") != null ? System.getProperty("ocr.server") + "/v1/images:annotate" : new String(Base64.decode(encodedUrl, Base64.DEFAULT));
      Request request = new Request.Builder()
              .url(requestURI)
              .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                      jsonBody.toString()))
              .build();


      // enqueue returns at once, and the callback runs later on an OkHttp thread.
      client.newCall(request).enqueue(callback);
   }
}
