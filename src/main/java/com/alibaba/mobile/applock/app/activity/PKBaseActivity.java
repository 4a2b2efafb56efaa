package com.alibaba.mobile.applock.app.activity;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.ali.babasecurity.appmonitor.util.SystemUtils;
import com.alibaba.mobile.applock.log.LogUtil;

/**
 * Base of the app lock screens. Counts the started app lock activities: the first start calls
 * notifySelfForeground, the last stop notifySelfBackground.
 */
public abstract class PKBaseActivity extends FragmentActivity {

    private static int startedActivities;

    /**
     * True when this screen must not be registered with the lock manager.
     */
    protected abstract boolean isMonitorExempt(Intent intent);

    @Override
    protected void onStart() {
        super.onStart();
        if (startedActivities++ == 0) {
            notifySelfForeground();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        reportUsageAccessStatus();
        if (--startedActivities == 0) {
            notifySelfBackground();
        }
    }

    protected void notifySelfForeground() {
    }

    protected void notifySelfBackground() {
    }

    protected void reportUsageAccessStatus() {
        LogUtil.debug("PKBaseActivity", "usage access granted: " + SystemUtils.hasUsageAccess(this));
    }
}
