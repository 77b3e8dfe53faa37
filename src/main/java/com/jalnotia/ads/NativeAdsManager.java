/*
 * Loads ads for one placement by trying third-party adapters in the placement's priority order,
 * and reports the outcome to a two-method Listener. loadAds, allowed once, fetches the list.
 * loadNextPriority walks it through priorityIndex, skipping names with no adapter, and the
 * ThirdPartySDKListener callbacks either announce success or move to the next entry. Unlike the
 * single-ad classes, the fetch itself logs no request; nextNativeAd logs one on each call.
 */
package com.jalnotia.ads;

import android.content.Context;

import com.jalnotia.d.PriorityFetcher;
import com.jalnotia.d.PriorityParser;
import com.jalnotia.e.EventTracker;
import com.jalnotia.f.AdLogger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class NativeAdsManager implements ThirdPartySDKListener {

    public interface Listener {

        /**
         * Called with no arguments; the ad object the adapter returned is not passed on.
         */
        void onAdsLoaded();

        /**
         * Receives the text of every error reported so far, not only the latest.
         */
        void onAdError(String message);

    }

    private Context appContext;
    private String placementId;
    private int adCount;
    private Listener listener;

    private Map<String, NativeAd> nativeAds;

    private String requestedSource;
    private List<PriorityParser.PriorityEntry> priorities;
    private int priorityIndex;
    private PriorityParser.PriorityEntry currentPriority;

    private String adSource = "unknown";

    private String[] creatives;
    /**
     * Set by the first loadAds call; a second call throws IllegalStateException.
     */
    private volatile boolean loadCalled;

    private StringBuilder errorBuffer;

    private int lastIndex = -1;

    private HashMap<String, IThirdPartySDK> thirdPartySDKs = new HashMap<>();

    public NativeAdsManager(Context context, String placementId, int adCount) {

        errorBuffer = new StringBuilder();

        if (context == null) {
            throw new IllegalArgumentException("context can not be null");
        }
        // The context is stored as given, not reduced to the application context as NativeAd does.
        appContext = context;

        this.placementId = placementId;
        this.adCount = adCount;

        init();
    }

    private void init() {
    }

    public NativeAdsManager setListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    public NativeAdsManager setAdSource(String source) {
        requestedSource = source;
        return this;
    }

    public NativeAdsManager setCreatives(String... creatives) {
        this.creatives = creatives;
        return this;
    }

    public void loadAds() {
        if (loadCalled) {
            throw new IllegalStateException("loadAd cannot be called more than once");
        }
        loadCalled = true;
        AdLogger.log("AdsManager", "loadAds...");
        PriorityFetcher.fetch(appContext, placementId, new PriorityListener() {
            @Override
            public void onPrioritySuccess(JSONObject json, String configHash) {
                priorities = PriorityParser.parse(json, placementId);
                loadNextPriority();
            }

            @Override
            public void onPriorityError(PriorityError error) {
                // Without a parsed list, the walk finds no entry and the listener receives "no
                // ads".
                loadNextPriority();
            }
        });

    }

    public int getNativeAdCount() {

        return 0;
    }

    public NativeAd nextNativeAd() {
        EventTracker.logRequest(appContext, placementId);
        if (nativeAds == null) {
            // The map is created on the first call and kept for later ones.
            nativeAds = new HashMap<>();
        }

        return null;
    }

    private void reportError(String error) {
        Listener listener = this.listener;
        if (listener != null) {
            errorBuffer.append(error);
            listener.onAdError(errorBuffer.toString());
        }
    }

    private void loadNextPriority(){
        // Recursion goes one level per entry without an adapter; two unmatched entries reach "no
        // ads" on the third call.
        advancePriority();

        if (currentPriority != null) {
            IThirdPartySDK sdk = thirdPartySDKs.get(currentPriority.getSdkName());
            if (sdk != null) {
                AdLogger.log("AdsManager", "load source: " + currentPriority.getSdkName());
                sdk.load(currentPriority.getThirdPartyPid());
            } else {
                AdLogger.log("AdsManager", "ad source: " + currentPriority.getSdkName() + " not implement，next one");
                loadNextPriority();
            }
        } else {
            // No leading space here, unlike the " no ads" text the single-ad classes send.
            reportError("no ads");
        }

    }

    private void notifyAdsLoaded() {
        Listener listener = this.listener;
        if (listener != null) {
            listener.onAdsLoaded();
        }
    }

    /**
     * Advances priorityIndex on every call, so once past the end it keeps returning null.
     */
    private void advancePriority() {
        currentPriority = (priorities != null && priorities.size() > priorityIndex)
                ? priorities.get(priorityIndex) : null;
        ++priorityIndex;
    }

    @Override
    public void onAdImpression() {
    }

    @Override
    public void onAdClicked() {
    }

    @Override
    public void onSDKSuccess(Object adObject) {
        // adSource is recorded, but the adapter's ad object is not kept.
        if (currentPriority != null) {
            adSource = currentPriority.getSdkName();
        }

        notifyAdsLoaded();
    }

    @Override
    public void onSDKFailed(String error) {
        AdLogger.log("AdsManager", "onSDKFaied: " + error);

        // A requested source or a missing list stops here and reports this error after any earlier
        // ones.
        if (requestedSource == null && priorities != null) {
            loadNextPriority();
            return;
        }

        reportError(error);
    }

}
