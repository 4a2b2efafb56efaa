/*
 * Waits for the user to change this app's usage-stats access and then resumes a pending action.
 * startUsageWatch stores an action code in one shared static listener and registers it with
 * AppOpsManager for this package. On the first matching change, the listener unregisters itself,
 * runs the stored action, then records in preferences and statistics whether access is now
 * granted.
 */
package com.alibaba.mobile.applock.usageaccess;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.ali.babasecurity.appmonitor.util.SystemUtils;
import com.alibaba.mobile.applock.app.activity.AppListActivity;
import com.alibaba.mobile.applock.util.PrefsUtils;
import com.alibaba.mobile.security.common.AppContext;
import com.alibaba.mobile.security.common.statistics.Statistics;
import com.pnf.dex2jar0;

import java.util.HashMap;

public class UsageAccessHelper {
    /**
     * Shared by all calls, so each startUsageWatch overwrites the pending action set by the
     * previous one.
     */
    private static UsageOpListener listener = new UsageOpListener();

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void startUsageWatch(final int pendingAction) {
        listener.pendingAction = pendingAction;
        AppOpsManager appOpsManager =  (AppOpsManager) AppContext.getContext().getSystemService(Context.APP_OPS_SERVICE);
        // Removing first keeps repeated calls from stacking registrations of the same listener.
        appOpsManager.stopWatchingMode(listener);
        appOpsManager.startWatchingMode(AppOpsManager.OPSTR_GET_USAGE_STATS, AppContext.getContext().getPackageName(), listener);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static class UsageOpListener implements AppOpsManager.OnOpChangedListener {
        int pendingAction = -1;
        @Override
        public void onOpChanged(String op, String packageName) {
            dex2jar0.b(dex2jar0.a() ? 1 : 0);
            // Changes to other ops or other packages are ignored.
            if(AppOpsManager.OPSTR_GET_USAGE_STATS.equals(op) && AppContext.getContext().getPackageName().equals(packageName)){
                AppOpsManager appOpsManager =  (AppOpsManager) AppContext.getContext().getSystemService(Context.APP_OPS_SERVICE);
                // Watching ends after the first matching change, whether or not access was
                // granted.
                appOpsManager.stopWatchingMode(this);
                // Only action 1 does anything, opening AppListActivity with start_from 1; other
                // codes skip to the result check.
                switch (pendingAction){
                    case 1:
                        Intent intent  = new Intent(AppContext.getContext(), AppListActivity.class);
                        intent.putExtra("start_from", 1);
                        // A new task is needed when starting an activity from a context that is
                        // not an activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        AppContext.getContext().startActivity(intent);
                        break;
                }
                // When access is no longer needed, usage_access_need_show is set and the event is
                // logged with success true; otherwise the event is logged with success false.
                if(!SystemUtils.needUsageAccessPermission(AppContext.getContext())){
                    PrefsUtils.putBoolean("usage_access_need_show",true).apply();
                    HashMap<String,String> args = new HashMap<String,String>(1);
                    args.put("usage_access_success",String.valueOf(true));
                    Statistics.onEvent("usage_access_on",args);
                }else{
                    HashMap<String,String> args = new HashMap<String,String>(1);
                    args.put("usage_access_success",String.valueOf(false));
                    Statistics.onEvent("usage_access_on",args);
                }
            }
        }
    }
}
