package com.milavia.blockbattle.ads;

/**
 * Each show of a rewarded ad ends in one of these.
 */
public interface RewardListener {
    void onRewarded(int amount);

    void onIncomplete();
}
