// Stand-in for the Chartboost SDK: only what the Chartboost adapter files use.
package com.chartboost.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Privacy.model.CCPA;
import com.chartboost.sdk.Privacy.model.GDPR;

import java.util.HashSet;
import java.util.Set;

/**
 * One delegate and one cache of ads per location. Every delegate callback is posted to the main
 * looper; caching always fills and showing an uncached location does nothing.
 */
public final class Chartboost {

    public enum CBMediation { CBMediationOther }

    /** The reward that didCompleteRewardedVideo reports. */
    private static final int REWARD = 1;

    private static ChartboostDelegate delegate;
    private static final Set<String> interstitials = new HashSet<>();
    private static final Set<String> rewardedVideos = new HashSet<>();
    private static String appId;
    private static String appSignature;
    private static CBMediation mediation;
    private static String mediationLibraryVersion;
    private static String adapterVersion;
    private static CBLogging.Level loggingLevel;
    /**
     * Stored but never read: nothing is cached again after a show here. With auto-caching on, the
     * Chartboost SDK fetches the next ad by itself.
     */
    private static boolean autoCacheAds = true;
    private static GDPR gdpr;
    private static CCPA ccpa;

    private Chartboost() {
    }

    public static void startWithAppId(Context context, String appId, String appSignature) {
        Chartboost.appId = appId;
        Chartboost.appSignature = appSignature;
        post(() -> {
            if (delegate != null) delegate.didInitialize();
        });
    }

    public static void setMediation(CBMediation mediation, String libraryVersion, String adapterVersion) {
        Chartboost.mediation = mediation;
        Chartboost.mediationLibraryVersion = libraryVersion;
        Chartboost.adapterVersion = adapterVersion;
    }

    public static String getSDKVersion() {
        return "8.4.3";
    }

    public static void setLoggingLevel(CBLogging.Level level) {
        loggingLevel = level;
    }

    public static void setAutoCacheAds(boolean autoCache) {
        autoCacheAds = autoCache;
    }

    public static void setDelegate(ChartboostDelegate chartboostDelegate) {
        delegate = chartboostDelegate;
    }

    public static void addDataUseConsent(Context context, GDPR consent) {
        gdpr = consent;
    }

    public static void addDataUseConsent(Context context, CCPA consent) {
        ccpa = consent;
    }

    public static boolean hasInterstitial(String location) {
        return interstitials.contains(location);
    }

    public static void cacheInterstitial(String location) {
        post(() -> {
            interstitials.add(location);
            if (delegate != null) delegate.didCacheInterstitial(location);
        });
    }

    public static void showInterstitial(String location) {
        if (!interstitials.remove(location)) return;
        post(() -> {
            if (delegate == null) return;
            delegate.didDisplayInterstitial(location);
            // Dismissal is posted together with display, and no ad is ever on screen. In the
            // Chartboost SDK, dismissal comes only when the user closes the ad.
            delegate.didDismissInterstitial(location);
        });
    }

    public static boolean hasRewardedVideo(String location) {
        return rewardedVideos.contains(location);
    }

    public static void cacheRewardedVideo(String location) {
        post(() -> {
            rewardedVideos.add(location);
            if (delegate != null) delegate.didCacheRewardedVideo(location);
        });
    }

    public static void showRewardedVideo(String location) {
        if (!rewardedVideos.remove(location)) return;
        post(() -> {
            if (delegate == null) return;
            delegate.didDisplayRewardedVideo(location);
            delegate.didCompleteRewardedVideo(location, REWARD);
            delegate.didDismissRewardedVideo(location);
        });
    }

    private static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }
}
