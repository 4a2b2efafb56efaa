/*
 * Shows the app-lock list screen and picks the fragment that fills it. The list fragment is used
 * when ReportHelper is ready and the "pref.applock.recommand" preference is false; otherwise the
 * recycler fragment is used. The entry source held in startFrom drives the start statistics, the
 * notification that onResume cancels, and whether isMonitorExempt lets BaseActivity register the
 * screen with the lock manager. When request 10001 returns result 1, it takes the recycler
 * fragment's checked packages, rebuilds the fragment and may open the tips screen 700 ms later.
 */
package com.alibaba.mobile.applock.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.alibaba.mobile.applock.R;
import com.alibaba.mobile.applock.app.fragment.AppListFragment;
import com.alibaba.mobile.applock.app.fragment.AppRecyclerFragment;
import com.alibaba.mobile.applock.app.guard.ProcessChecker;
import com.alibaba.mobile.applock.notify.AppLockNotifyUtil;
import com.alibaba.mobile.applock.notify.pref.NotifyPreference;
import com.alibaba.mobile.applock.notify.timer.NotifyTimer;
import com.alibaba.mobile.applock.util.ActivityUtils;
import com.alibaba.mobile.applock.util.PrefsUtils;
import com.alibaba.mobile.applock.util.ReportHelper;
import com.alibaba.mobile.security.common.statistics.Statistics;
import com.alibaba.mobile.security.libui.widget.CommonTitleBar;

import java.util.HashSet;
import java.util.Set;

public class AppListActivity extends BaseActivity {

    /**
     * Static, so one set is shared by every instance and outlives the activity; onActivityResult
     * points it at the recycler fragment's set by reference.
     */
    public static Set<String> checkedPackages = new HashSet<String>();
    /**
     * Entry source taken from the "start_from" extra, 2 by default.
     */
    private int startFrom = 2;
    private CommonTitleBar titleBar;

    /**
     * Cleared once the delayed tips screen is launched, which makes isMonitorExempt return false;
     * onStop sets it back to true.
     */
    public boolean tipsEnabled = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // startFrom must be read before super.onCreate, because BaseActivity.onCreate calls
        // isMonitorExempt, which reads this field; the finally block keeps super.onCreate running
        // even if reading the extra throws.
        try {
            startFrom = getIntent().getIntExtra("start_from", 2);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            super.onCreate(savedInstanceState);
        }

        reportStartSource();

        setContentView(R.layout.main_applock_activity);

        this.titleBar = (CommonTitleBar) findViewById(R.id.applist_title);

        if (PrefsUtils.getBoolean("pref.applock.show", false) == false) {
            PrefsUtils.putBoolean("pref.applock.show", true).apply();
        }

        showMainFragment();

        setUseStatusBarColor(false);

        checkNotifyGuide();
    }

    /**
     * The settings icon appears only when the caller passes true (onResume passes
     * ReportHelper.isReady()) and the recommend preference is false, the same test that selects
     * the list fragment; otherwise the right icon is cleared.
     */
    public void setupTitleBar(boolean showSettingIcon) {
        this.titleBar.setBackground(getResources().getDrawable(R.drawable.app_list_title_bg));

        this.titleBar.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        boolean recommand = PrefsUtils.getBoolean("pref.applock.recommand", true);

        if (showSettingIcon && !recommand) {
            this.titleBar.setRightTextIcon(R.string.icon_title_applock_setting,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(AppListActivity.this, PreferenceSettingActivity.class);
                        startActivity(intent);
                    }
                });
        } else {
            this.titleBar.setRightTextIcon(null);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // An invalid intent keeps the previous startFrom, but the fragment is still rebuilt.
        if(ActivityUtils.isIntentValid(intent)) {
            try {
                this.startFrom = intent.getIntExtra("start_from" , 2);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        showMainFragment();
    }

    @Override
    protected void onResume() {
        super.onResume();

        boolean registered = ReportHelper.isReady();
        setupTitleBar(registered);

        // onStop resets startFrom to 2, so after the screen has stopped, later resumes cancel
        // nothing until a new intent sets 4 or 5 again.
        if (this.startFrom == 4) {
            AppLockNotifyUtil.cancel(100);
        } else if (this.startFrom == 5) {
            AppLockNotifyUtil.cancel(101);
        }
    }

    /**
     * Each call puts a fresh fragment into R.id.app_list_fragment; both are built but only one is
     * added. commitAllowingStateLoss lets this run from onNewIntent or onActivityResult after
     * state is saved, where a plain commit would throw.
     */
    private void showMainFragment() {
        FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();

        AppListFragment appListFragment = new AppListFragment();
        AppRecyclerFragment appRecyclerFragment = new AppRecyclerFragment();
        boolean recommand = PrefsUtils.getBoolean("pref.applock.recommand", true);
        if(ReportHelper.isReady() && !recommand) {
            Statistics.onEvent("applock_mainpage_show");
            ft.replace(R.id.app_list_fragment, appListFragment)
                    .commitAllowingStateLoss();
        } else{
            Statistics.onEvent("applock_guidepage_show");
            ft.replace(R.id.app_list_fragment, appRecyclerFragment)
                    .commitAllowingStateLoss();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        this.startFrom = 2;

        if (tipsEnabled == false) {
            tipsEnabled = true;
        }
    }

    @Override
    protected boolean isMonitorExempt(Intent intent) {
        // The intent argument is not read; only the current startFrom and tipsEnabled decide.
        if (this.startFrom == 1 || this.startFrom == 3 || tipsEnabled == false) {
            return false;
        } else {
            return true;
        }
    }

    private void checkNotifyGuide(){
        NotifyPreference pref = new NotifyPreference(this);
        // The persisted flag limits the notify setup to the first visit to this screen.
        if(pref.isInAppListPage() == false) {
            pref.setInAppListPage(true);
            initNotifyState();
        }
    }

    private void initNotifyState(){
        try {
            NotifyPreference pref = new NotifyPreference(this);
            // A zero value means no start time is stored; an existing time is kept, so the timer
            // counts from the first visit. Any exception here is caught and ignored.
            if(pref.getTimeElapsed() == 0){
                pref.setTimeElapsed(System.currentTimeMillis());
            }
            NotifyTimer.setCheckTimer(this,true);
        }catch (Exception e){

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 10001:
                if (resultCode == 1) {
                    checkedPackages = AppRecyclerFragment.mInitialCheckedPkgList;
                    showMainFragment();
                    if (ProcessChecker.getInstance().isGuardActive()) {
                        showTipsDelayed();
                    }
                }
                break;
        }
    }

    private void showTipsDelayed() {
        // The Handler is created on the main thread, so the runnable runs there after 700 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(AppListActivity.this, TipsActivity.class);
                intent.putExtra("for_guide_tips", 1);
                startActivityForResult(intent, 10002);

                tipsEnabled = false;
            }
        }, 700);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Called only from onCreate, so a source that arrives through onNewIntent is not reported.
     */
    private void reportStartSource() {
        if (this.startFrom == 4) {
            Statistics.onEvent("applock_notify_clock_click");
        } else if (this.startFrom == 5) {
            Statistics.onEvent("applock_notify_apps_click");
        }
    }
}
