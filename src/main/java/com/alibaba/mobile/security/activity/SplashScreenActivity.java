/*
 * Entry screen that forwards to MainHomeActivity. On the first launch in a process it shows its
 * layout and waits 2 seconds; on later launches it forwards at once and passes a start time so the
 * home screen can report a hot launch time. Either way it copies its intent extras to the home
 * screen, finishes itself, and sets up timers for two kinds of reminders.
 */
package com.alibaba.mobile.security.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.mobile.applock.notify.pref.NotifyPreference;
import com.alibaba.mobile.applock.notify.timer.NotifyTimer;
import com.alibaba.mobile.security.R;
import com.alibaba.mobile.security.antivirus.timer.VirusScanTimer;
import com.alibaba.mobile.security.common.AppContext;
import com.alibaba.mobile.security.common.statistics.Statistics;
import com.alibaba.mobile.security.common.util.Logger;
import com.alibaba.mobile.security.libui.activity.BaseActivity;

public class SplashScreenActivity extends BaseActivity {

    private static final String TAG = "SplashScreen";

    /**
     * Static, so it outlives each activity instance and marks every later launch in the same
     * process as hot; it is set only after the first forward.
     */
    private static boolean launchedOnce = false;
    private long launchTime;
    private long hotLaunchStartTime;
    Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        handler = new Handler(Looper.getMainLooper());

        if (launchedOnce) {
            hotLaunchStartTime = System.currentTimeMillis();
            goToMainPage();
            Logger.info(TAG, "Hot launch goto main page at once.");
        } else {
            setContentView(R.layout.activity_splash_screen);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    goToMainPage();
                    // launchTime was measured when the window attached, so a cold launch reports
                    // that time with type 0.
                    Statistics.onEvent("main_app_launch", "type", 0, "time", launchTime);
                    Logger.info(TAG, "Cold launch cost:" + launchTime);
                }
            }, 2000);
            Logger.info(TAG, "Cold launch goto main page after 2000ms.");
        }

        //计划性扫描提醒
        scheduleVirusScanTips();

        //应用锁提醒
        scheduleAppLockTips();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Time from the application start kept by AppContext to this window being attached.
        launchTime = System.currentTimeMillis() - AppContext.getStartTime();
    }

    @Override
    public void onBackPressed() {
        try {
            // Removes the delayed forward, so backing out of the splash does not still open the
            // home screen.
            handler.removeCallbacksAndMessages(null);
            super.onBackPressed();
        } catch (Exception e) {
            finish();
        }
    }

    @Override
    protected boolean shouldSetStatusBarColor() {
        return false;
    }

    private void goToMainPage() {
        Intent intent = new Intent();
        try {
            // Extras such as routerUrl or url are passed on so the home screen can act on them.
            if (getIntent().getExtras() != null) {
                intent.putExtras(getIntent().getExtras());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        intent.setClass(SplashScreenActivity.this, MainHomeActivity.class);
        if (launchedOnce) {
            intent.putExtra("startTime", hotLaunchStartTime);
        }
        startActivity(intent);
        finish();
        // Set after the check above, so the first forward is not itself treated as hot.
        launchedOnce = true;
    }

    private void scheduleVirusScanTips() {
        Log.e(TAG, "setVirusScanTipsNotifyTimer");
        try {
            VirusScanTimer.setTimer(getApplicationContext());
        } catch (Exception e) {
        }
    }

    private void scheduleAppLockTips() {
        Log.e(TAG, "setAppLockTipsNotifyTimer");
        try {
            NotifyPreference notifyPreference = new NotifyPreference(this);
            long startTime = notifyPreference.getTimeElapsed();
            // The start time is stored only when none is saved yet (0), so later launches keep the
            // first one.
            if (startTime == 0) {
                notifyPreference.setTimeElapsed(System.currentTimeMillis());
            }
            NotifyTimer.setCheckTimer(this, true);
        } catch (Exception e) {
        }
    }
}
