/*
 * Static helpers for status bar appearance, screen sizes and opening external pages. The tint
 * methods apply only from KitKat up, need the activity's content view to be set, and log and
 * swallow any exception. The factory picks a SystemBarDelegate implementation by API level, and
 * the market and URL openers each fall back to another target when starting an activity fails.
 */
package com.alibaba.mobile.security.libui.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.pnf.dex2jar0;

/**
 * It is a helper class tint status color of system bar.
 */
public class SystemBarHelper {

    /**
     * Both flag arguments are the same, so only the translucent status bit is set and other window
     * flags stay as they are.
     */
    public static void setTranslucentStatus(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    public static void setStatusBarTint(Activity activity, int statusBarColor) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                ViewGroup contentLayout = (ViewGroup) activity.findViewById(android.R.id.content);
                // The first child of the content frame is the view set by setContentView; before
                // that it is null and nothing is tinted.
                View root = contentLayout.getChildAt(0);
                if (root != null) {
                    // Fitting system windows pads the content below the translucent status bar so
                    // the tint does not cover it.
                    root.setFitsSystemWindows(true);
                    SystemBarTintManager systemBarTintManager = new SystemBarTintManager(activity);
                    systemBarTintManager.setStatusBarTintColor(statusBarColor);
                    systemBarTintManager.setStatusBarTintEnabled(true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tints the status bar only when the given value is positive.
     */
    public static void setStatusBarTintIfPositive(Activity activity, int statusBarColor) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                ViewGroup contentLayout = (ViewGroup) activity.findViewById(android.R.id.content);
                View root = contentLayout.getChildAt(0);
                // The value is passed to setStatusBarTintResource, so it is treated as a resource
                // id and not a colour value; zero or negative values skip tinting.
                if (root != null && statusBarColor > 0) {
                    root.setFitsSystemWindows(true);
                    SystemBarTintManager systemBarTintManager = new SystemBarTintManager(activity);
                    systemBarTintManager.setStatusBarTintResource(statusBarColor);
                    systemBarTintManager.setStatusBarTintEnabled(true);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final SystemBarDelegate.Factory factory = new SystemBarDelegate.Factory() {
        @Override
        public SystemBarDelegate create() {
            dex2jar0.b(dex2jar0.a() ? 1 : 0);
            int versionCode = Build.VERSION.SDK_INT;
            // API 12 and above get HoneycombSystemBar, while lower levels get LegacySystemBar.
            if (versionCode >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                return new SystemBarDelegate(new HoneycombSystemBar());
            } else {
                return new SystemBarDelegate(new LegacySystemBar());
            }
        }
    };

    /**
     * Builds a new delegate on every call; nothing is cached.
     */
    public static SystemBarDelegate getDelegate() {
        return factory.create();
    }

    /**
     * Getting height of StatusBar. If failed to get it from system, then
     * calculate with dip.
     */
    public static float getStatusBarHeight(Activity activity) {

        float heightOfStatusBar;
        try {
            // getIdentifier returns 0 when the system has no such dimension, and looking up id 0
            // then throws NotFoundException, which leads to the fallback.
            int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen",
                    "android");
            heightOfStatusBar = activity.getResources().getDimensionPixelSize(resourceId);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
            // The fallback is 25 dip converted to pixels, for example 75.5 at density 3.0.
            heightOfStatusBar = dipToPx(activity, 25);
        }
        return heightOfStatusBar;
    }

    /**
     * @return transformed float value to pixels.
     */
    public static float dipToPx(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 makes a later cast to int round to the nearest pixel; for example, 25 dip at
        // density 2.0 gives 50.5, which casts to 50.
        return dipValue * scale + 0.5f;
    }

    /**
     * Opens this app's page in the market app, falling back to the Play Store web page.
     */
    public static void openMarket(Context context) {
        try {
            String id = context.getPackageName();
            String query = "market://details?id=" + id;
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(query));
            // A non-activity context has no task of its own, so the new activity must be started
            // with FLAG_ACTIVITY_NEW_TASK.
            if (!(context instanceof Activity)) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (ActivityNotFoundException exception) {
            // If no app handles the market scheme, the Play Store web page for the same package is
            // opened through openUrl.
            openUrl(context, "https://play.google.com/store/apps/details?id="
                    + context.getPackageName());
        }
    }

    public static void openUrl(Context context, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (!(context instanceof Activity)) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            // If starting the activity fails, the app navigates to its own /main/web route and
            // passes the Play Store page for this package as the url extra.
            ARouter.getInstance().build("/main/web").withString("url", "https://play.google.com/store/apps/details?id="
                    + context.getPackageName()).navigation();
        }
    }
}
