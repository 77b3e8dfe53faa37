/*
 * Loads a full-screen ad by trying ad sources in the order of the placement's priority list, as
 * BannerAdView does. loadAd logs a request and fetches the list, and loadNextPriority hands each
 * entry's third-party pid to the adapter registered under its sdk name. The ThirdPartySDKListener
 * callbacks either keep the ad object and tell the listener, or move on to the next entry. show is
 * accepted once per instance.
 */
package com.jalnotia.ads;

import android.content.Context;
import android.text.TextUtils;
import android.widget.LinearLayout;

import com.jalnotia.d.PriorityFetcher;
import com.jalnotia.d.PriorityParser;
import com.jalnotia.e.EventTracker;
import com.jalnotia.f.AdLogger;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class InterstitialAd extends LinearLayout implements Ad, ThirdPartySDKListener {
    private Context appContext;
    private String placementId;
    private InterstitialAdListener listener;

    /**
     * When set, a single adapter failure ends loading instead of moving down the list.
     */
    private String requestedSource;
    private List<PriorityParser.PriorityEntry> priorities;
    private int priorityIndex;
    private PriorityParser.PriorityEntry currentPriority;

    private String adSource = "unknown";

    /**
     * Collects every reported error; each report sends the whole text so far.
     */
    private StringBuilder errorBuffer;

    /**
     * Set by the first show call; any later call is refused.
     */
    private boolean shown;

    private Object adObject;

    private HashMap<String, IThirdPartySDK> thirdPartySDKs = new HashMap<>();

    public InterstitialAd(Context context, String placementId) {
        super(context);

        errorBuffer = new StringBuilder();

        if (context == null) {
            if (listener != null) {
                listener.onError(this, "context can not be null");
            }
            return;
        }
        appContext = context.getApplicationContext();

        if(TextUtils.isEmpty(placementId)){
            if (listener != null) {
                listener.onError(this, "placementId can not be null");
            }
            return;
        }
        this.placementId = placementId;

        init();
    }

    private void init() {
    }

    public InterstitialAd setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
        return this;
    }

    public InterstitialAd setAdSource(String source) {
        requestedSource = source;
        return this;
    }

    @Override
    public void loadAd() {
        // The constructor cannot report an empty placementId, as no listener is set yet.
        if (placementId == null) {
            reportError("placementId can not be null");
            return;
        }
        EventTracker.logRequest(appContext, placementId);
        PriorityFetcher.fetch(appContext, placementId, new PriorityListener() {
            @Override
            public void onPrioritySuccess(JSONObject json, String configHash) {
                priorities = PriorityParser.parse(json, placementId);

                loadNextPriority();
            }

            @Override
            public void onPriorityError(PriorityError error) {
                // No list is parsed here, so on a first load advancePriority yields null and the
                // listener receives " no ads".
                loadNextPriority();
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
     * Silent without a listener, and then nothing is kept for later messages.
     */
    private void reportError(String error) {
        if (listener != null) {
            errorBuffer.append(error);
            listener.onError(this, errorBuffer.toString());
        }
    }

    /**
     * An entry whose sdk name has no adapter is skipped by recursion, one level per entry, until
     * an adapter is found or the list ends.
     */
    private void loadNextPriority(){

        advancePriority();

        if (currentPriority != null) {
            IThirdPartySDK sdk = thirdPartySDKs.get(currentPriority.getSdkName());
            if (sdk != null) {
                AdLogger.log("InterstitialAd", "load source:" + currentPriority.getSdkName());
                sdk.load(currentPriority.getThirdPartyPid());
            } else {
                AdLogger.log("InterstitialAd", "source:" + currentPriority.getSdkName() + " not implement，next one");
                loadNextPriority();
            }
        }else {
            reportError(" no ads");
        }
    }

    /**
     * The index advances on every call, including past the end, so an exhausted list keeps
     * returning null.
     */
    private void advancePriority() {
        currentPriority = (priorities != null && priorities.size() > priorityIndex)
                ? priorities.get(priorityIndex) : null;
        ++priorityIndex;
    }

    private PriorityParser.PriorityEntry getBATPriority() {
        return null;
    }

    private void notifyAdLoaded() {

        InterstitialAdListener listener = this.listener;
        if (listener != null) {
            listener.onAdLoaded(this);
        }
    }

    @Override
    public void onAdImpression() {
    }

    @Override
    public void onAdClicked() {
    }

    public void show() {
        // A repeat call sends "Internal Error" straight to the listener, bypassing errorBuffer.
        if (shown) {
            if (listener != null) {
                listener.onError(this, "Internal Error");
            }
            return;
        }

        shown = true;

    }


    @Override
    public void onSDKSuccess(Object adObject) {
        // adSource stays "unknown" when no entry is current.
        if (currentPriority != null) {
            adSource = currentPriority.getSdkName();
        }

        this.adObject = adObject;

        notifyAdLoaded();
    }

    @Override
    public void onSDKFailed(String error) {

        AdLogger.log("InterstitialAd", "onSDKFaied: " + error);

        // Only an unrequested source with an existing list moves on; otherwise this error is
        // appended and reported.
        if (requestedSource == null && priorities != null) {
            loadNextPriority();
            return;
        }
        reportError(error);
    }

    @Override
    public void destroy(){
    }

}
