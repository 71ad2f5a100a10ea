/*
 * Adapts an AppLovin MAX rewarded ad to RewardNetwork. The constructor takes the SDK's shared
 * rewarded ad for one unit id and registers this object and the revenue listener on it.
 * showReward() stores the listener and resets the rewarded flag, and onUserRewarded sets the flag
 * and pays out. If the ad hides without a reward, the listener gets onIncomplete. Load results map
 * to loadDone and loadFailed.
 */
package com.zaldetec.battle.max;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.milavia.blockbattle.ads.RewardListener;
import com.milavia.blockbattle.ads.RewardNetwork;

public class MaxReward extends RewardNetwork implements MaxRewardedAdListener {
    private final Activity context;
    private MaxRewardedAd rewardedVideoAd;
    private RewardListener listener;
    /**
     * Reset on every showReward() and set by onUserRewarded, so that onAdHidden can tell a
     * finished video from a skipped one.
     */
    private boolean rewarded = false;
    private String adUnitId;

    public MaxReward(Activity activity, String id, MaxAdRevenueListener revenueListener) {
        adUnitId = id;
        context = activity;
        rewardedVideoAd = MaxRewardedAd.getInstance(id, activity);
        rewardedVideoAd.setListener(this);
        rewardedVideoAd.setRevenueListener(revenueListener);
    }

    @Override
    public boolean isReady() {
        return rewardedVideoAd.isReady();
    }

    @Override
    public void load() {
        rewardedVideoAd.loadAd();
    }

    @Override
    public String getName() {
        return "MAX";
    }

    @Override
    public void showReward(RewardListener listener) {
        this.listener = listener;
        rewarded = false;
        rewardedVideoAd.showAd();
    }

    @Override
    public void onRewardedVideoStarted(MaxAd ad) {

    }

    @Override
    public void onRewardedVideoCompleted(MaxAd ad) {

    }

    @Override
    public void onUserRewarded(MaxAd ad, com.applovin.mediation.MaxReward reward) {
        rewarded = true;
        if (listener != null)
            listener.onRewarded(reward.getAmount());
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
        // For example, closing after onUserRewarded sends only onRewarded, while closing before it
        // sends only onIncomplete.
        if (!rewarded && listener != null) {
            listener.onIncomplete();
        }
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
        // A display failure reports onIncomplete whatever the rewarded flag holds.
        if (listener != null)
            listener.onIncomplete();
    }
}
