/*
 * Handles each broadcast it receives by starting ReportService with a fixed report action, then
 * logging that the receiver ran.
 */
package com.alibaba.mobile.applock.app.reporter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.alibaba.mobile.applock.log.LogUtil;

public class ReportReceiver extends WakefulBroadcastReceiver {
    private String LOG_TAG = ReportReceiver.class.getSimpleName();
	@Override
	public void onReceive(Context context, Intent intent) {
		ReportService.startReport(context, "com.ali.babasecurity.applock.ACTION_REPORT_BROWER_SEARCH");
        LogUtil.info(LOG_TAG, "ReportReceiver : onReceiver");
	}
}
