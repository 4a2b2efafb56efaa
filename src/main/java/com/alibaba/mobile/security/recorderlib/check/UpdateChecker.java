/*
 * Starts a recorder config update at most once a day, reading and writing the last-update
 * timestamp in RecorderConfigStore and handing the request itself to RecorderConfigUpdateWrapper.
 */
package com.alibaba.mobile.security.recorderlib.check;

import android.content.Context;
import android.util.Log;

import com.alibaba.mobile.security.recorderlib.config.RecorderConfigStore;
import com.alibaba.mobile.security.recorderlib.constant.TimeConstants;
import com.alibaba.mobile.security.recorderlib.update.RecorderConfigUpdateWrapper;

public class UpdateChecker {

    public static void checkForUpdateIfNeeded(Context context) {
        RecorderConfigStore recorderConfigStore = new RecorderConfigStore(context);
        final long lastUpdateTime = recorderConfigStore.getLastUpdateTime();
        long now = System.currentTimeMillis();
        // A missing timestamp reads as 0, so a first call checks; later calls need more than
        // 86,400,000 ms since the last stamp.
        if (now - lastUpdateTime > TimeConstants.millisPerDay) {
            Log.d("RecorderConfig", "checkForUpdate more than one day");
            RecorderConfigUpdateWrapper.checkForUpdate(context);
            recorderConfigStore.setLastUpdateTime(System.currentTimeMillis());
        }
    }

}
