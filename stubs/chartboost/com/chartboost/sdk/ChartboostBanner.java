// Stand-in for the Chartboost SDK: only what the Chartboost adapter files use.
package com.chartboost.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.chartboost.sdk.Banner.BannerSize;
import com.chartboost.sdk.Events.ChartboostCacheEvent;
import com.chartboost.sdk.Events.ChartboostClickEvent;
import com.chartboost.sdk.Events.ChartboostShowEvent;

/**
 * A banner view of its size in dp, invisible until show(). Caching always fills; listener
 * callbacks are posted to the main looper, and a click on the view reports onAdClicked.
 */
public class ChartboostBanner extends FrameLayout {

    private final String location;
    private final ChartboostBannerListener listener;
    /**
     * Stored but never read: this banner never refreshes, while a Chartboost banner with
     * refreshing on loads new content by itself.
     */
    private boolean automaticallyRefreshesContent = true;

    public ChartboostBanner(Context context, String location, BannerSize size, ChartboostBannerListener listener) {
        super(context);
        this.location = location;
        this.listener = listener;
        float density = context.getResources().getDisplayMetrics().density;
        setMinimumWidth(Math.round((size == BannerSize.LEADERBOARD ? 728 : 320) * density));
        setMinimumHeight(Math.round((size == BannerSize.LEADERBOARD ? 90 : 50) * density));
        setVisibility(View.INVISIBLE);
        setOnClickListener(view -> listener.onAdClicked(new ChartboostClickEvent(), null));
    }

    public void setAutomaticallyRefreshesContent(boolean refreshes) {
        automaticallyRefreshesContent = refreshes;
    }

    public void cache() {
        postToMainLooper(() -> listener.onAdCached(new ChartboostCacheEvent(), null));
    }

    public void show() {
        setVisibility(View.VISIBLE);
        postToMainLooper(() -> listener.onAdShown(new ChartboostShowEvent(), null));
    }

    public void detachBanner() {
        if (getParent() instanceof ViewGroup) ((ViewGroup) getParent()).removeView(this);
    }

    private static void postToMainLooper(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }
}
