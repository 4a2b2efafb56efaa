/*
 * Handles the scan-tips broadcast. It bumps the stored notification count and last-shown time,
 * then posts a notification that opens VirusScanMainActivity. After that it stores the next show
 * time a week ahead and records a statistics event. The two steps sit in separate try blocks, so a
 * preference failure in the first still lets the notification show.
 */
package com.alibaba.mobile.security.antivirus.reciever;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alibaba.mobile.security.antivirus.R;
import com.alibaba.mobile.security.antivirus.activity.VirusScanMainActivity;
import com.alibaba.mobile.security.antivirus.notification.NotificationHelper;
import com.alibaba.mobile.security.antivirus.prefs.VirusScanPreferences;
import com.alibaba.mobile.security.antivirus.util.TimeCalcUtils;
import com.alibaba.mobile.security.common.statistics.Statistics;

/**
 * 功能 : 发送病毒扫描小贴士
 */
public class VirusScanTipsNotificationSendReciever extends BroadcastReceiver {


	private static final String TAG = "VScanTipsNotiSendRec";

	/**
	 * 病毒扫描小贴士记录的sp
	 */
	private VirusScanPreferences notifyRecord;


	@Override
	public void onReceive(Context context, Intent intent) {
		try {

			String action = intent.getAction();
			Log.d(TAG, "onReceive action: " + action + " uri: " + intent.getData());
			// Any other action is ignored.
			if ("com.alibaba.mobile.security.antivirus.ShowVirusScanTipsNotification".equals(action)) {
				Log.d(TAG, "here");

				try {
					// 记录通知时间,通知显示次数 + 1
					notifyRecord = new VirusScanPreferences(context);
					int count = notifyRecord.getScanNotifyCount();
					Log.d(TAG, "getCountShowedVSNotify() = " + count);
					// Pre-increment stores the new total, e.g. a stored count of 3 is written back
					// as 4.
					notifyRecord.setScanNotifyCount(++count);
					notifyRecord.setPrevTime(System.currentTimeMillis());
				} catch (Exception e) {
					Log.e(TAG, e.toString());
				}

				try {
					// The next show time and the event are recorded only after the notification is
					// shown; if showing throws, both are skipped.
					showScanTipsNotification(context);

					// 显示完毕设置下次戳发送时间
					notifyRecord.setNextTime(TimeCalcUtils.getCustomDateTimestamp(context,
							TimeCalcUtils.getDateAfterDays(7)));

					Statistics.onEvent("antivirus_notify_7days_show");
				} catch (Exception e) {
					Log.e(TAG, e.toString());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 显示通知
	 */
	private void showScanTipsNotification(Context context) {
		// Big-style notification with a large right icon and one action button; the body tap and
		// the button both target VirusScanMainActivity, told apart by the second argument to
		// buildIntent (1 and 2).
		NotificationHelper
				.createBuilder(
						99,
						R.drawable.icon_vs_notify_comming,
						context.getString(R.string.antivirus_scan_notify_content),
						context.getString(R.string.antivirus_scan_notify_summary),
						NotificationHelper.buildIntent(
								VirusScanMainActivity.class, 1))
				.setBigStyle()
				.setBigRightIcon(R.drawable.icon_vs_notify_big_right)
				.addAction(
						0,
						context.getString(R.string.antivirus_scan_notify_btn_txt),
						NotificationHelper.buildIntent(
								VirusScanMainActivity.class, 2))
				.show();
	}
}
