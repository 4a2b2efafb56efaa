package com.alibaba.mobile.applock;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ali.babasecurity.appmonitor.AppMonitor;
import com.ali.babasecurity.appmonitor.c.LockManager;
import com.alibaba.mobile.applock.app.activity.AppListActivity;
import com.alibaba.mobile.applock.app.codecreater.LockCreateActivity;
import com.alibaba.mobile.applock.util.PrefsUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class AppListTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        LockTestSupport.freshStart();
        app = RuntimeEnvironment.getApplication();
        // WhatsApp is in the bundled recommended list, Notes is not.
        LockTestSupport.installApp("com.whatsapp", "WhatsApp");
        LockTestSupport.installApp("com.example.notes", "Notes");
    }

    @Test
    public void firstVisitRecommendsAppsAndProtectAsksForPasscode() throws Exception {
        final AppListActivity activity = Robolectric.buildActivity(AppListActivity.class).setup().get();
        final TextView protect = (TextView) activity.findViewById(R.id.btn_protect);
        LockTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.getString(R.string.checked_apps_format, "1").contentEquals(protect.getText());
            }
        });

        protect.performClick();
        Intent create = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(LockCreateActivity.class.getName(), create.getComponent().getClassName());
        assertArrayEquals(new String[]{"com.whatsapp"}, create.getStringArrayExtra("INITIAL_LOCKED_PACKAGE_NAME"));
    }

    @Test
    public void listLocksTheTappedApp() throws Exception {
        LockTestSupport.createPin("2580");
        PrefsUtils.putBoolean("pref.applock.recommand", false).commit();
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);

        final AppListActivity activity = Robolectric.buildActivity(AppListActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.app_list_recycler_view);
        final View[] notesRow = new View[1];
        LockTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 480, 2000);
                for (int i = 0; i < list.getChildCount(); i++) {
                    TextView title = (TextView) list.getChildAt(i).findViewById(R.id.item_title);
                    if (title != null && "Notes".contentEquals(title.getText())) {
                        notesRow[0] = list.getChildAt(i).findViewById(R.id.app_list_item);
                        return true;
                    }
                }
                return false;
            }
        });

        notesRow[0].performClick();
        LockManager lockManager = AppMonitor.getInstance(app).getService(LockManager.class);
        assertTrue(lockManager.isPackageLocked("com.example.notes"));
    }
}
