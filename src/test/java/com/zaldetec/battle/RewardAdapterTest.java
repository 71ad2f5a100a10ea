/*
 * Checks the two RewardNetwork adapters, Admob's and MaxReward, under Robolectric on a plain
 * Activity. Each test sets the ads.rewardAmount property to 7 beforehand and clears it afterwards.
 * With it at 7 a show reports "rewarded 7", and at 0 it reports "incomplete". The main looper is
 * run by hand, so load and show callbacks happen at points the test chooses. Before any load the
 * Admob adapter reports nothing and MaxReward reports incomplete; once loaded, each show reports
 * one outcome.
 */
package com.zaldetec.battle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.milavia.blockbattle.BlockBattle;
import com.milavia.blockbattle.ads.RewardListener;
import com.milavia.blockbattle.ads.RewardNetwork;
import com.zaldetec.battle.ads.Admob;
import com.zaldetec.battle.max.MaxReward;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RewardAdapterTest {
    private Activity activity;
    /**
     * idle() runs every due task, while runOneTask() runs only the next, which lets a test stop
     * between a show's callback and the reload queued after it.
     */
    private final ShadowLooper looper = shadowOf(Looper.getMainLooper());

    /**
     * Records what one show reports.
     */
    private static class Outcome implements RewardListener {
        /**
         * Calls are kept in order, so a doubled or missing callback changes the list.
         */
        final List<String> calls = new ArrayList<>();

        @Override
        public void onRewarded(int amount) {
            calls.add("rewarded " + amount);
        }

        @Override
        public void onIncomplete() {
            calls.add("incomplete");
        }
    }

    @Before
    public void setUp() {
        System.setProperty("ads.rewardAmount", "7");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        System.clearProperty("ads.rewardAmount");
        BlockBattle.setInstance(null);
    }

    /**
     * Loads, then shows once; returns what that show reported.
     */
    private List<String> loadAndShow(RewardNetwork reward) {
        reward.load();
        // The load finishes only when the looper runs, so isReady is checked after idle.
        looper.idle();
        assertTrue(reward.isReady());
        Outcome outcome = new Outcome();
        reward.showReward(outcome);
        looper.idle();
        return outcome.calls;
    }

    /**
     * One show reports exactly the reward, with its amount; one closed early, incomplete only.
     */
    private void rewardsOnce(RewardNetwork reward) {
        assertEquals(List.of("rewarded 7"), loadAndShow(reward));
        System.setProperty("ads.rewardAmount", "0");
        assertEquals(List.of("incomplete"), loadAndShow(reward));
        // The amount goes back to 7 and one more load leaves the adapter ready for the caller's
        // next show.
        System.setProperty("ads.rewardAmount", "7");
        reward.load();
        looper.idle();
    }

    @Test
    public void admobReward() {
        RewardNetwork reward = new Admob().createReward(activity, "admob-reward", false);
        assertFalse(reward.isReady());
        Outcome notReady = new Outcome();
        reward.showReward(notReady);
        looper.idle();
        assertEquals(List.of(), notReady.calls);

        rewardsOnce(reward);

        // The ad just shown is not ready again before its reload lands.
        Outcome first = new Outcome();
        reward.showReward(first);
        // Only the next task runs: the reward for this show arrives, but the reload has not, so
        // isReady stays false.
        looper.runOneTask();
        assertEquals(List.of("rewarded 7"), first.calls);
        assertFalse(reward.isReady());
    }

    @Test
    public void maxReward() {
        RewardNetwork reward = new MaxReward(activity, "max-reward", null);
        assertFalse(reward.isReady());
        Outcome notReady = new Outcome();
        reward.showReward(notReady);
        looper.idle();
        // Unlike the Admob adapter, a show before any load reports incomplete.
        assertEquals(List.of("incomplete"), notReady.calls);

        rewardsOnce(reward);
    }
}
