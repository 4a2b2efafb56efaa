/*
 * Shows a usage access guide whose behaviour depends on the "for_guide_tips" intent extra, stored
 * in guideType with 1 as the fallback. Types 1 and 2 show a tips panel with an ignore button and a
 * go button, while type 4 skips the panel and goes straight to the permission guide. Going to the
 * guide always finishes this screen first and launches the guide about 700 ms later. Only type 1
 * is exempt in isMonitorExempt, starts a usage watch, and restores usage_access_need_show1 to true
 * in onDestroy.
 */
package com.alibaba.mobile.applock.app.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.alibaba.mobile.applock.R;
import com.ali.babasecurity.appmonitor.AppMonitor;
import com.ali.babasecurity.appmonitor.c.LockManager;
import com.alibaba.mobile.applock.usageaccess.UsageAccessHelper;
import com.alibaba.mobile.applock.util.ActivityUtils;
import com.alibaba.mobile.applock.util.PrefsUtils;
import com.alibaba.mobile.security.common.AppContext;
import com.alibaba.mobile.security.common.statistics.Statistics;
import com.alibaba.mobile.security.libui.util.ToastUtils;

import java.util.HashMap;

public class TipsActivity extends BaseActivity implements View.OnClickListener {
    private View rootView;

    private static boolean tipsShown = false;

    /**
     * Stays 1 when the intent is invalid or has no extra; launch passes no extras.
     */
    private int guideType = 1;

    /**
     * True from the moment the permission guide is requested until the next onResume clears it.
     */
    private boolean pendingUsageAccessCheck = false;

    @Override
    protected boolean isMonitorExempt(Intent intent) {
        return (guideType == 1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if(ActivityUtils.isValidIntent(intent)){
            guideType = intent.getIntExtra("for_guide_tips", 1);

            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_tips);
            rootView = findViewById(R.id.root_layout);
            rootView.setOnClickListener(this);
            // For types other than 1, 2 and 4, the layout shows no panel and only the root view
            // listens for clicks.
            switch (guideType) {
                case 1:
                case 2:
                    findViewById(R.id.inner_tips).setVisibility(View.VISIBLE);
                    findViewById(R.id.ignore_txt).setOnClickListener(this);
                    findViewById(R.id.go_txt).setOnClickListener(this);
                    // Types 1 and 2 clear this preference here, but only type 1 sets it back in
                    // onDestroy.
                    PrefsUtils.putBoolean("usage_access_need_show1", false).apply();
                    break;
                case 4:
                    // open the settings directly without showing the tips
                    rootView.setBackgroundColor(Color.TRANSPARENT);
                    openUsageAccessSettings();
                    break;
            }
        } else {
            // super.onCreate must still run before finish, because Android requires every onCreate
            // override to call it.
            super.onCreate(savedInstanceState);
            finish();
        }
    }

    @Override
    protected void reportUsageAccessStatus() {
        super.reportUsageAccessStatus();
        // Stops LockManager monitoring only for type 1, and only while a guide request is pending,
        // that is, before onResume has cleared the flag.
        if(guideType == 1 && pendingUsageAccessCheck){
            AppMonitor.getInstance(getApplication()).getService(LockManager.class).stopMonitoring();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        pendingUsageAccessCheck = false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        if(guideType == 1)tipsShown = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(guideType == 1)tipsShown = true;
    }

    @Override
    public void onClick(final View v) {
        int id = v.getId();
        // A tap outside the buttons closes the screen with a hint only for type 2; types 1 and 4
        // ignore it.
        if(id == R.id.root_layout){
            switch (guideType) {
                case 2:
                    ToastUtils.showToast(AppContext.getContext(), R.string.tip_toast);
                    finish();
                    break;
            }
        } else if (id == R.id.ignore_txt){
            ToastUtils.showToast(AppContext.getContext(), R.string.app_invalid);
            finish();
            Statistics.onEvent("click_usage_access_later");
        } else if (id == R.id.go_txt){
            // Sets usage_access_need_show, a separate key from the usage_access_need_show1 toggled
            // in onCreate and onDestroy.
            PrefsUtils.putBoolean("usage_access_need_show", false).apply();
            openUsageAccessSettings();

            Statistics.onEvent("click_usage_access_allow");
            HashMap<String,String> map = new HashMap<String, String>(1);
            map.put("start_usage_access_from", String.valueOf(1));
            Statistics.onEvent("enter_start_usage_access", map);
        } else if (id == R.id.got_txt){
            switch (guideType) {
                case 2:
                    Statistics.onEvent("click_usage_access_switch");
                    ToastUtils.showToast(AppContext.getContext(), R.string.tip_toast);
                    break;
            }
            finish();
        } else if (id == R.id.tips_bar_ly){
            switch (guideType) {
                case 2:
                    ToastUtils.showToast(AppContext.getContext(), R.string.tip_toast);
                    break;
            }
            finish();
        }
    }

    /**
     * A null context does nothing; otherwise the screen opens with no extras, so guideType falls
     * back to 1.
     */
    public static void launch(Activity context) {
        if(context != null){
            context.startActivity(new Intent(context, TipsActivity.class));
        }
    }

    private void openUsageAccessSettings() {
        pendingUsageAccessCheck = true;
        ActivityUtils.prepareActivity(this);
        // Handler() binds to the current thread's looper, here the main thread, since this runs
        // from onCreate or a click. The finish() below runs first; the guide starts about 700 ms
        // later, and the usage watch starts only for type 1.
        new Handler().postDelayed(new Runnable() {
            @Override
            @TargetApi(Build.VERSION_CODES.KITKAT)
            public void run() {
                openPermissionGuide(TipsActivity.this);
                if(guideType == 1)UsageAccessHelper.startUsageWatch(1);
            }
        }, 700);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(guideType == 1){
            PrefsUtils.putBoolean("usage_access_need_show1", true).apply();
        }
    }

    public static void openPermissionGuide(Context context){
        if(context != null){
            Intent intent = new Intent();
            intent.setAction("usage_stats");
            // FLAG_ACTIVITY_NEW_TASK lets any Context, not only an Activity, start the guide;
            // CLEAR_TOP removes activities above an existing instance of it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                intent.setClassName(context, Permission23GuideActivity.class.getName());
            } else {
                intent.setClassName(context, PermissionGuideActivity.class.getName());
            }
            context.startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the screen; the toast still shows afterwards for types 1
        // and 2, while type 4 shows none.
        super.onBackPressed();
        switch (guideType) {
            case 1:
                ToastUtils.showToast(AppContext.getContext(), R.string.app_invalid);
                break;
            case 2:
                ToastUtils.showToast(AppContext.getContext(), R.string.tip_toast);
                break;
        }
    }
}
