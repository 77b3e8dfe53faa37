/*
 * Translates text through a remote service and hands the result to a callback on the main thread.
 * translate marks the text as the current request in static state. doTranslate then starts a
 * 15-second timeout and, on an io thread, builds and signs form parameters and posts them with
 * OkHttp. The JSON reply is split into a list, and handleResult delivers it unless cancel ran. The
 * static fields hold one current request and one timeout, so a newer call makes older ones stale.
 */
package com.prilaria.pdf.scanner.translate;

import android.text.TextUtils;
import android.view.Gravity;

import com.prilaria.pdf.scanner.LeApplication;
import com.prilaria.pdf.scanner.OCR.OcrManager;
import com.prilaria.pdf.scanner.R;
import com.prilaria.pdf.scanner.util.Logger;
import com.prilaria.pdf.scanner.util.ToastOptions;
import com.prilaria.pdf.scanner.util.ToastUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.Proxy;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class TencentTranslator {

  private static boolean active;
  /**
   * Text of the latest translate call; requests carrying another key are stale.
   */
  private static String lastText = "";
  /**
   * Only one timeout runs at a time: startTimeout disposes the previous one, and cancel or a
   * current result clears it.
   */
  private static Disposable timeoutDisposable;

  /**
   * Cancels the pending translation.
   */
  public static void cancel() {
    // Results that arrive later are dropped in handleResult, and the timeout no longer fires.
    active = false;
    if (timeoutDisposable != null) {
      timeoutDisposable.dispose();
      timeoutDisposable = null;
    }
  }

  public static void translate(final String text, final String source,
    final String target, final TranslateCallback callback) {
    active = true;
    lastText = text;
    // The key is the text itself, so a second request for identical text does not make the first
    // one stale.
    final String key = text;
    doTranslate(text, source, target, key, callback);
  }

  private static void doTranslate(final String text, final String source,
    final String target, final String key, final TranslateCallback callback) {

    startTimeout(callback);

    Observable.create(new ObservableOnSubscribe<List<String>>() {
      @Override
      public void subscribe(final ObservableEmitter<List<String>> emitter) {

        // Checking before and after building params lets a newer translate or a cancel skip the
        // network call; the empty list then reaches the callback as null, or nothing at all after
        // cancel.
        if (isStale(key)) {
          emitter.onNext(new ArrayList<String>());
          return;
        }

        HashMap<String, String> params = buildParams(text, source, target);

        if (isStale(key)) {
          emitter.onNext(new ArrayList<String>());
          return;
        }

        // Failures and responses without a body emit an empty list, which handleResult reports as
        // null.
        postRequest(params, new Callback() {
          @Override
          public void onFailure(Call call, IOException e) {
            emitter.onNext(new ArrayList<String>());
            Logger.error("TencenTranslateUtil", "OCR failed " + e.getMessage());
          }

          @Override
          public void onResponse(Call call, Response response)
            throws IOException {
            ResponseBody body = response.body();
            if (body == null) {
              emitter.onNext(new ArrayList<String>());
              return;
            }
            String rst = body.string();
            Logger.debug("TencenTranslateUtil", rst);
            emitter.onNext(parseResult(rst));
          }
        });
      }
    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
      .subscribe(new Observer<List<String>>() {
        @Override
        public void onSubscribe(Disposable d) {
        }

        @Override
        public void onNext(List<String> result) {
          handleResult(result);
        }

        @Override
        public void onError(Throwable e) {
        }

        @Override
        public void onComplete() {
        }

        // A stale result still reaches the callback with its own older key, but only a current one
        // stops the timeout; an empty list is reported as null.
        public void handleResult(List<String> result) {
          if (!active) {
            return;
          }

          if (timeoutDisposable != null && !isStale(key)) {
            timeoutDisposable.dispose();
            timeoutDisposable = null;
          }

          if (result.size() > 0) {
            callback.onResult(key, result);
          } else {
            callback.onResult(key, null);
          }
        }
      });
  }

  /**
   * Empty input, a ret that is absent (read as -1) or non-zero, a missing data object and
   * malformed JSON all give an empty list.
   */
  private static ArrayList<String> parseResult(String json) {

    if (TextUtils.isEmpty(json)) {
      return new ArrayList<>();
    }

    ArrayList<String> data = new ArrayList<>();
    try {
      JSONObject object = new JSONObject(json);
      int errorCode = object.optInt("ret", -1);
      if (errorCode != 0) {
        return new ArrayList<>();
      }

      JSONObject dataObject = object.optJSONObject("data");
      if (dataObject == null) {
        return data;
      }
      // Example: "Hi@Bye@" splits to [Hi, Bye], since split drops trailing empty pieces.
      String result = dataObject.optString("target_text");
      Logger.debug("+++++++", result);
      //按@分割 返回数组
      String[] temp = result.split("@");
      data.addAll(Arrays.asList(temp));
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return data;
  }

  private static void startTimeout(final TranslateCallback callback) {
    if (timeoutDisposable != null) {
      timeoutDisposable.dispose();
      timeoutDisposable = null;
    }

    // The timer emits once and completes after 15 seconds; onComplete shows a toast and calls back
    // on the main thread with an empty key and null data.
    Observable.timer(15, TimeUnit.SECONDS).subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Long>() {
      @Override
      public void onSubscribe(Disposable d) {
        timeoutDisposable = d;
      }

      @Override
      public void onNext(Long tick) {

      }

      @Override
      public void onError(Throwable e) {

      }

      @Override
      public void onComplete() {
        ToastUtil.show(LeApplication.getInstance(), R.string.ocr_time_out,
          new ToastOptions.Builder().setGravity(Gravity.CENTER).build());
        callback.onResult("", null);
      }
    });
  }

  /**
   * Stale once a newer translate has replaced the text or cancel has cleared the flag.
   */
  private static boolean isStale(String key) {
    return !lastText.equals(key) || !active;
  }

  /**
   * Adds the app id, a nonce from OcrManager.randomString(8), the Unix time in seconds, and the
   * text capped at 500 characters: a 620-character text is sent as its first 500.
   */
  private static HashMap<String, String> buildParams(final String text,
    final String source, final String target) {
    HashMap<String, String> params = new HashMap<>();

    //申请的id值
    params.put("app_id", "YOUR_APP_ID");
    //随机字符串
    params.put("nonce_str", OcrManager.randomString(8));
    //时间戳
    params.put("time_stamp", System.currentTimeMillis() / 1000 + "");

    String tmp = text;
    if (text.length() > 500) {
      tmp = text.substring(0, 500);
    }
    params.put("text", tmp);
    params.put("source", source);
    params.put("target", target);
    return params;
  }

  /**
   * Builds a new client per request that bypasses any system proxy. If computeSign returns null
   * nothing is sent and no callback runs, so the timeout ends that request; an encoding error goes
   * to onFailure.
   */
  private static void postRequest(HashMap<String, String> params, Callback callback) {
    OkHttpClient client = new OkHttpClient()
      .newBuilder()
      .proxy(Proxy.NO_PROXY)
      .build();

    FormBody.Builder formBody =
      new FormBody.Builder();

    // Values are sent as given, while the signature covers them trimmed and leaves out blank ones.
    for (String key : params.keySet()) {
      formBody.add(key, params.get(key));
    }

    String sign = null;
    try {
      sign = computeSign(params);
      if (sign == null) {
        return;
      }

      formBody.add("sign", sign);
    } catch (IOException e) {
      callback.onFailure(null, e);
      return;
    }

    FormBody body = formBody.build();
    Request.Builder requestBuilder = new Request.Builder();
    // The ocr.server system property can replace the host; the path stays fixed.
    Request request = requestBuilder.url(
      System.getProperty("ocr.server", "https://api.ai.qq.com") + "/fcgi-bin/nlp/nlp_texttranslate")
      .post(body)
      .build();

    Call call = client.newCall(request);
    // Asynchronous: the callback runs on an OkHttp thread, which then emits into the Rx pipeline.
    call.enqueue(callback);
  }

  //计算sign,具体是所有参数按照字段名的ascii码从小到大排序（字典序)后
  // ，使用URL键值对的格式(即”key1=value1&key2=value2”)拼接成字符串，最后拼接key后做MD5运算。
  private static String computeSign(HashMap<String, String> params)
    throws UnsupportedEncodingException {

    // 先将参数以其参数名的字典序升序进行排序
    Map<String, String> sortedParams = new TreeMap<>(params);
    Set<Map.Entry<String, String>> entrys = sortedParams.entrySet();

    // 遍历排序后的字典，将所有参数按"key=value"格式拼接在一起
    StringBuilder str = new StringBuilder();
    // Skips null or blank values, blank keys and any sign entry. Example: app_id=A, source=en and
    // text "a b" give app_id=A&source=en&text=a+b, since URLEncoder writes a space as +.
    for (HashMap.Entry<String, String> param : entrys) {
      if (param.getValue() == null || "".equals(param.getKey().trim())
        || "sign".equals(param.getKey().trim()) || "".equals(param.getValue()
        .trim())) {
        continue;
      }
      Logger.debug("00000000", param.getKey() + "=" + param.getValue());
      str.append(param.getKey().trim()).append("=").append(
        URLEncoder.encode(param.getValue().trim(), "UTF-8")).
        append("&");
    }
    // Swaps the trailing & for the app_key pair, but only when at least one pair was written.
    if (str.length() > 0) {
      str.deleteCharAt(str.length() - 1).append("&app_key=" + "YOUR_APP_KEY");
    }

    String sign;
    try {
      sign = OcrManager.md5(str.toString());
      Logger.debug("TencenTranslateUtil", "sign:" + sign);
      return sign;
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * Receives the request key, or an empty key on timeout, with null data when nothing usable came
   * back; both paths deliver on the main thread.
   */
  public interface TranslateCallback {

    void onResult(String key, List<String> data);
  }
}
