/*
 * Wraps the private SharedPreferences file RecorderConfigPreference with typed getters and setters
 * for update timestamps, the download URL, an MD5 string, and local and server config versions.
 */
package com.alibaba.mobile.security.recorderlib.config;

import android.content.Context;
import android.content.SharedPreferences;

public class RecorderConfigStore {

    private SharedPreferences preferences;

    public RecorderConfigStore(Context context) {
        preferences = context.getSharedPreferences("RecorderConfigPreference",
                Context.MODE_PRIVATE);
    }

    /**
     * Returns 0 when never set, which UpdateChecker treats as long overdue.
     */
    public long getLastUpdateTime() {
        return preferences.getLong("recorder_last_update_time", 0L);
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk asynchronously, so a
     * later get in this process sees the new value.
     */
    public void setLastUpdateTime(long lastCheckTime) {
        preferences.edit().putLong("recorder_last_update_time", lastCheckTime).apply();
    }

    public long getLastCheckUpdateTime() {
        return preferences.getLong("recorder_last_check_update_time", 0L);
    }

    public void setLastCheckUpdateTime(long lastCheckTime) {
        preferences.edit().putLong("recorder_last_check_update_time", lastCheckTime).apply();
    }

    public void setMd5(String md5) {
        preferences.edit().putString("md5", md5).apply();
    }

    /**
     * Null when no URL has been stored.
     */
    public String getUrl() {
        return preferences.getString("url", null);
    }

    public void setUrl(String url) {
        preferences.edit().putString("url", url).apply();
    }

    public void setServerVersion(int versionServer) {
        preferences.edit().putInt("version_server", versionServer).apply();
    }

    /**
     * Defaults to 0 before any version is recorded.
     */
    public int getLocalVersion() {
        return preferences.getInt("version_local", 0);
    }

    public void setLocalVersion(int version_local) {
        preferences.edit().putInt("version_local", version_local).apply();
    }

}
