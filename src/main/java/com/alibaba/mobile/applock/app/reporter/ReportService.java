/*
 * Runs report requests as an IntentService: startReport builds an explicit intent for this class
 * with the caller's action and starts it, and the system then passes each intent to onHandleIntent
 * on a worker thread.
 */
package com.alibaba.mobile.applock.app.reporter;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public class ReportService extends IntentService {
	private static final String LOG_TAG = ReportService.class.getSimpleName();

	public ReportService() {
		// The name given to IntentService is used to label its worker thread.
		super(LOG_TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {

	}

	public static void startReport(Context context, String action) {
		Intent intent = new Intent(context, ReportService.class);
		intent.setAction(action);
		context.startService(intent);
	}
}
