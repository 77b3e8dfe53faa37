/*
 * Static entry points that forward set-up, priority fetching and display-time clearing to
 * PriorityManager, SdkConfig and DisplayTimeRecorder, holding no state of their own.
 */
package com.jalnotia.ads;

import android.content.Context;

import com.jalnotia.SdkConfig;
import com.jalnotia.b.DisplayTimeRecorder;
import com.jalnotia.d.PriorityManager;

public class IntegrationSDK {

    /**
     * NativeAd passes SOURCE_TYPE_STRATEGY in place of a config hash when it falls back to
     * strategy priorities.
     */
    public static final String SOURCE_TYPE_LOCAL = "0";
    public static final String SOURCE_TYPE_NET = "1";
    /**
     * 0: 来源于本地
     * 1：来源于网络
     * 2：来源于策略优先级
     */
    public static final String SOURCE_TYPE_STRATEGY = "2";

    /**
     * 初始化sdk
     */
    public static void init(Context context, String appId) {
        PriorityManager.init(context, appId);
    }

    public static void init(Context context, String appId, String appSecret) {
        PriorityManager.init(context, appId, appSecret);
    }


    /**
     * 获取广告优先级
     */
    public static void getPriorities(Context context, boolean isClickRefresh, PriorityListener listener) {
        PriorityManager.fetchPriorities(context, isClickRefresh, listener);
    }

    /**
     * 是否开启debug模式
     */
    public static void setDebug(boolean isDebug) {
        // The flag is a static field, so it applies to every ad object in the process.
        SdkConfig.debug = isDebug;
    }


    /**
     * 设置App的本地广告配置
     */
    public static void setLocalPriority(LocalPriority localPriority) {
        // localPriority must not be null; the map handed over is the object's own field, not a
        // copy.
        PriorityManager.setLocalPriorities(localPriority.getPriorities());
    }

    public static void cleanDisplayTime(Context context, String placementId, String strategyName) {
        DisplayTimeRecorder.clear(context, placementId, strategyName);
    }

    public static void grantConsent(Context context) {
    }

    public static void revokeConsent(Context context) {
    }
}
