/*
 * Rewarded-video counterpart of the AdMob interstitial wrapper. load() fetches a RewardedAd whose
 * callback reports loadDone or loadFailed, and showReward() plays the ad while one is held. The
 * rewarded flag is reset on each show and set when the SDK reports an earned reward; at dismissal
 * it decides whether the listener also gets onIncomplete. The ad is dropped after it closes or
 * fails to show, so each show needs a fresh load().
 */
package com.zaldetec.battle.ads.reward;

import android.app.Activity;

import com.zaldetec.battle.ads.Admob;
import com.milavia.blockbattle.ads.RewardListener;
import com.milavia.blockbattle.ads.RewardNetwork;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

public class AdmobReward extends RewardNetwork {
    private String adUnitId;
    private final Activity context;
    private RewardedAd rewardedVideoAd = null;
    private AdRequest adRequest;
    private RewardListener listener;
    /**
     * Set once the current showing has paid out. showReward() resets it so that a reward from an
     * earlier showing does not hide a skipped video.
     */
    private boolean rewarded = false;
    private final boolean immersiveMode;

    private RewardedAdLoadCallback loadCallback = new RewardedAdLoadCallback() {
        @Override
        public void onAdLoaded(RewardedAd rewardedAd) {
            rewardedVideoAd = rewardedAd;
            rewardedVideoAd.setImmersiveMode(immersiveMode);
            rewardedVideoAd.setFullScreenContentCallback(callback);
            loadDone(adUnitId);
        }

        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            rewardedVideoAd = null;
            loadFailed(adUnitId);
        }
    };
    private FullScreenContentCallback callback = new FullScreenContentCallback() {
        @Override
        public void onAdFailedToShowFullScreenContent(AdError adError) {
            // A show failure reports onIncomplete whatever the rewarded flag holds.
            rewardedVideoAd = null;
            didDismiss(adUnitId);
            if (listener != null) {
                listener.onIncomplete();
            }
        }

        @Override
        public void onAdDismissedFullScreenContent() {
            rewardedVideoAd = null;
            didDismiss(adUnitId);
            // Closing after a reward sends nothing more. Closing before one tells the listener the
            // video was not completed.
            if (!rewarded && listener != null) {
                listener.onIncomplete();
            }
        }


    };

    public AdmobReward(Activity context, String id, boolean immersive) {
        adUnitId = id;
        this.context = context;
        immersiveMode = immersive;
        adRequest = Admob.getAdRequest();
    }

    @Override
    public boolean isReady() {
        return rewardedVideoAd != null;
    }

    @Override
    public void load() {
        RewardedAd.load(context, adUnitId, adRequest, loadCallback);
    }

    @Override
    public String getName() {
        return Admob.NAME;
    }

    @Override
    public void showReward(final RewardListener listener) {
        // With no ad loaded, the call does nothing: the listener is neither stored nor called.
        if (rewardedVideoAd != null) {
            this.listener = listener;
            rewarded = false;
            rewardedVideoAd.show(context, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    rewarded = true;
                    if (AdmobReward.this.listener != null) {
                        AdmobReward.this.listener.onRewarded(rewardItem.getAmount());
                    }
                }
            });
        }
    }
}
