package com.badlogic.gdx.backends.android;

/**
 * Stand-in for libGDX's Android backend settings; the stand-in AndroidApplication renders
 * nothing, so it has no settings.
 */
public class AndroidApplicationConfiguration {
}
