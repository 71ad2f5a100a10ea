package com.applovin.mediation;

/**
 * Stand-in for the AppLovin MAX SDK's MaxAdRevenueListener. The stand-in's ads earn nothing, so it
 * is kept but never called.
 */
public interface MaxAdRevenueListener {
}
