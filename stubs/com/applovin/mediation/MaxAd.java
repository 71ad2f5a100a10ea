package com.applovin.mediation;

/**
 * Stand-in for the AppLovin MAX SDK's MaxAd: the ad a callback is about.
 */
public interface MaxAd {
}
