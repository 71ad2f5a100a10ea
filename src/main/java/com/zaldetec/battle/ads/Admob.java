/*
 * Factory for AdMob-backed ad objects. It builds the interstitial and rewarded wrappers from an
 * activity, an ad unit id and an immersive flag, and it supplies the ad request each wrapper sends
 * when it loads.
 */
package com.zaldetec.battle.ads;

import android.app.Activity;

import com.zaldetec.battle.ads.interstitial.AdmobInterstitial;
import com.zaldetec.battle.ads.reward.AdmobReward;
import com.milavia.blockbattle.ads.InterstitialNetwork;
import com.milavia.blockbattle.ads.RewardNetwork;
import com.google.android.gms.ads.AdRequest;

public class Admob {

    public static final String NAME = "admob";

    public static AdRequest getAdRequest() {
        // Builds a new request on each call, with no extra options set.
        return new AdRequest.Builder().build();
    }

    public InterstitialNetwork createInterstitial(Activity activity, String id, boolean immersive) {
        return new AdmobInterstitial(activity, id, immersive);
    }


    public RewardNetwork createReward(Activity activity, String id, boolean immersive) {
        return new AdmobReward(activity, id, immersive);
    }
}
