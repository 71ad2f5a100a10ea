/*
 * Serves config lookups from a properties file that the constructor reads once, and each typed
 * getter trims the stored string before parsing it.
 */
package services;

import com.badlogic.gdx.utils.ObjectSet;
import com.milavia.blockbattle.config.IRemoteConfig;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Properties;

/**
 * Stand-in for the remote config service: the values of a properties file. A missing file gives
 * no keys, so every lookup keeps its default.
 */
public class FileRemoteConfig implements IRemoteConfig {
    private final Properties values = new Properties();

    public FileRemoteConfig(File file) {
        if (file.isFile()) {
            try (Reader reader = new FileReader(file)) {
                values.load(reader);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public float getFloat(String name) {
        return Float.parseFloat(getString(name));
    }

    @Override
    public int getInt(String name) {
        return Integer.parseInt(getString(name));
    }

    @Override
    public String getString(String name) {
        return values.getProperty(name).trim();
    }

    @Override
    public boolean getBoolean(String name) {
        return Boolean.parseBoolean(getString(name));
    }

    @Override
    public double getDouble(String name) {
        return Double.parseDouble(getString(name));
    }

    @Override
    public long getLong(String name) {
        return Long.parseLong(getString(name));
    }

    @Override
    public ObjectSet<String> getKeys() {
        ObjectSet<String> keys = new ObjectSet<>();
        for (String name : values.stringPropertyNames()) {
            keys.add(name);
        }
        return keys;
    }
}
