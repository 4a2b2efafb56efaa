/*
 * Checks the launch intent, hosts NewInstallRecommendFragment in the root layout, and logs the
 * notification-open event. It is never exempt from lock monitoring. Activity results are passed on
 * to the fragment it keeps.
 */
package com.alibaba.mobile.applock.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.alibaba.mobile.applock.R;
import com.alibaba.mobile.applock.app.fragment.NewInstallRecommendFragment;
import com.alibaba.mobile.applock.util.ActivityUtils;
import com.alibaba.mobile.security.common.statistics.Statistics;

public class NewInstallPackageActivity extends BaseActivity {

    /**
     * Kept so that onActivityResult can forward results; it is set only after the intent passes
     * validation.
     */
    private NewInstallRecommendFragment recommendFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(ActivityUtils.isIntentValid(getIntent()) == false){
            finish();
            return;
        }
        setContentView(R.layout.five_starts_root);

        FragmentManager fragmentManager = this.getSupportFragmentManager();
        this.recommendFragment = new NewInstallRecommendFragment();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.root_layout, this.recommendFragment);
        transaction.commitAllowingStateLoss();

        Statistics.onEvent("click_notification_open_dialog");
    }

    @Override
    protected boolean isMonitorExempt(Intent intent) {
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded, whatever its request code.
        this.recommendFragment.onActivityResult(requestCode, resultCode, data);
    }
}
