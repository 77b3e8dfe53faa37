/*
 * Fills a banner by trying ad sources in order. loadAd logs a request and asks PriorityFetcher for
 * the placement's entries. loadNextPriority then walks them through priorityIndex, passing each
 * entry's third-party pid to the adapter registered under its sdk name. Adapters answer through
 * the ThirdPartySDKListener callbacks: onSDKSuccess keeps the ad object and, until an impression
 * is logged, arms an impression observer, while onSDKFailed tries the next entry or reports the
 * error. Errors from reportError reach the AdListener as text accumulated in errorBuffer.
 */
package com.jalnotia.ads;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.jalnotia.d.PriorityFetcher;
import com.jalnotia.d.PriorityParser;
import com.jalnotia.e.EventTracker;
import com.jalnotia.f.AdLogger;
import com.jalnotia.f.DensityUtils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class BannerAdView extends LinearLayout implements Ad, ThirdPartySDKListener {
    /**
     * onSDKSuccess uses 300x250 dp for STYLE_300_250 and 320x50 dp for any other value.
     */
    public static final int STYLE_320_50 = 1;
    public static final int STYLE_300_250 = 2;

    private Context appContext;
    private String placementId;
    private int style;
    private AdListener listener;

    private String requestedSource;
    private List<PriorityParser.PriorityEntry> priorities;
    /**
     * Never reset, so a second loadAd carries on from where the first one stopped.
     */
    private int priorityIndex;
    private PriorityParser.PriorityEntry currentPriority;

    private String adSource = "unknown";

    /**
     * Each reportError appends to this and sends the whole text, so a second error arrives after
     * the first one's words.
     */
    private StringBuilder errorBuffer;

    private Object adObject;

    private boolean impressionLogged;

    /**
     * Adapters keyed by the name getSdkName returns; entries whose name has no adapter here are
     * skipped.
     */
    private HashMap<String, IThirdPartySDK> thirdPartySDKs = new HashMap<>();

    public BannerAdView(Context context, String placementId, int style) {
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
        this.style = style;

        init();
    }

    private void init() {
    }

    public BannerAdView setAdListener(AdListener listener) {
        this.listener = listener;
        return this;
    }

    public BannerAdView setAdSource(String source) {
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
                // The list is left as it was, so on a first load advancePriority finds nothing and
                // the listener receives " no ads".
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
     * Without a listener nothing is appended, so earlier errors are not carried into later
     * messages.
     */
    private void reportError(String error) {
        if (listener != null) {
            errorBuffer.append(error);
            listener.onError(this, errorBuffer.toString());
        }
    }

    /**
     * Recurses once per skipped entry: three entries without adapters end, on the fourth call, in
     * " no ads".
     */
    private void loadNextPriority(){

        advancePriority();

        if (currentPriority != null) {
            IThirdPartySDK sdk = thirdPartySDKs.get(currentPriority.getSdkName());
            if (sdk != null) {
                AdLogger.log("BannerAdView", "load source:" + currentPriority.getSdkName());
                sdk.load(currentPriority.getThirdPartyPid());
            } else {
                AdLogger.log("BannerAdView", "source:" + currentPriority.getSdkName() + " not implement，next one");
                loadNextPriority();
            }
        }else {
            reportError(" no ads");
        }

    }

    /**
     * Moves the index on even when it returns null; two entries give entry 0, entry 1, then null
     * with the index at 3.
     */
    private void advancePriority() {
        currentPriority = (priorities != null && priorities.size() > priorityIndex)
                ? priorities.get(priorityIndex) : null;
        ++priorityIndex;
    }

    private void notifyAdLoaded() {

        AdListener listener = this.listener;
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


    @Override
    public void onSDKSuccess(Object adObject) {
        if (currentPriority != null) {
            adSource = currentPriority.getSdkName();
        }

        int width = 320;
        int height = 50;
        if (style == STYLE_300_250) {
            width = 300;
            height = 250;
        }

        LayoutParams layoutParams = new LayoutParams(
                DensityUtils.dp(appContext, width), DensityUtils.dp(appContext, height));

        this.adObject = adObject;
        // One impression per view, so a load after it needs no observer.
        if (!impressionLogged) {
            registerImpressionListener();
        }

        notifyAdLoaded();
    }

    /**
     * The first layout pass that finds a listener reports the impression, then the observer
     * removes itself.
     */
    private void registerImpressionListener() {
        ViewTreeObserver viewTreeObserver = getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                AdLogger.log("BannerAdView", "onGlobalLayout: ");

                AdListener listener = BannerAdView.this.listener;
                // The observer stays attached here, so the impression is reported on a later
                // layout once a listener is set.
                if (listener == null) {
                    return;
                }

                if (!impressionLogged) {
                    try {
                        listener.onLoggingImpression(BannerAdView.this);
                        // Set only after the callback returns; if it throws, the observer stays
                        // and the next layout tries again.
                        impressionLogged = true;

                        // removeOnGlobalLayoutListener exists from API 16; older devices use the
                        // deprecated name.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            BannerAdView.this.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            BannerAdView.this.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onSDKFailed(String error) {
        AdLogger.log("BannerAdView", "onSDKFaied: " + error);

        // A requested source or a missing list ends the attempt with this error; otherwise the
        // next entry is tried.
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
