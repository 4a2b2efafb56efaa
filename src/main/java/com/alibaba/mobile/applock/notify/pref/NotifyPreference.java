/*
 * Stores the app-lock notification state in a SharedPreferences file named
 * AppLockNotifyPreference, obtained through VirusScanPreferenceUtil. Every getter falls back to a
 * fixed default and every setter does nothing when that lookup gave null. Writes go through
 * apply(), which updates memory at once and saves to disk in the background. The values cover the
 * next check delay read by the timers, show counts and last show times for two notification types,
 * a first-install flag, an app name, per-app flags and whether the app list page was reached.
 */
package com.alibaba.mobile.applock.notify.pref;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.alibaba.mobile.security.antiviruslib.multiprocessdao.VirusScanPreferenceUtil;

public class NotifyPreference {
    /**
     * May be null if VirusScanPreferenceUtil returns none; every method checks it before use.
     */
    private SharedPreferences preferences;

    public NotifyPreference(Context context) {
        Log.d("AppLockNotifyPref", "AppLockNotifyPreference");
        preferences = VirusScanPreferenceUtil.getSharedPreference(context, "AppLockNotifyPreference");
    }

    public void setFirstInstalled(boolean hasInstalledAppLock) {
        if (preferences != null) {
            preferences.edit().putBoolean("is_first_installed", hasInstalledAppLock).apply();
        }
    }

    /**
     * True until setFirstInstalled writes a value, and also when no preferences are available.
     */
    public boolean isFirstInstalled() {
        boolean isFirstInstalled = true;
        if (preferences != null) {
            isFirstInstalled = preferences.getBoolean("is_first_installed", true);
        }
        Log.d("AppLockNotifyPref", "isFirstInstalled = " + isFirstInstalled);
        return isFirstInstalled;
    }

    /**
     * 0 until setTimeElapsed stores a value.
     */
    public long getTimeElapsed() {
        long timeElapse = 0;
        if (preferences != null) {
            timeElapse = preferences.getLong("time_elapse", 0);
        }
        Log.d("AppLockNotifyPref", "getTimeElapse = " + timeElapse);
        return timeElapse;
    }

    public void setTimeElapsed(long elapsed) {
        if (preferences != null) {
            preferences.edit().putLong("time_elapse", elapsed).apply();
        }
    }

    /**
     * Defaults to 10 * 1000 = 10,000 ms. The timers treat the value as a delay: LowApiNotifyTimer
     * adds it to the current time, and NotifyTimer schedules nothing when it is zero or negative.
     */
    public long getNextCheckTime() {
        long time = 10 * 1000;
        if (preferences != null) {
            time = preferences.getLong("time_next_check", time);
        }
        return time;
    }

    /**
     * NotifyTimer.resetCheckTimer stores two days here; storing 0 or less stops further scheduling
     * by NotifyTimer.
     */
    public void setNextCheckTime(long timestamp) {
        if (preferences != null) {
            preferences.edit().putLong("time_next_check", timestamp).apply();
        }
    }

    public void setType1ShowedCount(int notifyType1Count) {
        if (preferences != null) {
            preferences.edit().putInt("count_notify_type1_showed", notifyType1Count).apply();
        }
    }

    /**
     * 0 until a count is stored; the setter stores the given value as is, so counting up is left
     * to the caller.
     */
    public int getType1ShowedCount() {
        int count = 0;

        if (preferences != null) {
            count = preferences.getInt("count_notify_type1_showed", 0);
        }
        Log.d("AppLockNotifyPref", "getType1ShowedCount = " + count);
        return count;
    }

    public void setType1LastShowTime(long time) {
        if (preferences != null) {
            preferences.edit().putLong("time_notify_type1_last_show", time).apply();
        }
    }

    /**
     * 0 until setType1LastShowTime stores a time.
     */
    public long getType1LastShowTime() {
        long time = 0;
        if (preferences != null) {
            time = preferences.getLong("time_notify_type1_last_show", 0);
        }
        Log.d("AppLockNotifyPref", "getType1PrevShowNotifyTime = " + time);
        return time;
    }

    public void setType2ShowedCount(int count) {
        if (preferences != null) {
            preferences.edit().putInt("count_notify_type2_showed", count).apply();
        }
    }

    public int getType2ShowedCount() {
        int count = 0;
        if (preferences != null) {
            count = preferences.getInt("count_notify_type2_showed", 0);
        }
        Log.d("AppLockNotifyPref", "getType2ShowedCount = " + count);
        return count;
    }

    public void setType2LastShowTime(long time) {
        if (preferences != null) {
            preferences.edit().putLong("time_notify_type2_last_show", time).apply();
        }
    }

    /**
     * Same default as the type 1 getter: 0 until a value is stored.
     */
    public long getType2LastShowTime() {
        long time = 0;
        if (preferences != null) {
            time = preferences.getLong("time_notify_type2_last_show", 0);
        }
        Log.d("AppLockNotifyPref", "getType2PrevShowNotifyTime = " + time);
        return time;
    }

    /**
     * Empty string when nothing was stored.
     */
    public String getAppNameForNotify() {
        String appNameForNotify = "";
        if (preferences != null) {
            appNameForNotify = preferences.getString("app_name_for_notify", "");
        }
        Log.d("AppLockNotifyPref", "getAppNameForNotify = " + appNameForNotify);
        return appNameForNotify;
    }

    public void setAppNameForNotify(String appName) {
        Log.d("AppLockNotifyPref", "setAppNameForNotify = " + appName);
        if (preferences != null) {
            preferences.edit().putString("app_name_for_notify", appName).apply();
        }
    }

    /**
     * The key is the fixed prefix with appName appended, e.g. appName Mail gives
     * unlocked_app_name_showedMail, so each app has its own flag; a null appName gives the suffix
     * null. Defaults to true for an app never written.
     */
    public Boolean getAppNameNeedNotify(String appName) {
        boolean appNameNeedNotify = true;
        String lable = "unlocked_app_name_showed" + appName;
        if (preferences != null) {
            appNameNeedNotify = preferences.getBoolean(lable, true);
        }
        Log.d("AppLockNotifyPref", "isAppNameNeedNotify lable = " + lable);
        return appNameNeedNotify;
    }

    public void setAppNameNeedNotify(String appName, boolean needNotify) {
        String lable = "unlocked_app_name_showed" + appName;
        Log.d("AppLockNotifyPref", "setAppNameNeedNotify lable = " + lable);
        if (preferences != null) {
            preferences.edit().putBoolean(lable, needNotify).apply();
        }
    }

    /**
     * False until setInAppListPage(true) is stored.
     */
    public boolean isInAppListPage() {
        boolean alreadyInAppListPage = false;
        if (preferences != null) {
            alreadyInAppListPage = preferences.getBoolean("already_in_applist_page", false);
        }
        Log.d("AppLockNotifyPref", "isInAppListPage = " + alreadyInAppListPage);
        return alreadyInAppListPage;
    }

    public void setInAppListPage(boolean alreadyInAppListPage) {
        if (preferences != null) {
            preferences.edit().putBoolean("already_in_applist_page", alreadyInAppListPage).apply();
        }
    }
}
