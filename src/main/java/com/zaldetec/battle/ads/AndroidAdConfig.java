package com.zaldetec.battle.ads;

import android.widget.RelativeLayout;

import com.milavia.blockbattle.ads.AdConfig;

/**
 * Adds Android-only settings. Immersive full-screen ads are off by default.
 */
public class AndroidAdConfig extends AdConfig {

    public RelativeLayout.LayoutParams bannerParams;
    public boolean immersive = false;
}
