package com.milavia.blockbattle.interpolation;

import com.badlogic.gdx.math.Interpolation;

/**
 * Easing curves for the dialog slides.
 */
public class EasingFunctions {
    public static final Interpolation EASE_OUT_BACK = Interpolation.swingOut;
    public static final Interpolation EASE_IN_BACK = Interpolation.swingIn;
}
