/*
 * Fragment-capable base activity with the same steps as BaseActivity. It makes the status bar
 * translucent and hands itself to the LockManager module on creation, then tints the status bar on
 * each resume. Subclasses override shouldSetStatusBarColor, isLockAtForeground and
 * getStatusBarColor to change each step.
 */
package com.alibaba.mobile.security.libui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.alibaba.mobile.security.libui.R;
import com.ali.babasecurity.appmonitor.AppMonitor;
import com.ali.babasecurity.appmonitor.c.LockManager;
import com.alibaba.mobile.security.common.AppContext;
import com.alibaba.mobile.security.libui.util.SystemBarHelper;
import com.pnf.dex2jar0;

public class BaseFragmentActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        super.onCreate(savedInstanceState);
        if (shouldSetStatusBarColor()) {
            SystemBarHelper.setTranslucentStatus(this);
        }
        // If lock registration throws, the activity finishes immediately.
        try {
            if (!isLockAtForeground(getIntent())) {
                AppMonitor.getInstance(AppContext.getApplication()).getModule(LockManager.class).onActivityCreated(this);
            }
        } catch (Exception e) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-applied on every resume so a colour that getStatusBarColor returns later still takes
        // effect. Nothing changes if no content view has been set yet.
        SystemBarHelper.setStatusBarTint(this, getStatusBarColor());
    }

    protected boolean shouldSetStatusBarColor() {
        return true;
    }

    protected boolean isLockAtForeground(Intent intent) {
        return false;
    }

    /**
     * Offer adapters for the other modules to change the color of status bar.
     */
    protected int getStatusBarColor() {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        return getResources().getColor(R.color.theme_color_status_bar);
    }
}
