package com.applovin.mediation;

/**
 * Stand-in for the AppLovin MAX SDK's MaxReward: the reward a finished rewarded ad grants.
 */
public interface MaxReward {
    int getAmount();
}
