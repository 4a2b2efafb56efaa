package com.alibaba.mobile.security.sidebar;

import android.content.Context;
import android.content.Intent;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.mobile.applock.app.activity.AppListActivity;
import com.alibaba.mobile.security.activity.AboutActivity;
import com.alibaba.mobile.security.antiviruslib.preferences.VirusScanPrefs;
import com.alibaba.mobile.security.common.AppContext;
import com.alibaba.mobile.security.common.network.ResultListener;
import com.alibaba.mobile.security.common.statistics.Statistics;

/**
 * One entry of the home screen's drawer: a glyph, a title, an optional badge, and the screen it
 * opens (type 0 app lock, 1 virus scan, 2 junk cleaner, 3 about).
 */
public class SideBarItem {
    public static final int TYPE_APP_LOCK = 0;
    public static final int TYPE_VIRUS_SCAN = 1;
    public static final int TYPE_CLEANER = 2;
    public static final int TYPE_ABOUT = 3;

    private final int type;
    private int status;
    private String title;
    /** String resource of the badge; 0 shows none. */
    private int labelRes;

    public SideBarItem(int type) {
        this.type = type;
    }

    /** The glyph string resource shown before the title. */
    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public int getLabelRes() {
        return labelRes;
    }

    public void handleClick(Context context, ResultListener listener) {
        switch (type) {
            case TYPE_APP_LOCK:
                context.startActivity(new Intent(context, AppListActivity.class));
                break;
            case TYPE_VIRUS_SCAN:
                if (new VirusScanPrefs(AppContext.getContext()).shouldUseCachedScanResult()) {
                    ARouter.getInstance().build("/antivirus/virus_scan_result")
                            .withBoolean("virusNeedJumpResultOkPage", false)
                            .navigation(context);
                } else {
                    ARouter.getInstance().build("/antivirus/activity_scan").navigation(context);
                }
                break;
            case TYPE_CLEANER:
                ARouter.getInstance().build("/clean/activity_clean").navigation(context);
                break;
            case TYPE_ABOUT:
                context.startActivity(new Intent(context, AboutActivity.class));
                break;
            default:
                break;
        }
        Statistics.onEvent("main_side_bar_click", "type", type);
        listener.onResult(0, null);
    }
}
