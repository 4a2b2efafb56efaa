/*
 * Keeps two power-saver values in the private preferences file "power_saver_spf": whether the
 * low-power warning was shown, and a saved volume. The file is opened on first use and cached in a
 * static field. Writes use apply(), so they finish in the background.
 */
package com.alibaba.mobile.security.powersaver.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.mobile.security.common.AppContext;

public class PowerSaverPrefs {

    /**
     * This field is filled lazily by getPrefs without locking.
     */
    private static SharedPreferences prefs = null;

    private static SharedPreferences getPrefs() {
        if (null == prefs) {
            prefs = AppContext.getContext().getSharedPreferences("power_saver_spf", Context.MODE_PRIVATE);
        }

        return prefs;
    }

    public static boolean hasShownLowPowerWarning() {
        return getPrefs().getBoolean("has_show_low_power", false);
    }

    public static void setHasShownLowPowerWarning(boolean value) {
        getPrefs().edit().putBoolean("has_show_low_power", value).apply();
    }

    public static int getLastPowerSavingVolume() {
        // Returns 0 until a volume has been saved.
        return getPrefs().getInt("last_power_saving_volume", 0);
    }

    public static void setLastPowerSavingVolume(int volumn) {
        getPrefs().edit().putInt("last_power_saving_volume", volumn).apply();
    }
}
