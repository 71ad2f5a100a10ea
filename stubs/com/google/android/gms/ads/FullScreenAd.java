package com.google.android.gms.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Part of the stand-in for the Google Mobile Ads SDK (the SDK has no class of this name): what its
 * InterstitialAd and RewardedAd share. Results are posted on the main looper, as the SDK calls back
 * on the main thread. A load succeeds for any non-empty ad unit id; an ad shows once and then
 * closes, and a second show fails as the SDK's "ad already shown" does.
 */
public abstract class FullScreenAd {
    private FullScreenContentCallback callback;
    private boolean shown;

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void setImmersiveMode(boolean immersive) {
        // The stand-in draws nothing, so there are no system bars to hide.
    }

    /**
     * Runs the runnable later on the main looper.
     */
    protected static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * The error a load of this request ends in, or null when it loads.
     */
    protected static LoadAdError check(Context context, String adUnitId) {
        if (context == null || adUnitId == null || adUnitId.isEmpty()) {
            return new LoadAdError("Invalid request: missing context or ad unit id");
        }
        return null;
    }

    /**
     * Posts the show: onShown (a rewarded ad's reward), then the dismissal; or the failure of a
     * second show.
     */
    protected void show(Activity activity, final Runnable onShown) {
        final FullScreenContentCallback cb = callback;
        final boolean reused = shown;
        shown = true;
        post(() -> {
            if (reused) {
                if (cb != null) cb.onAdFailedToShowFullScreenContent(new AdError("The ad has already been shown"));
                return;
            }
            if (onShown != null) onShown.run();
            if (cb != null) cb.onAdDismissedFullScreenContent();
        });
    }
}
