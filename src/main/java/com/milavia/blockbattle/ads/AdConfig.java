/*
 * Holds the ad privacy-policy address; read takes it from remote config, passing the built-in
 * value as the fallback.
 */
package com.milavia.blockbattle.ads;

import com.milavia.blockbattle.config.RemoteConfig;
import com.milavia.blockbattle.config.RemoteConfigManager;

/**
 * Ad settings read from remote config.
 */
public class AdConfig extends RemoteConfig {
    public String privacyPolicy = "https://blocks.example/privacy.html";

    @Override
    public void read(RemoteConfigManager manager) {
        privacyPolicy = manager.getString("privacyPolicy", privacyPolicy);
    }
}
