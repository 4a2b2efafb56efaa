package com.alibaba.motu.crashreporter;

import android.text.TextUtils;
import com.pnf.dex2jar0;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A simple key value config store
 * 
 */
public class ConfigStore<T extends ConfigStore.ConfigEntry> {

    Map<String, T> entries;

    /**
     * A get with a null key throws on the concurrent map but returns null on the plain one. The
     * typed getters catch that and return the default.
     */
    ConfigStore(boolean synchronizedStore) {
        if (synchronizedStore) {
            entries = new ConcurrentHashMap<String, T>();
        } else {
            entries = new HashMap<String, T>();
        }
    }

    /**
     * Put a new config entry
     */
    public void put(T entry) {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        if (entry == null) {
            return;
        }

        // Entries with an empty key or a null value are dropped without notice.
        if (TextUtils.isEmpty(entry.key)) {
            return;
        }

        if (entry.value == null) {
            return;
        }

        // A locked entry is never replaced. An unlocked one is overwritten by any later put,
        // including a locked entry, which then freezes that key.
        ConfigEntry originEntry = entries.get(entry.key);

        if (originEntry == null || (originEntry != null && !originEntry.locked)) {
            entries.put(entry.key, entry);
        }
    }

    /**
     * Get config entry value
     */
    public Object get(String key) {
        ConfigEntry entry = entries.get(key);

        if (entry != null) {
            return entry.value;
        }

        return null;
    }

    /**
     * Get a String type config entry value, if found and type match, return the
     * value of current entry, otherwise return default value
     * 
     */
    public String getString(String key, String defaultValue) {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        try {
            Object object = get(key);

            if (object instanceof String) {
                return (String) object;
            }
        } catch (Exception e) {
        }

        return defaultValue;
    }

    /**
     * Get a Integer type config entry value, if found and type match, return
     * the value of current entry, otherwise return default value
     * 
     */
    public int getInt(String key, int defaultValue) {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        try {
            Object object = get(key);

            if (object instanceof Integer) {
                return (Integer) object;
            } else if (object instanceof String) {
                // String values are parsed, so "42" yields 42. An unparsable string falls through
                // the catch to the default.
                return Integer.parseInt((String) object);
            }
        } catch (Exception ignore) {
        }

        return defaultValue;
    }

    /**
     * Get a Boolean type config entry value, if found and type match, return the
     * value of current entry, otherwise return default value
     * 
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        try {
            Object object = get(key);

            // Unlike getInt, a String such as "true" is not converted and yields the default.
            if (object instanceof Boolean) {
                return (Boolean) object;
            }
        } catch (Exception e) {
        }

        return defaultValue;
    }

    /**
     * Config Entry Model
     */
    public static class ConfigEntry {

        String key;

        Object value;

        boolean locked;

        public ConfigEntry(String key, Object value) {
            this(key, value, false);
        }

        /**
         * Package-private, so only code in this package can create locked entries.
         */
        ConfigEntry(String key, Object value, boolean locked) {
            this.key = key;
            this.value = value;
            this.locked = locked;
        }

    }

}
