/*
 * Keeps one JobScheduler job pending; when that job runs it sends the scan-tips broadcast through
 * IntentUtils and then tears itself down. Each start command stores the component and takes a
 * delay from the "msg_next_show_notify_timestamp" extra, used as the job's minimum latency in
 * milliseconds. It then posts message 1 to a main-thread handler, which cancels every job of the
 * app and schedules a fresh one. Starting or stopping a job posts message 2, which cancels the
 * first pending job, cancels all jobs and stops the service.
 */
package com.alibaba.mobile.security.antivirus.service;

import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.alibaba.mobile.security.antivirus.util.IntentUtils;

import java.util.List;

/**
 * Job Scheduler服务：定时发送病毒扫描提示
 */
public class MyJobService extends JobService {
    private static final String TAG = MyJobService.class.getSimpleName();
    /**
     * Static counter used as the next job id; it grows on every schedule and goes back to 0 only
     * when the process restarts.
     */
    private static int mJobId = 0;

    /**
     * Assigned in onStartCommand before message 1 is posted, and message 1 is only posted there,
     * so scheduleJob finds it set.
     */
    private static ComponentName mServiceComponent = null;

    // 通知显示时间
	private long showNotifyTime = 0;

	private IncomingMessageHandler mHandler;

	// 用于向外部发送Message
	private Messenger mActivityMessenger;

    @Override
    public void onCreate() {
        super.onCreate();

        Log.d(TAG, "Service created");

		// Created on the main thread, so messages are handled on the main looper after the current
		// callback returns.
		mHandler = new IncomingMessageHandler();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "Service destroyed");
    }

    /**
	 * 启动时重新调度Job
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "MyJobService - onStartCommand");
		try {
			mServiceComponent = new ComponentName(this, MyJobService.class); // 每次start时更新
			if (mHandler == null) {
				mHandler = new IncomingMessageHandler();
			}
			// Message 1 is posted before the extra is read below, but it is handled only after
			// this method returns on the main thread, so scheduleJob sees the updated
			// showNotifyTime; without the extra, the previous value (initially 0) is reused.
			mHandler.sendEmptyMessage(1);

			if (intent != null && intent.hasExtra("msg_next_show_notify_timestamp")){
				showNotifyTime = intent.getLongExtra("msg_next_show_notify_timestamp", 0);
				Log.d(TAG, "onStartCommand - showNotifyTime = " + showNotifyTime);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

        // The system does not restart this service after killing it; the scheduled job brings it
        // back when due.
        return Service.START_NOT_STICKY;
    }

    @Override
    public boolean onStartJob(JobParameters params) {

        Log.d(TAG, "on start job: " + params.getJobId());
		// 调用广播发送核心方法
		IntentUtils.sendTipsBroadcast(this);

		if (mHandler == null) {
			mHandler = new IncomingMessageHandler();
		}
		mHandler.sendEmptyMessage(2);

        // true tells JobScheduler the work continues after this returns; message 2 then cancels
        // the job and stops the service.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Log.d(TAG, "on stop job: " + params.getJobId());
		if (mHandler == null) {
			mHandler = new IncomingMessageHandler();
		}
		mHandler.sendEmptyMessage(2);
        // false asks the system not to reschedule the stopped job.
        return false;
    }

    private class IncomingMessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
				case 1:	// 重新调度通知Job
					Log.d(TAG, "IncomingMessageHandler - MSG_VS_NOTIFY_START");
					// Cancelling first leaves at most one job of this app pending once scheduleJob
					// has run.
					this.cancelAllJobs();
					scheduleJob();
					break;
				case 2:	// 已完成不再调度
					Log.d(TAG, "IncomingMessageHandler - MSG_VS_NOTIFY_STOP");
					// finishJob removes only the first pending job; cancelAllJobs then clears any
					// others before the service stops.
					finishJob();
					cancelAllJobs();
					stopSelf();
					break;

                default:
                    super.handleMessage(msg);
            }
        }

		public void scheduleJob() {
			Log.d(TAG, "Scheduling job");
			// Post-increment, so the first job gets id 0, the next 1, and so on.
			int kJobId = MyJobService.mJobId++;
			JobInfo.Builder builder = new JobInfo.Builder(kJobId, mServiceComponent);
			if (showNotifyTime >= 0) {
				Log.d(TAG, "scheduleJob - showNotifyTime = " + showNotifyTime);
				// Milliseconds, e.g. 604800000 lets the job run no earlier than seven days later.
				builder.setMinimumLatency(showNotifyTime); // 延时开始
				builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_UNMETERED);
				builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
				builder.setRequiresDeviceIdle(false); // device doesn't need to be idle
				builder.setRequiresCharging(false);
				JobScheduler tm = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
				tm.schedule(builder.build());
			} else {
				Log.d(TAG, "dont need show notify");
			}
		}

		// 取消本应用的所有Job
		public void cancelAllJobs() {
			JobScheduler tm = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
			tm.cancelAll();
		}

		public void finishJob() {
			JobScheduler js = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
			List<JobInfo> allPendingJobs = js.getAllPendingJobs();
			// Guards the empty case, where get(0) would throw.
			if (allPendingJobs.size() > 0) {
				int jobId = allPendingJobs.get(0).getId();
				js.cancel(jobId);
			}
		}
	}

    /**
     * Sends a message to the activity's messenger, if one is set.
     * @param messageID message to be sent via our {@link android.os.Messenger}.
     * @param params  Any arguments associated with the message.
     */
    private void sendMessage(int messageID, Object params) {
		Log.d(TAG, "MyJobService - sendMessage");
        if (mActivityMessenger == null) {
            Log.d(TAG, "Service is bound, not started. There's no callback to send a message to.");
            return;
        }

        Message m = Message.obtain();
        m.what = messageID;
        m.obj = params;
        try {
            mActivityMessenger.send(m);
        } catch (RemoteException e) {
            Log.e(TAG, "Error passing service object back to activity.");
        }
    }
}
