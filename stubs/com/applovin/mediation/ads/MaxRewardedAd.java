package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxRewardedAdListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the AppLovin MAX SDK's MaxRewardedAd (behaviour in MaxFullscreenAd): one instance per
 * ad unit id; a show plays through and grants the reward. The amount, which the real network takes
 * from the ad unit's settings, is the system property "ads.rewardAmount" (default 1); 0 stands
 * for a player who closes the ad before the reward.
 */
public class MaxRewardedAd extends MaxFullscreenAd {
    private static final Map<String, MaxRewardedAd> INSTANCES = new HashMap<>();
    private MaxRewardedAdListener listener;

    private MaxRewardedAd(String adUnitId) {
        super(adUnitId);
    }

    public static synchronized MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        return INSTANCES.computeIfAbsent(adUnitId, MaxRewardedAd::new);
    }

    public void setListener(MaxRewardedAdListener listener) {
        this.listener = listener;
        listen(listener);
    }

    @Override
    void played(MaxAd ad) {
        final int amount = Integer.getInteger("ads.rewardAmount", 1);
        listener.onRewardedVideoStarted(ad);
        if (amount > 0) {
            listener.onRewardedVideoCompleted(ad);
            listener.onUserRewarded(ad, () -> amount);
        }
    }
}
