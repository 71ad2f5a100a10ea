package com.milavia.blockbattle;

/**
 * Identifies this build to the game server.
 */
public class GameConfig {
    public int appId;
    public int appVersion;
}
