package com.alibaba.mobile.security.common.whitelist;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.provider.Settings;

import com.alibaba.mobile.security.common.AppContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Packages that the boost, cleaner and power saver never offer to stop: this app, the home screen,
 * the current input method and the system UI.
 */
public class WhitelistPackages {

    public static List<String> getWhitelist() {
        Context context = AppContext.getContext();
        List<String> list = new ArrayList<>();
        list.add(context.getPackageName());
        list.add("com.android.systemui");
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        ResolveInfo launcher = context.getPackageManager().resolveActivity(home, 0);
        if (launcher != null && launcher.activityInfo != null) {
            list.add(launcher.activityInfo.packageName);
        }
        String ime = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.DEFAULT_INPUT_METHOD);
        if (ime != null) {
            list.add(ime.split("/")[0]);
        }
        return list;
    }

    public static boolean isWhitelisted(String packageName) {
        return getWhitelist().contains(packageName);
    }
}
