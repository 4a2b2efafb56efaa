package com.ali.babasecurity.appmonitor.app;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.os.Build;

import java.util.List;

/**
 * Tells which app is in front: from API 21 the newest move-to-foreground usage event (needs the
 * usage access the user grants), before that the top running task.
 */
public class TopAppProvider {

    /**
     * How far back the first query looks; later queries go on from the previous one, with a
     * small overlap for events that are recorded late.
     */
    private static final long FIRST_WINDOW = 60 * 60 * 1000L;
    private static final long OVERLAP = 5 * 1000L;

    private static volatile TopAppProvider instance;

    private final Context context;
    private long lastQueryTime;
    private AppState lastTopApp;

    private TopAppProvider(Context context) {
        this.context = context.getApplicationContext();
    }

    public static TopAppProvider getInstance(Context context) {
        if (instance == null) {
            synchronized (TopAppProvider.class) {
                if (instance == null) {
                    instance = new TopAppProvider(context);
                }
            }
        }
        return instance;
    }

    /**
     * Null when the front app is unknown.
     */
    public synchronized AppState getTopApp() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return getTopAppFromUsageEvents();
        }
        return getTopAppFromTasks();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private AppState getTopAppFromUsageEvents() {
        UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        if (usageStatsManager == null) {
            return null;
        }
        long now = System.currentTimeMillis();
        long begin = lastQueryTime == 0 ? now - FIRST_WINDOW : lastQueryTime - OVERLAP;
        UsageEvents events = usageStatsManager.queryEvents(begin, now);
        lastQueryTime = now;
        if (events == null) {
            return lastTopApp;
        }
        UsageEvents.Event event = new UsageEvents.Event();
        while (events.hasNextEvent()) {
            events.getNextEvent(event);
            if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                AppState appState = new AppState();
                appState.setPackageName(event.getPackageName());
                appState.setClassName(event.getClassName());
                lastTopApp = appState;
            }
        }
        return lastTopApp;
    }

    @SuppressWarnings("deprecation")
    private AppState getTopAppFromTasks() {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
        if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null) {
            return null;
        }
        AppState appState = new AppState();
        appState.setPackageName(tasks.get(0).topActivity.getPackageName());
        appState.setClassName(tasks.get(0).topActivity.getClassName());
        return appState;
    }
}
