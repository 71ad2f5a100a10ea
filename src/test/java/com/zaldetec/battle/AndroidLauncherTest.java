package com.zaldetec.battle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.milavia.blockbattle.BlockBattle;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class AndroidLauncherTest {

    @After
    public void reset() {
        BlockBattle.setInstance(null);
    }

    /**
     * Starts the activity with the given remote config, then shows an interstitial through the
     * AdsManager the start filled; the listener must wait for the ad to close.
     */
    private void showsInterstitial(String config) throws IOException {
        try (FileWriter writer = new FileWriter(new File(RuntimeEnvironment.getApplication().getFilesDir(), "remoteconfig.properties"))) {
            writer.write(config);
        }
        Robolectric.buildActivity(AndroidLauncher.class).setup();
        BlockBattle game = BlockBattle.getInstance();
        AtomicInteger done = new AtomicInteger();

        // Nothing loaded yet: no network is ready, the listener runs at once.
        game.adsManager.showInterstitial(done::incrementAndGet);
        assertEquals(1, done.get());

        // What BlockBattle.create() does first; the stand-in backend never calls create().
        game.adsManager.init();
        shadowOf(Looper.getMainLooper()).idle();
        game.adsManager.showInterstitial(done::incrementAndGet);
        assertTrue(game.showingInter);
        assertEquals(1, done.get());
        // The ad closes; until its reload lands nothing is ready, so the closed ad is not shown
        // again and the next listener runs at once.
        shadowOf(Looper.getMainLooper()).runOneTask();
        game.adsManager.showInterstitial(done::incrementAndGet);
        assertEquals(2, done.get());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, done.get());
        assertFalse(game.showingInter);
    }

    @Test
    public void showsAdmobInterstitial() throws IOException {
        showsInterstitial("maxInterstitialId=\n");
    }

    @Test
    public void showsMaxInterstitial() throws IOException {
        showsInterstitial("admobInterstitialId=\n");
    }
}
