/*
 * Base type whose read is called by RemoteConfigManager; here it reads nothing.
 */
package com.milavia.blockbattle.config;

public class RemoteConfig {
    public void read (RemoteConfigManager manager) {

    }
}
