/*
 * Hosts LockTipsFragment in the root layout and is never exempt from lock monitoring. Backing out
 * returns ACTIVITY_TIP_SUCCESS to the caller and logs a dismiss event.
 */
package com.alibaba.mobile.applock.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.alibaba.mobile.applock.R;
import com.alibaba.mobile.applock.app.fragment.LockTipsFragment;
import com.alibaba.mobile.security.common.statistics.Statistics;

public class LockTipsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.five_starts_root);

        FragmentManager fragmentManager = this.getSupportFragmentManager();
        LockTipsFragment topFragment = new LockTipsFragment();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.root_layout, topFragment);
        // commitAllowingStateLoss skips the state-loss check, so this does not throw if the state
        // has already been saved.
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected boolean isMonitorExempt(Intent intent) {
        return false;
    }

    @Override
    public void onBackPressed() {
        // The result must be set before super.onBackPressed finishes the activity, or the caller
        // would not receive ACTIVITY_TIP_SUCCESS.
        this.setResult(LockTipsFragment.ACTIVITY_TIP_SUCCESS);
        super.onBackPressed();
        // Logged after super.onBackPressed has started finishing, so the event is still sent on
        // the way out.
        Statistics.onEvent("dismiss_dialog_n_enter_app");
    }
}
