/*
 * Tests RemoteConfigManager against an in-memory IRemoteConfig whose values are strings parsed on
 * each typed read. The first test checks that a manager with no source returns the caller's
 * default. It then checks that after setConfig each typed getter parses the source's text, while a
 * name the source lacks still yields the default. The second test checks that getConfig keeps
 * handing back one AdConfig object, that changing the source alone leaves it as it was, and that
 * onActivate re-reads the source into that same object.
 */
package com.milavia.blockbattle.config;

import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.ObjectSet;
import com.milavia.blockbattle.ads.AdConfig;

import org.junit.Test;

import static org.junit.Assert.*;

public class RemoteConfigManagerTest {

    /**
     * A source holding its values as text, as a fetched remote config does.
     */
    static class Source implements IRemoteConfig {
        /**
         * A missing name sends null to the parsers: parseInt and parseLong throw
         * NumberFormatException, parseFloat and parseDouble throw NullPointerException, and
         * parseBoolean returns false.
         */
        final ObjectMap<String, String> values = new ObjectMap<>();

        public float getFloat(String name) {
            return Float.parseFloat(values.get(name));
        }

        public int getInt(String name) {
            return Integer.parseInt(values.get(name));
        }

        public String getString(String name) {
            return values.get(name);
        }

        public boolean getBoolean(String name) {
            return Boolean.parseBoolean(values.get(name));
        }

        public double getDouble(String name) {
            return Double.parseDouble(values.get(name));
        }

        public long getLong(String name) {
            return Long.parseLong(values.get(name));
        }

        public ObjectSet<String> getKeys() {
            // A new set is built on each call, so values put later appear in the next call's set,
            // not in one a caller already holds.
            ObjectSet<String> keys = new ObjectSet<>();
            keys.addAll(values.keys().toArray());
            return keys;
        }
    }

    @Test
    public void typedValuesComeFromTheSourceAndDefaultsFillTheRest() {
        RemoteConfigManager manager = new RemoteConfigManager();
        assertEquals(3, manager.getInt("level", 3));

        Source source = new Source();
        source.values.put("level", "7");
        source.values.put("rate", "0.5");
        source.values.put("on", "true");
        // 12345678901 is above the int maximum of 2147483647, so getLong must parse the value as a
        // long to return it whole.
        source.values.put("big", "12345678901");
        manager.setConfig(source);
        assertEquals(7, manager.getInt("level", 3));
        // A delta of 0 works because 0.5 is exact in binary floating point.
        assertEquals(0.5f, manager.getFloat("rate", 1f), 0);
        assertEquals(0.5, manager.getDouble("rate", 1), 0);
        assertTrue(manager.getBoolean("on", false));
        assertEquals(12345678901L, manager.getLong("big", 0));
        assertEquals("x", manager.getString("missing", "x"));
    }

    @Test
    public void configsAreCachedAndReReadOnActivate() {
        RemoteConfigManager manager = new RemoteConfigManager();
        Source source = new Source();
        manager.setConfig(source);
        AdConfig config = manager.getConfig(AdConfig.class);
        String fallback = config.privacyPolicy;

        source.values.put("privacyPolicy", "http://127.0.0.1/privacy");
        // Even with the manager's keys field cleared, a second getConfig returns the cached object
        // with its old value; only onActivate writes the new value into it.
        manager.keys = null;
        assertSame(config, manager.getConfig(AdConfig.class));
        assertEquals(fallback, config.privacyPolicy);
        manager.onActivate();
        assertEquals("http://127.0.0.1/privacy", config.privacyPolicy);
    }
}
