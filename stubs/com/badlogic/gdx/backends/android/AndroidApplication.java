package com.badlogic.gdx.backends.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.badlogic.gdx.ApplicationListener;

/**
 * Stand-in for libGDX's Android backend activity, which needs EGL and cannot run on this machine's
 * Android host (Robolectric). It keeps the listener and renders nothing: the listener's create()
 * and render() are never called. Without a GL thread, posted runnables run on the main looper.
 */
public class AndroidApplication extends Activity {
    protected ApplicationListener listener;

    public void initialize(ApplicationListener listener, AndroidApplicationConfiguration config) {
        this.listener = listener;
    }

    public void postRunnable(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
