package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

/**
 * Stand-in for the Google Mobile Ads SDK's RewardedAd: loads on any non-empty ad unit id; a show
 * plays through, grants the reward and closes (see FullScreenAd). The amount, which the real
 * network takes from the ad unit's settings, is the system property "ads.rewardAmount"
 * (default 1); 0 stands for a player who closes the ad before the reward.
 */
public class RewardedAd extends FullScreenAd {

    private RewardedAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest request, final RewardedAdLoadCallback callback) {
        final LoadAdError error = check(context, adUnitId);
        post(() -> {
            if (error == null) callback.onAdLoaded(new RewardedAd());
            else callback.onAdFailedToLoad(error);
        });
    }

    public void show(Activity activity, final OnUserEarnedRewardListener listener) {
        final int amount = Integer.getInteger("ads.rewardAmount", 1);
        show(activity, amount > 0 ? () -> listener.onUserEarnedReward(() -> amount) : null);
    }
}
