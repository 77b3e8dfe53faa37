/*
 * Sends an image file to a remote text-recognition service and hands the recognized words, with
 * their boxes, back to an OcrCallback on the main thread. recognize marks the image as current and
 * sets the running flag. requestOcr then starts a 15-second timer and, on an io thread, builds
 * signed form parameters and posts them with OkHttp. Results return through an Rx observer that
 * drops them after stop, cancels the timer only for the current image, and passes null for an
 * empty list. All state is static, so one recognition is tracked at a time and a new call
 * supersedes the previous one.
 */
package com.prilaria.pdf.scanner.OCR;

import android.text.TextUtils;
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
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.Proxy;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OcrManager {
    /**
     * Holds the 15-second timer of the request in flight. It is replaced on each start and
     * disposed once that request's result reaches the observer.
     */
    private static Disposable timeoutDisposable;
    /**
     * Holds the image of the latest recognize call; a request whose bindKey differs from it is
     * treated as stale.
     */
    private static String currentImage = "";
    /**
     * Cleared by stop. While it is false, every result is dropped and pending requests end before
     * encoding or sending.
     */
    private static boolean running;
    private static Random random = new Random();

    /**
     * Later results and the pending timeout are dropped. The network call itself is not cancelled.
     */
    public static void stop(){
        running = false;
        if (timeoutDisposable != null){
            timeoutDisposable.dispose();
            timeoutDisposable = null;
        }
    }

    /**
     * The image name doubles as the bind key, so the callback can tell which image a result
     * belongs to. A later call makes earlier in-flight requests stale.
     */
    public static void recognize(String imageName, OcrCallback callback) {
        running = true;
        currentImage = imageName;

        requestOcr(imageName,imageName,callback);
    }

    private static void requestOcr(String imageName, final String bindKey, final OcrCallback callback){
        // The timer starts before the work is scheduled, so both encoding time and network time
        // count toward the 15 seconds.
        startTimeout(callback);
        Observable.create(new ObservableOnSubscribe<List<TencentOcrResult>>() {
            @Override
            public void subscribe(final ObservableEmitter<List<TencentOcrResult>> emitter) {
                // A request already superseded when the io thread picks it up emits an empty list
                // and skips encoding the file.
                if (isStale(bindKey)) {
                    emitter.onNext(new ArrayList<TencentOcrResult>());
                    return;
                }

                HashMap<String, String> params = buildParams(imageName);
                // Checked again because encoding the file can take long enough for stop or a newer
                // image to arrive in the meantime.
                if (isStale(bindKey)){
                    emitter.onNext(new ArrayList<TencentOcrResult>());
                    return;
                }
                sendRequest(params, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // A network failure is reported as an empty list, which the observer turns
                        // into a null result.
                        emitter.onNext(new ArrayList<TencentOcrResult>());
                        Logger.error("TencentOCRUtil", "OCR failed " + e.getMessage());
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        ResponseBody body = response.body();
                        if (body == null) {
                            emitter.onNext(new ArrayList<TencentOcrResult>());
                            return;
                        }
                        // The whole body is read into memory on OkHttp's thread; observeOn moves
                        // the emission to the main thread.
                        String json = body.string();
                            Logger.debug("TencentOCRUtil",json);
                        emitter.onNext(parseResults(json));

                    }
                });
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<List<TencentOcrResult>>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(List<TencentOcrResult> tencentOcrResults) {
                // After stop, nothing reaches the callback, not even a result for the current
                // image.
                if (!running){
                    return;
                }
                // Only the current image's result cancels the timer, so a late result from a
                // superseded image cannot cancel the newer request's timeout. Stale results still
                // reach the callback with their own bindKey, so the caller has to compare it.
                if (timeoutDisposable != null && !isStale(bindKey)){
                    timeoutDisposable.dispose();
                    timeoutDisposable = null;
                }
                // An empty list, whether it comes from a failure, from staleness or from a
                // response with no items, is passed on as null.
                if (tencentOcrResults.size() > 0) {
                    callback.onComplete(bindKey, tencentOcrResults);
                } else {
                    callback.onComplete(bindKey, null);
                }
            }

            @Override
            public void onError(Throwable e) {
                //no op;
            }

            @Override
            public void onComplete() {
                //no op;
            }
        });
    }
    /**
     * Reads data.item_list into boxes; only the first coordinate entry of each item is used. An
     * item without coordinates gets a zero box. A missing msg, data or item_list key throws,
     * leaving the items parsed so far (possibly none). Empty input returns an empty list.
     */
    private static ArrayList<TencentOcrResult> parseResults(String response) {
        if (TextUtils.isEmpty(response)) {
            return new ArrayList<>();
        }
        ArrayList<TencentOcrResult> result = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(response);
            String msg = jsonObject.getString("msg");
            JSONObject dataObject = jsonObject.getJSONObject("data");
            JSONArray jsonArray = dataObject.getJSONArray("item_list");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject itemObject = jsonArray.getJSONObject(i);
                String word = itemObject.getString("itemstring");
                JSONArray coordArray = itemObject.getJSONArray("itemcoord");
                if (coordArray != null && coordArray.length() > 0) {
                    JSONObject coordObject = coordArray.getJSONObject(0);
                    int x = coordObject.getInt("x");
                    int y = coordObject.getInt("y");
                    int width = coordObject.getInt("width");
                    int height = coordObject.getInt("height");
                    // For example, an item with itemstring "ab" and itemcoord
                    // [{x:10,y:20,width:30,height:5}] becomes a result at (10, 20), sized 30 by 5,
                    // with text "ab".
                    result.add(new TencentOcrResult(x, y, width, height, word));
                } else {
                    result.add(new TencentOcrResult(0, 0, 0, 0, word));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }
    private static void startTimeout(final OcrCallback callback){
        // Any earlier timer is cancelled, so only the latest request can time out.
        if (timeoutDisposable != null){
            timeoutDisposable.dispose();
            timeoutDisposable = null;
        }
        // Observable.timer emits once after 15 seconds and then completes; the timeout handling
        // runs in onComplete.
        Observable.timer(15L,TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Stored so that stop, a new request or the current image's result can
                        // cancel the timer; once it is disposed, onComplete never runs.
                        timeoutDisposable = d;
                    }

                    @Override
                    public void onNext(Long aLong) {
                        //no op
                    }

                    @Override
                    public void onError(Throwable e) {
                        //no op
                    }

                    @Override
                    public void onComplete() {
                        // The event name depends on whether OcrTask reports the camera source at
                        // the moment the timer fires.
                        if (OcrTask.getCurrentSource() == OcrTask.cameraSource){
                            Analytics.getInstance().logEvent("cemera_ocr_return",
                                    new AnalyticsEvent("cemera_ocr_return","overtime"));
                        }else {
                            Analytics.getInstance().logEvent("editor_ocr_return",
                                    new AnalyticsEvent("editor_ocr_return","overtime"));

                        }

                        ToastUtil.show(LeApplication.getInstance(), R.string.ocr_time_out,
                                new ToastOptions.Builder().setGravity(Gravity.CENTER)
                                        .build());
                        // A timeout reports an empty bind key and a null result instead of the
                        // image name.
                        callback.onComplete("",null);
                    }
                });
    }

    // True when a newer image replaced this request or recognition was stopped.
    private static boolean isStale(String bindKey) {
        return !currentImage.equals(bindKey) || !running;
    }


    private static HashMap<String, String> buildParams(String path) {
        HashMap<String, String> params = new HashMap<String, String>();
        // Every parameter put here is also fed into the signature in sendRequest, so adding one
        // changes the sign.
        params.put("app_id", "YOUR_APP_ID");
        // An 8-character nonce and a time stamp in whole seconds make each signed request differ;
        // for example, 1234567 ms gives "1234".
        params.put("nonce_str", randomString(8));
        params.put("time_stamp", "" + System.currentTimeMillis() / 1000);

        // The whole file is read and Base64-encoded here, on the io thread.
        String base64Str = BitmapUtils.encodeFileToBase64(path);

        Logger.debug("TencentOCRUtil", "base64编码：" + base64Str);
        params.put("image", base64Str);

        return params;
    }

    private static void sendRequest(HashMap<String, String> params, Callback callback) {
        // A new client is built for each request, and it connects directly, ignoring any system
        // proxy.
        OkHttpClient okHttpClient = new OkHttpClient().newBuilder().proxy(Proxy.NO_PROXY).build();
        FormBody.Builder builder = new FormBody.Builder();
        // All parameters go into the form body; sign is added after them and is computed over the
        // same map.
        for (String key : params.keySet()) {
            builder.add(key, params.get(key));
        }
        try {
            String sign = signParams(params);
            // When no signature is produced, the request is not sent and nothing is emitted, so
            // only the timer reports it.
            if (sign == null) {
                return;
            }
            builder.add("sign", sign);
        } catch (IOException ioException) {
            // An encoding failure is routed to onFailure with no Call, and the caller turns it
            // into an empty result.
            callback.onFailure(null, ioException);
            return;
        }
        FormBody formBody = builder.build();
        // The server base comes from the ocr.server system property when that is set, otherwise
        // from a fixed default, followed by the general OCR endpoint path.
        Call call = okHttpClient.newCall(new Request.Builder().url(System.getProperty("ocr.server", "https://api.ai.qq.com") + "/fcgi-bin/ocr/ocr_generalocr").post(formBody).build());
        // enqueue runs the call asynchronously and invokes the callback on OkHttp's own thread.
        call.enqueue(callback);
    }


    /**
     * bindKey is the image name passed to recognize, or empty on timeout. result is null when
     * nothing was recognized, the request failed or it was stale.
     */
    public interface OcrCallback {
        void onComplete(String bindKey, List<TencentOcrResult> result);
    }

    // Random mix of uppercase letters, lowercase letters and digits.
    public static String randomString(int length) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < length; i++) {
            // Each character picks one of three classes with equal chance.
            int gen = random.nextInt(3);
            switch (gen) {
                case 0:
                    // Math.random()*25 + 65 lies in [65, 90), and rounding gives codes 65 to 90,
                    // 'A' to 'Z'. The next case does the same for 97 to 122, 'a' to 'z'.
                    buffer.append(String.valueOf((char) Math.round(Math.random() * 25 + 65)));
                    break;
                case 1:
                    buffer.append(String.valueOf((char) Math.round(Math.random() * 25 + 97)));
                    break;
                case 2:
                    // Appending an int adds a single digit from 0 to 9.
                    buffer.append(random.nextInt(10));
                    break;
            }
        }
        return buffer.toString();
    }

    /**
     * Returns the 32-character uppercase hex MD5 of the string's bytes in the platform default
     * charset, or null if hashing throws.
     */
    public static String md5(String string) {
        char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        try {
            byte[] btInput = string.getBytes();
            MessageDigest mdInst = MessageDigest.getInstance("MD5");
            mdInst.update(btInput);
            byte[] md = mdInst.digest();
            int j = md.length;
            char[] str = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte b = md[i];
                // b is sign-extended to int, and the mask keeps only the high nibble; for byte
                // 0xA7 this writes 'A' and then '7'.
                str[k++] = hexDigits[b >>> 4 & 0xf];
                str[k++] = hexDigits[b & 0xf];
            }
            return new String(str);
        } catch (Exception e) {
            return null;
        }
    }

    // Sorted, URL-encoded parameters plus the app key, hashed with MD5.
    private static String signParams(HashMap<String, String> params) throws UnsupportedEncodingException {
        // TreeMap orders keys by natural String order, so the base string does not depend on
        // HashMap iteration order.
        Map<String, String> sortedParams = new TreeMap<String, String>(params);
        Set<Map.Entry<String, String>> entrys = sortedParams.entrySet();
        StringBuilder baseString = new StringBuilder();
        for (Map.Entry<String, String> param : entrys) {
            // Entries with a null or blank value, a blank key or the key sign are left out. Keys
            // and values are trimmed, and values are URL-encoded as UTF-8.
            if (param.getValue() != null && !"".equals(param.getKey().trim()) && !"sign".equals(param.getKey().trim()) && !"".equals(param.getValue().trim())) {
                baseString.append(param.getKey().trim()).append("=").append(URLEncoder.encode(param.getValue().trim(), "UTF-8")).append("&");
            }
        }
        // Drops the trailing '&' before appending the app key. For example, {a=1, b="x y"} gives
        // a=1&b=x+y followed by &app_key= and the key. With no usable entries, the base string
        // stays empty and no key is appended.
        if (baseString.length() > 0) {
            baseString.deleteCharAt(baseString.length() - 1).append("&app_key=" + "YOUR_APP_KEY");
        }
        String sign = null;
        try {
            sign = md5(baseString.toString());
        } catch (Exception ex) {

        }
        return sign;
    }

}
