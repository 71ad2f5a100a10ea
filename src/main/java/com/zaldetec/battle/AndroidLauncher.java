/*
 * Wires platform services, UI-thread posting, remote config and two interstitial networks into the
 * shared game before libGDX starts it.
 */
package com.zaldetec.battle;

import android.os.Bundle;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.milavia.blockbattle.BlockBattle;
import com.milavia.blockbattle.ui.IUIThreadBehaviour;
import com.zaldetec.battle.ads.Admob;
import com.zaldetec.battle.ads.AndroidAdConfig;
import com.zaldetec.battle.max.MaxInter;

import java.io.File;

import services.FileRemoteConfig;
import services.GameServices;

/**
 * Android start: hands the game its platform services and its interstitial networks (AdMob first,
 * then MAX), then starts it. Remote config is read from remoteconfig.properties in the app's files
 * directory.
 */
public class AndroidLauncher extends AndroidApplication {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BlockBattle game = BlockBattle.getInstance();
        game.setAction(new GameServices());
        // Posted runnables go through postRunnable, so ad and server callbacks reach the game on
        // its render thread.
        game.uiThreadManager.setBehaviour(new IUIThreadBehaviour() {
            @Override
            public void post(Runnable runnable) {
                postRunnable(runnable);
            }
        });
        // The config source must be set before getConfig reads the ad unit ids below.
        game.remoteConfig.setConfig(new FileRemoteConfig(new File(getFilesDir(), "remoteconfig.properties")));

        AndroidAdConfig ads = game.remoteConfig.getConfig(AndroidAdConfig.class);
        // AdsManager shows the first ready network, so the order of these two calls sets which one
        // is preferred.
        game.adsManager.addInterstitial(new Admob().createInterstitial(this, ads.admobInterstitialId, ads.immersive));
        game.adsManager.addInterstitial(new MaxInter(this, ads.maxInterstitialId, null));
        // Starts the game last, once every service is in place.
        initialize(game, new AndroidApplicationConfiguration());
    }
}
