/*
 * Wraps the shared preference file named VirusScanPreferenceExternal, obtained through
 * VirusScanPreferenceUtil, to hold scheduling values for the scan notification: a shown count, a
 * next period, a next time and a previous time. Each getter returns 0 when the preferences are
 * missing, and each setter then does nothing. Writes use apply, so they are saved asynchronously.
 * Next period and next time are separate keys; the previous time has only a setter here.
 */
package com.alibaba.mobile.security.antivirus.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.alibaba.mobile.security.antiviruslib.multiprocessdao.VirusScanPreferenceUtil;

public class VirusScanPreferences {
    private SharedPreferences prefs;

    public VirusScanPreferences(Context mContext){
        Log.d("VirusScanPrefEx","VirusScanPreferenceExternal");
        // Every accessor checks this field for null, so a null here turns reads into 0 and drops
        // writes.
        prefs = VirusScanPreferenceUtil.getSharedPreference(mContext,"VirusScanPreferenceExternal");
    }

    public int getScanNotifyCount() {
        return prefs != null ? prefs.getInt("count_virus_scan_notification", 0) : 0;
    }

    public void setScanNotifyCount(int count) {
        Log.e("VirusScanPrefEx", "count = " + count);
        if (prefs != null) {
            // apply returns before the value reaches disk, though reads on this object see it at
            // once.
            prefs.edit().putInt("count_virus_scan_notification", count).apply();
        }
    }

    public long getNextPeriod() {
        Log.d("VirusScanPrefEx","getNextShowVSNotifyPeriod");
        return prefs != null ? prefs.getLong("next_period_virus_scan_notification", 0) : 0;
    }

    public void setNextTime(long nextTime) {
        if (prefs != null) {
            prefs.edit().putLong("next_time_virus_scan_notification", nextTime).apply();
        }
    }

    public long getNextTime() {
        Log.d("VirusScanPrefEx","getNextShowVSNotifyPeriod");
        return prefs != null ? prefs.getLong("next_time_virus_scan_notification", 0) : 0;
    }

    public void setNextPeriod(long nexPeriod) {
        if (prefs != null) {
            prefs.edit().putLong("next_period_virus_scan_notification", nexPeriod).apply();
        }
    }

    public void setPrevTime(long prevTime) {
        if (prefs != null) {
            prefs.edit().putLong("prev_time_virus_scan_notification", prevTime).apply();
        }
    }
}
