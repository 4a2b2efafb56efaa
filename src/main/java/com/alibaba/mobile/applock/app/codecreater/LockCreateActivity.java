/*
 * Hosts the first-time passcode creation screen. start packs the security-question flag, an entry
 * code and an initial package list into an Intent and launches this activity for a result.
 * onCreate validates that Intent and logs a statistic for two of the entry codes. It then places a
 * LockCreateFragment, marked as first setup, into R.id.root_layout.
 */
package com.alibaba.mobile.applock.app.codecreater;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.alibaba.mobile.applock.R;
import com.alibaba.mobile.applock.app.activity.BaseActivity;
import com.alibaba.mobile.applock.util.ActivityUtils;
import com.alibaba.mobile.security.common.statistics.Statistics;

public class LockCreateActivity extends BaseActivity {

    /**
     * 启动创建密码界面
     *
     * @param activity             上下文
     * @param from                 入口
     * @param mNeedSecurityQuestion 需要密保问题
     * @param requestCode          requestCode
     * @param initialLockedPackageNames 初始加锁的应用包名
     */
    public static void start(Activity activity, int from,
                             boolean mNeedSecurityQuestion, int requestCode, String[] initialLockedPackageNames) {
        // These extra keys are the ones onCreate reads back, and ARG_NEED_SECURITY_QUESTION is the
        // same key the fragment uses for its arguments. The package-name array is put here but is
        // not read in this class.
        Intent enter = new Intent(activity, LockCreateActivity.class);
        enter.putExtra(LockCreateFragment.ARG_NEED_SECURITY_QUESTION, mNeedSecurityQuestion);
        enter.putExtra("LOCK_CREATE_FROM", from);
        enter.putExtra("INITIAL_LOCKED_PACKAGE_NAME", initialLockedPackageNames);
        activity.startActivityForResult(enter, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An Intent that fails ActivityUtils.isIntentValid ends the activity before any layout is
        // set, so nothing below runs.
        if (!ActivityUtils.isIntentValid(getIntent())) {
            finish();
            return;
        }
        setContentView(R.layout.lock_create_root_first);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        boolean mNeedSecurityQuestion = getIntent().getBooleanExtra(LockCreateFragment.ARG_NEED_SECURITY_QUESTION, false);
        // A missing entry code defaults to 0, which matches neither statistics branch.
        int from = getIntent().getIntExtra("LOCK_CREATE_FROM", 0);
        if (from == 3) {
            Statistics.onEvent("applock_passcode_from_applock");
        } else if (from == 4) {
            Statistics.onEvent("applock_passcode_from_privacy");
        }
        LockCreateFragment fragment = LockCreateFragment.newInstance(mNeedSecurityQuestion);
        // Marks the fragment as first-time setup. This turns on its first-setup statistics, gives
        // the app-name title with no back button, and makes a successful create save
        // pref.lock_type.
        fragment.setFirstSetCodeTag();
        transaction.replace(R.id.root_layout, fragment);
        // commitAllowingStateLoss lets the transaction go through even if the activity state has
        // already been saved.
        transaction.commitAllowingStateLoss();
        Statistics.onEvent("applock_passcode_setpage_show");
    }

    @Override
    protected boolean isMonitorExempt(Intent intent) {
        return false;
    }

    @Override
    protected int getThemeStatusBarColor() {
        return getResources().getColor(R.color.applock_lock_create);
    }
}
