/*
 * Transparent, dialog-style screen that shows the compare layout over the wallpaper and is never
 * exempt from lock monitoring. It finishes at once on an invalid intent. Every finish, the back
 * press included, uses the zoom animation.
 */
package com.alibaba.mobile.applock.app.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.WindowManager;

import com.alibaba.mobile.applock.R;
import com.alibaba.mobile.applock.log.LogUtil;
import com.alibaba.mobile.applock.util.ActivityUtils;

public class LockCompareActivity extends BaseActivity {

    private static final String LOG_TAG = LockCompareActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(ActivityUtils.isIntentValid(getIntent()) == false){
            finish();
            return;
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER);
        try {
            setContentView(R.layout.applock_compare_layout);
        } catch (Exception ex) {
            ex.printStackTrace();
            finish();
        }
    }

    @Override
    protected boolean isMonitorExempt(Intent intent) {
        return false;
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called; ActivityUtils handles the press and finish closes the
        // screen.
        ActivityUtils.handleBackPressed(this);
        this.finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        LogUtil.error(LOG_TAG, "onNewIntent activity");
        super.onNewIntent(intent);
        // Replaces the stored intent so that later getIntent calls return the new one.
        setIntent(intent);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public Resources.Theme getTheme() {
        // Builds a new theme on every call, with the transparent dialog style forced over it.
        Resources.Theme defaultTheme = getResources().newTheme();
        defaultTheme.applyStyle(R.style.DialogTransparent, true);
        return defaultTheme;
    }
    @Override
    protected int getThemeStatusBarColor(){
        return getResources().getColor(R.color.trans);
    }
}
