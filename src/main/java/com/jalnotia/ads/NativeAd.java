/*
 * Loads a native ad by trying third-party SDK adapters in the order of a priority list, with a
 * fallback to strategy priorities. loadAd, allowed once, logs a request and fetches the
 * placement's list. An empty list or a failed fetch turns to PriorityManager's strategy map for
 * the same placement. loadNextPriority then hands each entry's third-party pid to the adapter
 * registered under its sdk name, and the adapter reports back through the ThirdPartySDKListener
 * callbacks. A NativeMultiListener, when given, hears every priority error and success, while the
 * AdListener gets the loaded ad or the accumulated error text.
 */
package com.jalnotia.ads;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.jalnotia.b.DisplayTimeRecorder;
import com.jalnotia.d.PriorityFetcher;
import com.jalnotia.d.PriorityManager;
import com.jalnotia.d.PriorityParser;
import com.jalnotia.e.EventTracker;
import com.jalnotia.f.AdLogger;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class NativeAd implements Ad, ThirdPartySDKListener {
    private Context appContext;
    private String placementId;
    private String strategyName;
    private AdListener listener;
    /**
     * Receives each priority outcome of a load, including fallback steps; the AdListener does not.
     */
    private NativeMultiListener multiListener;

    private String requestedSource;
    private List<PriorityParser.PriorityEntry> priorities;
    private int priorityIndex;
    private PriorityParser.PriorityEntry currentPriority;

    private String adSource = "unknown";

    private String[] creatives;
    /**
     * Set by the first loadAd call, so a second call throws IllegalStateException.
     */
    private volatile boolean loadCalled;
    /**
     * Becomes true just before onAdLoaded, so registerViewForInteraction called from that callback
     * passes its check.
     */
    private boolean loaded;

    /**
     * Each reportError appends to this and sends the whole text, so errors from one object pile up
     * in order.
     */
    private StringBuilder errorBuffer;

    private HashMap<String, IThirdPartySDK> thirdPartySDKs = new HashMap<>();

    private Object adObject;

    public NativeAd(Context context, String placementId) {
        errorBuffer = new StringBuilder();

        if (context == null) {
            // Unlike the view classes, a null context throws; the placement id is stored without a
            // check.
            throw new IllegalArgumentException("context can not be null");
        }
        appContext = context.getApplicationContext();

        this.placementId = placementId;

        init();
    }

    public NativeAd(Context context, String placementId, NativeMultiListener multiListener) {
        this(context, placementId);
        this.multiListener = multiListener;
    }

    public NativeAd(Context context, String placementId, String strategyName) {
        this(context, placementId);
        if (!TextUtils.isEmpty(strategyName)) {
            this.strategyName = strategyName;
            // Clears the recorded display time for this placement and strategy each time such an
            // object is made.
            DisplayTimeRecorder.clear(placementId, strategyName);
        }
    }

    private void init() {
    }

    public NativeAd setAdListener(AdListener listener) {
        this.listener = listener;
        return this;
    }

    public AdListener getAdListener() {
        return listener;
    }

    public NativeAd setAdSource(String source) {
        requestedSource = source;
        return this;
    }

    public NativeAd setThirdPartySDK(IThirdPartySDK thirdPartySDK) {
        // A later adapter with the same sdkName replaces the earlier one; a null argument fails
        // here, while the array form skips nulls.
        this.thirdPartySDKs.put(thirdPartySDK.sdkName(), thirdPartySDK);
        return this;
    }

    public NativeAd setThirdPartySDKs(IThirdPartySDK[] thirdPartySDKs) {
        if (thirdPartySDKs != null && thirdPartySDKs.length > 0) {
            for (IThirdPartySDK sdk: thirdPartySDKs) {
                if (sdk != null) {
                    this.thirdPartySDKs.put(sdk.sdkName(), sdk);
                }
            }
        }
        return this;
    }

    public NativeAd setCreatives(String... creatives) {
        this.creatives = creatives;
        return this;
    }

    @Override
    public void loadAd() {
        if (loadCalled) {
            throw new IllegalStateException("loadAd cannot be called more than once");
        }
        loadCalled = true;
        AdLogger.log("NativeAd", "loadAd...");
        EventTracker.logRequest(appContext, placementId);
        PriorityFetcher.fetch(appContext, placementId, new PriorityListener() {
            @Override
            public void onPrioritySuccess(JSONObject json, String configHash) {
                // The parsed list replaces any earlier one; priorityIndex is not reset.
                priorities = PriorityParser.parse(json, placementId);
                // Trace: an empty parsed list with a strategy map holding two entries for this
                // placement sends PRIORITIES_ERROR, then onPrioritySuccess with configHash "2",
                // then loads the first of the two.
                if (priorities == null || priorities.size() <= 0) {
                    notifyPriorityError(PriorityError.PRIORITIES_ERROR);
                    // 这里需要取策略优先级
                    if (PriorityManager.getStrategyPriorities() != null) {
                        priorities = PriorityManager.getStrategyPriorities().get(placementId);
                        if (priorities != null && priorities.size() > 0) {
                            notifyPrioritySuccess(json, IntegrationSDK.SOURCE_TYPE_STRATEGY);
                        } else {
                            notifyPriorityError(PriorityError.PLACEMENT_PRIORITIES_ERROR);
                        }
                    } else {
                        notifyPriorityError(PriorityError.STRATEGY_PRIORITIES_ERROR);
                    }
                } else {
                    notifyPrioritySuccess(json, configHash);
                }
                // Runs on every branch; when no list was found, advancePriority yields null and
                // the listener receives " no ads".
                loadNextPriority();
            }

            @Override
            public void onPriorityError(PriorityError error) {
                notifyPriorityError(error);
                // 获取优先级失败时，读取策略优先级
                if (PriorityManager.getStrategyPriorities() != null) {
                    priorities = PriorityManager.getStrategyPriorities().get(placementId);
                    // Unlike the success path, loading starts only when the fallback list has
                    // entries; otherwise the fetch error's message is reported.
                    if (priorities != null && priorities.size() > 0) {
                        notifyPrioritySuccess(null, IntegrationSDK.SOURCE_TYPE_STRATEGY);
                        loadNextPriority();
                    } else {
                        notifyPriorityError(PriorityError.PLACEMENT_PRIORITIES_ERROR);
                        // The text sent is the fetch error's message, not the fallback errors
                        // given to the multi-listener.
                        reportError(error.getErrorMessage());
                    }
                } else {
                    notifyPriorityError(PriorityError.STRATEGY_PRIORITIES_ERROR);
                    reportError(error.getErrorMessage());
                }
            }
        });
    }

    public Object getAdObject() {
        return adObject;
    }

    public String getAdSource() {
        return adSource;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    /**
     * One load can send several errors here, for example PRIORITIES_ERROR followed by
     * PLACEMENT_PRIORITIES_ERROR.
     */
    private void notifyPriorityError(PriorityError error) {
        if(multiListener != null) {
            multiListener.onPriorityError(error);
        }
    }

    private void notifyPrioritySuccess(JSONObject json,String configHash){
        if(multiListener != null) {
            multiListener.onPrioritySuccess(json, configHash);
        }
    }

    /**
     * With no listener set, the message is dropped and not kept for later reports.
     */
    private void reportError(String error) {
        if (listener != null) {
            errorBuffer.append(error);
            listener.onError(this, errorBuffer.toString());
        }
    }

    /**
     * Skips entries with no adapter by recursing once per entry; three unmatched entries reach "
     * no ads" on the fourth call.
     */
    private void loadNextPriority(){

        advancePriority();

        if (currentPriority != null) {
            IThirdPartySDK sdk = thirdPartySDKs.get(currentPriority.getSdkName());
            if (sdk != null) {
                AdLogger.log("NativeAd", "load source:" + currentPriority.getSdkName());
                sdk.load(currentPriority.getThirdPartyPid());
            } else {
                AdLogger.log("NativeAd", "source:" + currentPriority.getSdkName() + " not implement，next one");
                loadNextPriority();
            }
        }else {
            reportError(" no ads");
        }
    }

    /**
     * The index moves on even past the end, so a used-up list keeps returning null.
     */
    private void advancePriority() {
        currentPriority = (priorities != null && priorities.size() > priorityIndex)
                ? priorities.get(priorityIndex) : null;
        ++priorityIndex;
    }

    public String getAdBody() {

        return null;
    }

    public String getAdCallToAction() {

        return null;
    }

    public String getAdTitle() {

        if (!loaded) {

        }

        return null;
    }

    public String getCoverUrl(String desiredSize) {

        return null;

    }

    public String getCoverUrl() {

        return null;

    }

    public String getIconUrl() {

        return null;

    }

    public String getInstalls() {

        return "0";
    }

    public String getSize() {

        return "0";
    }

    public String getRecommendMessage() {

        return null;

    }

    public double getAdStarRating() {

        return 0;
    }

    public float getStoreRating() {

        return 0f;
    }

    public int getAppType() {

        return -1;
    }

    @Override
    public void destroy() {
    }

    public void registerViewForInteraction(View view) {
        if (!loaded) {
            return;
        }

    }

    @Override
    public void onAdImpression() {
        // Attributes the impression to the entry that was loading when the adapter reported, using
        // its sdk id and third-party pid.
        if (currentPriority != null) {
            AdLogger.log("NativeAd", "onAdImpression:" + currentPriority.getSdkName());
            EventTracker.logImpression(appContext, currentPriority.getSdkId(), placementId, currentPriority.getThirdPartyPid());
        } else {
            AdLogger.log("NativeAd", "onAdImpression currentPriority is null");
        }
    }

    @Override
    public void onAdClicked() {
        if (currentPriority != null) {
            AdLogger.log("NativeAd", "onAdClicked:" + currentPriority.getSdkName());
            // Clicks are tracked against the same entry as impressions; with no current entry,
            // only a log line is written.
            EventTracker.logClick(appContext, currentPriority.getSdkId(), placementId, currentPriority.getThirdPartyPid());
        } else {
            AdLogger.log("NativeAd", "onAdClicked currentPriority is null");
        }
    }

    private void notifyAdLoaded() {

        // Set before the listener runs, so code inside onAdLoaded sees the ad as loaded.
        loaded = true;

        AdListener listener = this.listener;
        if (listener != null) {
            listener.onAdLoaded(this);
        }
    }

    @Override
    public void onSDKSuccess(Object adObject) {
        // adSource keeps its last value when no entry is current.
        if (currentPriority != null) {
            adSource = currentPriority.getSdkName();
        }

        this.adObject = adObject;

        notifyAdLoaded();
    }

    @Override
    public void onSDKFailed(String error) {

        AdLogger.log("NativeAd", "onSDKFaied: " + error);

        // Moves to the next entry only when no source was set and a list exists. Otherwise the
        // SDK's error is appended and the accumulated text is reported.
        if (requestedSource == null && priorities != null) {
            loadNextPriority();
            return;
        }
        reportError(error);
    }

}
