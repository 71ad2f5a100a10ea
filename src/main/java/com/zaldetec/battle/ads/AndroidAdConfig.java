/*
 * Android ad settings layered on AdConfig. read() first applies the base settings, then reads
 * immersive mode and both interstitial unit ids from remote config, passing the current field
 * values as fallbacks.
 */
package com.zaldetec.battle.ads;

import android.widget.RelativeLayout;

import com.milavia.blockbattle.ads.AdConfig;
import com.milavia.blockbattle.config.RemoteConfigManager;

public class AndroidAdConfig extends AdConfig {

    public RelativeLayout.LayoutParams bannerParams;
    public boolean immersive = false;
    public String admobInterstitialId = "ca-app-pub-3940256099942544/1033173712";
    public String maxInterstitialId = "max-interstitial";

    @Override
    public void read(RemoteConfigManager manager) {
        super.read(manager);
        immersive = manager.getBoolean("immersive", immersive);
        admobInterstitialId = manager.getString("admobInterstitialId", admobInterstitialId);
        maxInterstitialId = manager.getString("maxInterstitialId", maxInterstitialId);
    }
}
