/*
 * Stores the cleaner's last run times, last measured free memory and storage, cleaned sizes and
 * boost-plus flags in one private SharedPreferences file named global_cleaner. Every accessor
 * takes the application context from AppContext and goes through the lazily created prefs
 * instance. Reads return a fixed default. Writes use apply(), so the in-memory value changes at
 * once and the disk write happens in the background. Times are plain longs that default to 0,
 * which CleanerUtil treats as never having run.
 */
package com.ali.money.shield.AliCleaner.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.mobile.security.common.AppContext;

public class CleanerPrefs {
    /**
     * Cached after the first lookup and reused for the life of the process; once it is set, the
     * context passed to later getPrefs calls is ignored.
     */
    private static SharedPreferences prefs = null;

    private static final String PREF_NAME = "global_cleaner";

    private static SharedPreferences getPrefs(Context context) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        }
        return prefs;
    }

    public static final String KEY_LAST_CHECK_UPDATE_TIME = "last_check_update_time";

    public static void setLastCheckUpdateTime(long time) {
        getPrefs(AppContext.getContext()).edit().putLong(KEY_LAST_CHECK_UPDATE_TIME, time).apply();
    }

    public static long getLastCheckUpdateTime() {
        return getPrefs(AppContext.getContext()).getLong(KEY_LAST_CHECK_UPDATE_TIME, 0);
    }

    public static final String KEY_LAST_CLEAN_MEMORY_TIME = "last_clean_memory_time";

    public static void setLastCleanMemoryTime(long time) {
        getPrefs(AppContext.getContext()).edit().putLong(KEY_LAST_CLEAN_MEMORY_TIME, time).apply();
    }

    public static long getLastCleanMemoryTime() {
        // With the default of 0, "now minus last" equals the whole current epoch time, so a
        // never-saved clean falls outside any ordinary validity window.
        return getPrefs(AppContext.getContext()).getLong(KEY_LAST_CLEAN_MEMORY_TIME, 0);
    }

    public static final String KEY_LAST_CLEAN_JUNK_TIME = "last_clean_junk_time";

    public static void setLastCleanJunkTime(long time) {
        getPrefs(AppContext.getContext()).edit().putLong(KEY_LAST_CLEAN_JUNK_TIME, time).apply();
    }

    public static long getLastCleanJunkTime() {
        return getPrefs(AppContext.getContext()).getLong(KEY_LAST_CLEAN_JUNK_TIME, 0);
    }

    public static final String KEY_LAST_CLEANED_AVAIL_MEM = "last_cleaned_avail_mem";

    /**
     * Returns 0 when nothing is saved, and CleanerUtil.getAvailMemory takes 0 as "no saved value"
     * and falls back to the live reading.
     */
    public static long getLastCleanedAvailMem() {
        return getPrefs(AppContext.getContext()).getLong(KEY_LAST_CLEANED_AVAIL_MEM, 0);
    }

    public static void setLastCleanedAvailMem(long availMem) {
        getPrefs(AppContext.getContext()).edit().putLong(KEY_LAST_CLEANED_AVAIL_MEM, availMem)
                .apply();
    }

    public static final String KEY_LAST_CLEANED_AVAIL_STORAGE = "last_cleaned_avail_storage";

    public static long getLastCleanedAvailStorage() {
        return getPrefs(AppContext.getContext()).getLong(KEY_LAST_CLEANED_AVAIL_STORAGE, 0);
    }

    /**
     * CleanerUtil.getAvailStorage writes 0 here once the saved value has expired, so 0 means
     * either never saved or cleared.
     */
    public static void setLastCleanedAvailStorage(long availStorage) {
        getPrefs(AppContext.getContext()).edit()
                .putLong(KEY_LAST_CLEANED_AVAIL_STORAGE, availStorage).apply();
    }

    public static final String KEY_LAST_CLEANED_MEM_SIZE = "last_cleaned_mem_size";

    public static void setLastCleanedMemSize(long size) {
        getPrefs(AppContext.getContext()).edit().putLong(KEY_LAST_CLEANED_MEM_SIZE, size).apply();
    }


    public static final String KEY_LAST_CLEANED_STORAGE_SIZE_KEY = "last_cleaned_storage_size";

    public static long getLastCleanedStorageSize() {
        return getPrefs(AppContext.getContext()).getLong(KEY_LAST_CLEANED_STORAGE_SIZE_KEY, 0);
    }

    public static void setLastCleanedStorageSize(long size) {
        getPrefs(AppContext.getContext()).edit().putLong(KEY_LAST_CLEANED_STORAGE_SIZE_KEY, size)
                .apply();
    }

    private static final String KEY_BOOST_PLUS_ENABLE = "KEY_BOOST_PLUS_ENABLE";

    public static boolean isBoostPlusEnabled() {
        // Defaults to true, so the feature counts as enabled until setBoostPlusEnabled(false) is
        // stored.
        return getPrefs(AppContext.getContext()).getBoolean(KEY_BOOST_PLUS_ENABLE, true);
    }

    public static void setBoostPlusEnabled(boolean enable) {
        getPrefs(AppContext.getContext()).edit().putBoolean(KEY_BOOST_PLUS_ENABLE, enable).apply();
    }

    private static final String KEY_BOOST_PLUS_IGNORE = "KEY_BOOST_PLUS_IGNORE";

    public static boolean isBoostPlusIgnored() {
        // Defaults to false until setBoostPlusIgnored(true) is stored.
        return getPrefs(AppContext.getContext()).getBoolean(KEY_BOOST_PLUS_IGNORE, false);
    }

    public static void setBoostPlusIgnored(boolean ignore) {
        getPrefs(AppContext.getContext()).edit().putBoolean(KEY_BOOST_PLUS_IGNORE, ignore).apply();
    }


    private static final String KEY_BOOST_PLUS_SHOW_COUNT = "KEY_BOOST_PLUS_SHOW_COUNT";

    /**
     * Starts at 0; neither the getter nor the setter increments, so a caller that counts must
     * read, add and write back itself.
     */
    public static int getBoostPlusShowCount() {
        return getPrefs(AppContext.getContext()).getInt(KEY_BOOST_PLUS_SHOW_COUNT, 0);
    }

    public static void setBoostPlusShowCount(int count) {
        getPrefs(AppContext.getContext()).edit().putInt(KEY_BOOST_PLUS_SHOW_COUNT, count).apply();
    }
}
