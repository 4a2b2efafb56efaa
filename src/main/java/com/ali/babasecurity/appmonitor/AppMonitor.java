package com.ali.babasecurity.appmonitor;

import android.app.Application;
import android.content.Context;

import com.ali.babasecurity.appmonitor.c.ServiceLocator;

/**
 * Entry point of the lock engine. The first call builds the services (lock manager, fingerprint
 * manager, auth manager); lookups by interface go to the ServiceLocator.
 */
public class AppMonitor {

    private static volatile AppMonitor instance;
    private static volatile boolean debugEnabled;

    private AppMonitor(Context context) {
        ServiceLocator.getInstance().init((Application) context.getApplicationContext());
    }

    public static AppMonitor getInstance(Context context) {
        if (instance == null) {
            synchronized (AppMonitor.class) {
                if (instance == null) {
                    instance = new AppMonitor(context);
                }
            }
        }
        return instance;
    }

    public static AppMonitor getMonitor(Context context) {
        return getInstance(context);
    }

    public static AppMonitor with(Context context) {
        return getInstance(context);
    }

    /**
     * Turns the engine's debug log on or off.
     */
    public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    public <T> T getService(Class<T> cls) {
        return ServiceLocator.getInstance().getService(cls);
    }

    public <T> T getManager(Class<T> cls) {
        return getService(cls);
    }

    public <T> T get(Class<T> cls) {
        return getService(cls);
    }

    public <T> T getComponent(Class<T> cls) {
        return getService(cls);
    }

    public <T> T getModule(Class<T> cls) {
        return getService(cls);
    }
}
