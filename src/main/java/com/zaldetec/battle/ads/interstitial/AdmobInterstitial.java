/*
 * Loads and shows an AdMob interstitial through the SDK's callback API. load() starts an
 * asynchronous request. On success, the load callback stores the ad, attaches the full-screen
 * callback and the immersive flag, and reports loadDone; on failure it reports loadFailed. show()
 * acts only while an ad is held. When the ad closes or fails to show, the ad is dropped and
 * didDismiss is reported, so another load() is needed before the next show.
 */
package com.zaldetec.battle.ads.interstitial;

import android.app.Activity;

import com.zaldetec.battle.ads.Admob;
import com.milavia.blockbattle.ads.InterstitialNetwork;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * Wraps one AdMob interstitial ad unit. isReady() turns true on a successful load and false on a
 * failed load or once the ad has closed, since an ad shows only once.
 */
public class AdmobInterstitial extends InterstitialNetwork {
    private Activity context;
    /**
     * The loaded ad, or null when there is nothing to show. isReady() reports from this field.
     */
    private InterstitialAd interstitial = null;
    private AdRequest adRequest;
    private String adUnitId;
    private boolean immersiveMode;
    private InterstitialAdLoadCallback loadCallback = new InterstitialAdLoadCallback() {
        @Override
        public void onAdLoaded(InterstitialAd interstitialAd) {
            interstitial = interstitialAd;
            // Attached before any show, so that closing or failing to show reaches the callback
            // below.
            interstitial.setFullScreenContentCallback(callback);
            interstitial.setImmersiveMode(immersiveMode);
            loadDone(adUnitId);
        }

        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            interstitial = null;
            loadFailed(adUnitId);
        }
    };
    private FullScreenContentCallback callback = new FullScreenContentCallback() {
        @Override
        public void onAdDismissedFullScreenContent() {
            interstitial = null;
            didDismiss(adUnitId);
        }

        @Override
        public void onAdFailedToShowFullScreenContent(AdError adError) {
            // A failed show is reported as a dismissal, so code waiting on didDismiss goes on in
            // both cases.
            interstitial = null;
            didDismiss(adUnitId);
        }
    };

    public AdmobInterstitial(Activity context, String id, boolean immersive) {
        adUnitId = id;
        this.context = context;
        adRequest = Admob.getAdRequest();
        immersiveMode = immersive;
    }

    @Override
    public boolean isReady() {
        return interstitial != null;
    }

    @Override
    public void show() {
        if (interstitial != null) {
            interstitial.show(context);
        }
    }

    @Override
    public void load() {
        InterstitialAd.load(context, adUnitId, adRequest, loadCallback);
    }

    @Override
    public String getName() {
        return Admob.NAME;
    }
}
