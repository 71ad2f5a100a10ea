package com.milavia.blockbattle.ads;

import com.milavia.blockbattle.BlockBattle;

/**
 * One interstitial ad unit of an ad network. Subclasses report their load results and dismissals
 * to the game's AdsManager.
 */
public abstract class InterstitialNetwork {
    public abstract boolean isReady();

    public abstract void show();

    public abstract void load();

    public abstract String getName();

    protected void loadDone(String adUnitId) {
        BlockBattle.getInstance().adsManager.loadDone(getName(), adUnitId);
    }

    protected void loadFailed(String adUnitId) {
        BlockBattle.getInstance().adsManager.loadFailed(getName(), adUnitId);
    }

    protected void didDismiss(String adUnitId) {
        BlockBattle.getInstance().adsManager.didDismiss(this);
    }
}
