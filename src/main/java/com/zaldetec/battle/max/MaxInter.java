/*
 * Adapts an AppLovin MAX interstitial to InterstitialNetwork. The constructor creates the SDK ad
 * for one unit id and registers this object as its listener, along with the given revenue
 * listener. Load, readiness and show go straight to the SDK object. Its callbacks become loadDone,
 * loadFailed and didDismiss, and a display failure is reported as a dismissal.
 */
package com.zaldetec.battle.max;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.milavia.blockbattle.ads.InterstitialNetwork;

public class MaxInter extends InterstitialNetwork implements MaxAdListener {
    private Activity context;
    private MaxInterstitialAd interstitial;
    private String adUnitId;

    public MaxInter(Activity activity, String id, MaxAdRevenueListener revenueListener) {
        adUnitId = id;
        context = activity;
        interstitial = new MaxInterstitialAd(id, activity);
        interstitial.setListener(this);
        interstitial.setRevenueListener(revenueListener);
    }

    @Override
    public boolean isReady() {
        return interstitial.isReady();
    }

    @Override
    public void show() {
        interstitial.showAd();
    }

    @Override
    public void load() {
        interstitial.loadAd();
    }

    @Override
    public String getName() {
        return "MAX";
    }

    @Override
    public void onAdLoaded(MaxAd ad) {
        loadDone(adUnitId);
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {

    }

    @Override
    public void onAdHidden(MaxAd ad) {
        didDismiss(adUnitId);
    }

    @Override
    public void onAdClicked(MaxAd ad) {

    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
        // The parameter adUnitId shadows the field, so the id reported is the one the SDK passes
        // in.
        loadFailed(adUnitId);
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        didDismiss(adUnitId);
    }
}
