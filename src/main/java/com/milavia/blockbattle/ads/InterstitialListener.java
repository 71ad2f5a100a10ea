/*
 * Called by AdsManager once an interstitial closes or none is ready.
 */
package com.milavia.blockbattle.ads;

public interface InterstitialListener {
    void onInterstitialDone();
}
