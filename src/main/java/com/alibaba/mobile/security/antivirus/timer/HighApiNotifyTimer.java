/*
 * Starts MyJobService with the saved notification delay attached, as the notification timer used
 * on Android 5.0 and later. VirusScanTimer constructs it and then calls startTimer right away. It
 * relies on checkCondition having already stored the delay in VirusScanPreferences.
 */
package com.alibaba.mobile.security.antivirus.timer;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alibaba.mobile.security.antivirus.prefs.VirusScanPreferences;
import com.alibaba.mobile.security.antivirus.service.MyJobService;

import java.text.ParseException;

public class HighApiNotifyTimer {
    /**
     * Static, so every instance shares one context, and each new instance replaces it.
     */
    private static Context appContext;
    private VirusScanPreferences prefs;

    public HighApiNotifyTimer(Context context) {
        appContext = context;
        prefs = new VirusScanPreferences(context);
    }

    public void startTimer() throws ParseException {
        startService();
    }

    private void startService() {
        Log.d("NotifyTimerHighApiLevel", "startService");

        Intent it = new Intent(appContext, MyJobService.class);
        // The delay is read from preferences when the service starts, not when the timer is
        // constructed.
        it.putExtra("msg_next_show_notify_timestamp", prefs.getNextPeriod());
        appContext.startService(it);
    }
}
