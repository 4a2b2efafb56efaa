/*
 * Base class for the app-lock screens, built on PKBaseActivity. onCreate registers the activity
 * with the lock manager unless the subclass's isMonitorExempt says otherwise, and finishes the
 * activity if that fails. onResume tints the status bar according to the overridable color
 * methods. The background hook frees image and cache memory and starts reporting, keep-alive and
 * the privacy service; the foreground hook reports the gap since the last stored foreground time.
 * Back presses go first to the fragment set through setCurrentFragment.
 */
package com.alibaba.mobile.applock.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.mobile.security.libui.R;
import com.ali.babasecurity.appmonitor.AppMonitor;
import com.ali.babasecurity.appmonitor.c.LockManager;
import com.alibaba.master.mediavault.MediaVaultManager;
import com.alibaba.mobile.applock.app.fragment.BaseFragment;
import com.alibaba.mobile.applock.app.reporter.ReportService;
import com.alibaba.mobile.applock.app.service.PrivacyService;
import com.alibaba.mobile.applock.log.LogUtil;
import com.alibaba.mobile.applock.packages.PackageContainer;
import com.alibaba.mobile.applock.util.DeviceUtils;
import com.alibaba.mobile.applock.util.KeepAliveHelper;
import com.alibaba.mobile.applock.util.PrefsUtils;
import com.alibaba.mobile.security.common.AppContext;
import com.alibaba.mobile.security.common.statistics.Statistics;
import com.alibaba.mobile.security.libui.util.SystemBarHelper;
import com.bumptech.glide.Glide;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public abstract class BaseActivity extends PKBaseActivity {

    /**
     * Subclasses clear it through setUseStatusBarColor before onResume to skip the theme tint.
     */
    protected boolean useStatusBarColor =  true;
    public void setUseStatusBarColor(boolean useStatusBarColor){
        this.useStatusBarColor = useStatusBarColor;
    }
    protected int getThemeStatusBarColor() {
        return getResources().getColor(R.color.theme_color_status_bar);
    }
    /**
     * The default 0 turns off the extra tint in onResume; subclasses override it to return a
     * color.
     */
    protected int getStatusBarColor(){
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            Intent intent = getIntent();
            // isMonitorExempt is a subclass hook that can read subclass fields, so subclasses have
            // to set those fields before they call super.onCreate.
            if(isMonitorExempt(intent) == false) {
                AppMonitor.getInstance(AppContext.getApplication()).getComponent(LockManager.class).register(this);
            }
        } catch (Exception e) {
            LogUtil.warn("BaseActivity", e.toString());
            // On failure the activity finishes and the translucent status setup below is skipped.
            finish();
            return;
        }
        SystemBarHelper.setTranslucentStatus(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(useStatusBarColor){
            SystemBarHelper.setStatusBarTint(this,getThemeStatusBarColor());
        }
        // Only positive values apply, so an int color with the top alpha bit set, such as
        // 0xFF000000, is negative and skipped.
        if(getStatusBarColor() > 0){
            SystemBarHelper.setStatusBarTintIfPositive(this,getStatusBarColor());
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        LogUtil.info("BaseActivity","onDestroy " + this.getClass().getSimpleName() + " "+this.hashCode());
    }

    @Override
    protected void notifySelfBackground() {
        super.notifySelfBackground();
        // All cleanup shares one try, so a failure stops the remaining cache clears, but the
        // report, keep-alive and service steps below still run.
        try {
            Glide.with(this).pauseRequests();
            Glide.get((Context) this).clearMemory();

            PackageContainer.getInstance().clearIconCache();

            MediaVaultManager.getInstance().clearCache();

            System.gc();
            System.gc();
        } catch (Exception ex) {
            LogUtil.error("BaseActivity", ex.getMessage());
        }
        // The recommend-update report runs only for exempt screens and domestic users.
        if(isMonitorExempt(getIntent()) && DeviceUtils.isDomesticUser(this)) {
            ReportService.startReport(this, "com.alibaba.mobile.security.applock.ACTION_UPDATE_RECOMMEND");
        }
        KeepAliveHelper.startKeepAlive();

        PrivacyService.ensureRunning(this);

    }

    @Override
    protected void notifySelfForeground(){
        super.notifySelfForeground();
        LogUtil.info("BaseActivity","notifySelfForeground");
        /**
         * 使用时长报告
         * */
        boolean oldUser = PrefsUtils.getBoolean("old_user", false);
        long now = System.currentTimeMillis();
        //不是老用户
        if (!oldUser) {
            PrefsUtils.putBoolean("old_user", true).apply();
        } else {
            long useTimeMillis = PrefsUtils.getLong("use_time_mili");
            if (useTimeMillis > 0) {
                //use time
                Calendar useTimeCalendar = Calendar.getInstance();
                useTimeCalendar.setTimeInMillis(useTimeMillis);
                int oldYear = useTimeCalendar.get(Calendar.YEAR);
                int oldMonth = useTimeCalendar.get(Calendar.MONTH);
                int oldDay = useTimeCalendar.get(Calendar.DAY_OF_MONTH);
                int oldHour = useTimeCalendar.get(Calendar.HOUR_OF_DAY);
                int oldMinute = useTimeCalendar.get(Calendar.MINUTE);

                //now time
                useTimeCalendar.setTimeInMillis(now);
                int newYear = useTimeCalendar.get(Calendar.YEAR);
                int newMonth = useTimeCalendar.get(Calendar.MONTH);
                int newDay = useTimeCalendar.get(Calendar.DAY_OF_MONTH);
                int newHour = useTimeCalendar.get(Calendar.HOUR_OF_DAY);
                int newMinute = useTimeCalendar.get(Calendar.MINUTE);

                StringBuilder builder = new StringBuilder();
                // Each field is subtracted separately with no carry, so a stored time of 23:50 and
                // a current time of 00:10 the next day give "0Year0Month1Day-23Hour-40Minute".
                String timeGap = builder.append(newYear - oldYear).append("Year")
                        .append(newMonth - oldMonth).append("Month")
                        .append(newDay - oldDay).append("Day")
                        .append(newHour - oldHour).append("Hour")
                        .append(newMinute - oldMinute).append("Minute").toString();

                Map<String, String> args = new HashMap<String, String>(1);
                args.put("time_gap", timeGap);

                Statistics.onEvent("old_user_enter_privacy_knight",
                        args);
            }
        }
        // Stored on every call, the first included, so the next foreground has a time to compare
        // with.
        PrefsUtils.putLong("use_time_mili", now).apply();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private BaseFragment currentFragment;

    public void setCurrentFragment(BaseFragment currentFragment) {
        this.currentFragment = currentFragment;
    }

    @Override
    public void onBackPressed() {
        try {
            // A fragment that returns true consumes the press and the activity stays open;
            // exceptions from either path are caught and dropped.
            if(this.currentFragment != null && this.currentFragment.onBackPressed() == true) {
                return;
            }
            super.onBackPressed();
        } catch (Exception e) {
        }
    }
}
