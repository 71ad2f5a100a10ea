package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;

/**
 * Part of the stand-in for the AppLovin MAX SDK (the SDK has no class of this name): what its
 * MaxInterstitialAd and MaxRewardedAd share. Callbacks are posted on the main looper, as the SDK
 * calls back on the main thread. A load succeeds for any non-empty ad unit id and makes the ad
 * ready; a show of a ready ad displays it, runs played (a rewarded ad's reward) and hides it; a
 * show of an ad that is not ready fails as the SDK's "ad not ready" does.
 */
abstract class MaxFullscreenAd {
    private final String adUnitId;
    private final MaxAd ad = new MaxAd() {
    };
    private MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private boolean ready;

    MaxFullscreenAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    void listen(MaxAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public boolean isReady() {
        return ready;
    }

    public void loadAd() {
        post(() -> {
            if (adUnitId == null || adUnitId.isEmpty()) {
                listener.onAdLoadFailed(adUnitId, () -> "No ad unit id");
            } else {
                ready = true;
                listener.onAdLoaded(ad);
            }
        });
    }

    public void showAd() {
        if (!ready) {
            post(() -> listener.onAdDisplayFailed(ad, () -> "Ad not ready"));
            return;
        }
        ready = false;
        post(() -> {
            listener.onAdDisplayed(ad);
            played(ad);
            listener.onAdHidden(ad);
        });
    }

    /**
     * Runs while the ad is on screen, between displayed and hidden.
     */
    abstract void played(MaxAd ad);

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
