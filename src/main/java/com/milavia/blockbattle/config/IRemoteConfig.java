/*
 * Abstracts a key-value configuration source: typed getters read one named value, and getKeys
 * lists the names it holds.
 */
package com.milavia.blockbattle.config;

import com.badlogic.gdx.utils.ObjectSet;

public interface IRemoteConfig {
    float getFloat(String name);
    int getInt(String name);
    String getString(String name);
    boolean getBoolean(String name);
    double getDouble(String name);
    long getLong(String name);
    ObjectSet<String> getKeys ();
}
