package com.milavia.blockbattle.ads;

import com.badlogic.gdx.utils.Array;
import com.milavia.blockbattle.BlockBattle;

/**
 * Shows the interstitials of the networks the platform start adds. Banner, native and open-app
 * ads have no network here: they are never ready and show nothing.
 */
public class AdsManager {
    private final BlockBattle game;
    private final Array<InterstitialNetwork> interstitials = new Array<>();
    /**
     * Runs once the interstitial on screen is dismissed.
     */
    private InterstitialListener pending;

    public AdsManager(BlockBattle game) {
        this.game = game;
    }

    public void addInterstitial(InterstitialNetwork network) {
        interstitials.add(network);
    }

    public void init() {
        for (InterstitialNetwork network : interstitials) {
            network.load();
        }
    }

    /**
     * Shows the first ready interstitial and runs the listener when it closes; with none ready the
     * listener runs at once.
     */
    public void showInterstitial(InterstitialListener listener) {
        for (InterstitialNetwork network : interstitials) {
            if (network.isReady()) {
                pending = listener;
                game.showingInter = true;
                network.show();
                return;
            }
        }
        if (listener != null) {
            listener.onInterstitialDone();
        }
    }

    public void showOpenAppAds(InterstitialListener listener) {
        if (listener != null) {
            listener.onInterstitialDone();
        }
    }

    public void showBanner(boolean show) {
    }

    public boolean isNativeAdsReady() {
        return false;
    }

    public void showNativeAds(boolean show, float y) {
    }

    void loadDone(String network, String adUnitId) {
        System.out.println("ads: " + network + " loaded " + adUnitId);
    }

    void loadFailed(String network, String adUnitId) {
        System.out.println("ads: " + network + " failed to load " + adUnitId);
    }

    /**
     * Ad callbacks may come on another thread, so the listener runs through the UI thread manager.
     * The network loads its next ad at once.
     */
    void didDismiss(InterstitialNetwork network) {
        game.showingInter = false;
        network.load();
        final InterstitialListener listener = pending;
        pending = null;
        if (listener != null) {
            game.uiThreadManager.post(new Runnable() {
                @Override
                public void run() {
                    listener.onInterstitialDone();
                }
            });
        }
    }

    void didDismiss(RewardNetwork network) {
        network.load();
    }
}
