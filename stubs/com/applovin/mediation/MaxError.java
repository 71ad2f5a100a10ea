package com.applovin.mediation;

/**
 * Stand-in for the AppLovin MAX SDK's MaxError: why a load or display failed.
 */
public interface MaxError {
    String getMessage();
}
