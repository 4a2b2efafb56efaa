/*
 * Runs one step of the notification cycle as a scheduled job and then schedules the next. A start
 * intent carries the delay and the action type; onStartCommand stores them and posts message 1,
 * which cancels all of the app's jobs and schedules a new one after that delay. When the job runs,
 * onStartJob either sends the type-1 or type-2 broadcast while the screen is on, or starts
 * AppLockCheckService for type 3, and then reschedules. onStopJob posts message 2 after 10
 * seconds, which cancels pending jobs and resets NotifyTimer.
 */
package com.alibaba.mobile.applock.notify.service;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alibaba.mobile.applock.notify.timer.NotifyTimer;
import com.alibaba.mobile.applock.notify.util.AppLockIntentUtils;
import com.alibaba.mobile.applock.notify.util.PhoneUtils;

import java.util.List;

public class AppLockNotifyJobService extends JobService {
    
    private static final String LOG_TAG = AppLockNotifyJobService.class
            .getSimpleName();
    

    /**
     * Each scheduleJob uses and increments this static counter, so ids differ within one process
     * but restart at 999 with a new process.
     */
    private static int nextJobId = 999;
    
    /**
     * Set only in onStartCommand and read by scheduleJob; being static, it keeps its value across
     * instances in one process.
     */
    private static ComponentName jobComponent;

    private JobMessageHandler handler;
    
    /**
     * Used as the job's minimum latency in milliseconds. A negative value means no job is
     * scheduled and NotifyTimer is reset instead.
     */
    private long nextShowTime = -1; 
    
    private int notifyType = 0;// 0:null, 1:type1 push, 2:type2 push, 3:start check service
    
    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(LOG_TAG, "Service created");
        
        handler = new JobMessageHandler();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(LOG_TAG, "Service destroyed");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(LOG_TAG, "AppLockNotifyJobService - onStartCommand");
        
        jobComponent = new ComponentName(this, AppLockNotifyJobService.class);
        
        if (handler == null) {
            handler = new JobMessageHandler();
        }
        
        // The message is handled later on the same thread, after this method has returned and read
        // the extras below, so scheduleJob sees the new values.
        handler.sendEmptyMessage(1);
        
        if (intent != null) {
            try {
                if (intent.hasExtra("msg_al_next_show_notify_timestamp")) {
                    nextShowTime = intent.getLongExtra("msg_al_next_show_notify_timestamp", -1);
                }
                
                if (intent.hasExtra("msg_al_notify_type")) {
                    notifyType = intent.getIntExtra("msg_al_notify_type", 0);
                }
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
        
        return START_NOT_STICKY;
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        Log.d(LOG_TAG, "on start job: " + params.getJobId());
        
        // Holds the type from the last start intent this instance received; without one it stays 0
        // and the default branch stops the service.
        switch (notifyType) {
        case 1:// push type1
            // With the screen off the broadcast is skipped, but the job is still rescheduled below
            // with the same delay.
            if (PhoneUtils.isScreenOn3(this)) {
               AppLockIntentUtils.sendNotifyBroadcast(this, 1);
            }
            break;
        case 2:// push type2
            if (PhoneUtils.isScreenOn3(this)) {
                AppLockIntentUtils.sendNotifyBroadcast(this, 2);
            }
            break;
        case 3:// start check service
            startCheckService(this);
            break;
        default:
            Log.d(LOG_TAG, "error type!");
            stopSelf();
            break;
        }
        
        if (handler == null) {
            handler = new JobMessageHandler();
        }
        
        handler.sendEmptyMessage(1);
        
        // The work above is done synchronously, so the job ends here and is no longer running
        // when the reschedule message calls cancelAll.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Log.d(LOG_TAG, "on stop job: " + params.getJobId());
        
        if (handler == null) {
            handler = new JobMessageHandler();
        }
        
        handler.sendEmptyMessageDelayed(2, 10000);
        
        // Return false to drop the job.
        return false;
    }

    private class JobMessageHandler extends Handler {
        
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Log.d(LOG_TAG, "IncomingMessageHandler - MSG_AL_NOTIFY_START");
                    // Cancelling first leaves at most the one newly scheduled job pending for this
                    // app.
                    cancelAllJobs();
                    scheduleJob();
                    break;
                case 2:
                    Log.d(LOG_TAG, "IncomingMessageHandler - MSG_AL_NOTIFY_STOP");
                    cancelFirstJob();
                    cancelAllJobs();
                    cancelNotify();
                    break;
            }
        }
        
        public void scheduleJob() {
            Log.d(LOG_TAG, "Scheduling job");
            // 实例化jobInfo对象
            final JobInfo.Builder builder = new JobInfo.Builder(
                    nextJobId++, jobComponent);
            
            if (nextShowTime >= 0) {
                Log.d(LOG_TAG, "scheduleJob - showNotifyTime = " + nextShowTime);
            
                // For example, nextShowTime = 3600000 makes the job eligible no earlier than one
                // hour from now; no network, idle or charging condition is required.
                builder.setMinimumLatency(nextShowTime);
                builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_NONE);// 不需要网络
                builder.setRequiresDeviceIdle(false);
                builder.setRequiresCharging(false);
                
                final JobScheduler jobScheduler = (JobScheduler) getSystemService(
                        Context.JOB_SCHEDULER_SERVICE);
                
                // 加入队列
                jobScheduler.schedule(builder.build());
                
            } else {
                Log.d(LOG_TAG, "dont need show notify");
                cancelNotify();
            }
            
        }
        
        public void cancelAllJobs() {
            final JobScheduler jobScheduler = (JobScheduler) getSystemService(
                    Context.JOB_SCHEDULER_SERVICE);
            jobScheduler.cancelAll();
        }
        
        /**
         * Cancels the first entry of getAllPendingJobs, if there is one; message 2 follows it with
         * cancelAll.
         */
        public void cancelFirstJob() {
            final JobScheduler jobScheduler = (JobScheduler) getSystemService(
                    Context.JOB_SCHEDULER_SERVICE);
            final List<JobInfo> jobs = jobScheduler.getAllPendingJobs();
            if (jobs.size() > 0) {
                jobScheduler.cancel(jobs.get(0).getId());
            }
        }
    }
    
    /**
     * Hands control back to NotifyTimer so the check timer restarts when no job is scheduled or
     * the job was stopped.
     */
    private void cancelNotify() {
        NotifyTimer.resetCheckTimer(this,false);
    }
    
    /**
     * 启动检测服务
     * @param context
     */
    private void startCheckService(Context context) {
        Log.d(LOG_TAG, "startCheckService");
        context.startService(new Intent(context, AppLockCheckService.class));
    }
}
