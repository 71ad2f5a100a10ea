/*
 * Wraps an IRemoteConfig source with typed getters that fall back to a caller default, and caches
 * one instance per RemoteConfig class. Each getter asks hasKey before it touches the source, so
 * with no source set every getter returns its default. onActivate calls read again on every cached
 * config so they can pick up current values.
 */
package com.milavia.blockbattle.config;

import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.ObjectSet;

public class RemoteConfigManager {
    private IRemoteConfig config;
    private ObjectMap<Class<? extends RemoteConfig>, RemoteConfig> configs;
    public ObjectSet<String> keys = null;

    public RemoteConfigManager () {
        configs = new ObjectMap<>();
    }

    public void setConfig(IRemoteConfig config) {
        this.config = config;
    }

    /**
     * Returns the cached instance if one exists. Otherwise it builds one with the no-arg
     * constructor, lets it read its values, caches it and returns it. Any exception during
     * creation or read yields null and caches nothing, so the next call tries again.
     */
    public <T extends RemoteConfig> T getConfig(Class<T> configClass) {
        if (configs.containsKey(configClass)) {
            return (T)configs.get(configClass);
        }

        try {
            T config = configClass.newInstance();
            config.read(this);
            configs.put(configClass, config);
            return config;
        } catch (Exception e) {
            return null;
        }
    }

    public boolean hasKey (String name) {
        // The key set is fetched on the first call made after a source is set and is reused after
        // that. If the source returns null keys, the fetch is retried on the next call.
        if (keys == null && config != null) {
            keys = config.getKeys();
        }

        if (keys != null) {
            return keys.contains(name);
        }

        return false;
    }

    public float getFloat(String name, float defaultValue) {
        if (hasKey(name)) {
            return config.getFloat(name);
        }

        return defaultValue;
    }

    public int getInt(String name, int defaultValue) {
        if (hasKey(name)) {
            return config.getInt(name);
        }

        return defaultValue;
    }

    public String getString(String name, String defaultValue) {
        if (hasKey(name)) {
            return config.getString(name);
        }

        return defaultValue;
    }

    public boolean getBoolean(String name, boolean defaultValue) {
        if (hasKey(name)) {
            return config.getBoolean(name);
        }

        return defaultValue;
    }

    public double getDouble(String name, double defaultValue) {
        if (hasKey(name)) {
            return config.getDouble(name);
        }

        return defaultValue;
    }

    public long getLong(String name, long defaultValue) {
        if (hasKey(name)) {
            return config.getLong(name);
        }

        return defaultValue;
    }

    public void onActivate () {
        for (RemoteConfig config : configs.values()) {
            config.read(this);
        }
    }
}
