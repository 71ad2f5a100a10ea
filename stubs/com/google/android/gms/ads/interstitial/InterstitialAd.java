package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.LoadAdError;

/**
 * Stand-in for the Google Mobile Ads SDK's InterstitialAd: loads on any non-empty ad unit id,
 * shows once and closes (see FullScreenAd).
 */
public class InterstitialAd extends FullScreenAd {

    private InterstitialAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest request, final InterstitialAdLoadCallback callback) {
        final LoadAdError error = check(context, adUnitId);
        post(() -> {
            if (error == null) callback.onAdLoaded(new InterstitialAd());
            else callback.onAdFailedToLoad(error);
        });
    }

    public void show(Activity activity) {
        show(activity, null);
    }
}
