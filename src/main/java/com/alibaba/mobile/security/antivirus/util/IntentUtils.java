/*
 * Tests whether an intent's extras can be read, and sends the scan tips broadcast straight away.
 */
package com.alibaba.mobile.security.antivirus.util;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class IntentUtils {
    public static final boolean isValidIntent(Intent intent) {
        boolean ret = false;
        try {
            if (intent != null) {
                // hasExtra makes the intent read its extras bundle. An intent whose extras cannot
                // be read throws here and is reported as invalid.
                intent.hasExtra("");

                ret = true;
            }
        } catch (Exception e) {
            ret = false;
        }

        return ret;
    }

    public static void sendTipsBroadcast(Context appContext) {
        Log.d("IntentUtils", "sendLocalBroadcast");
        // Same action and flag as the alarm set by LowApiNotifyTimer, but sent immediately and
        // without a scheduled time.
        Intent localIntent = new Intent("com.alibaba.mobile.security.antivirus.ShowVirusScanTipsNotification");

        localIntent.putExtra("startVirusScanFromNotify", true);
        appContext.sendBroadcast(localIntent);
    }
}
