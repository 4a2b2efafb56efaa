package com.ali.babasecurity.appmonitor.c;

import android.app.Application;

import com.ali.babasecurity.appmonitor.module.FingerprintAuthManager;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class ServiceLocator {

    /**
     * Null until init runs. Before that, getService returns null and serviceCount returns 0.
     */
    private static ConcurrentMap<Class<?>, Object> services;

    public <T> T getService(Class<T> cls) {
        Object object = services != null ? services.get(cls) : null;

        // Unchecked cast. Returns null for a class that was never registered.
        return object == null ? null : (T) object;
    }

    /**
     * Built on the first getInstance call; class initialization makes this thread-safe.
     */
    private static class InstanceHolder {
        static ServiceLocator instance = new ServiceLocator();
    }

    public static ServiceLocator getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Each call replaces the whole map. If building a service throws, the map keeps only the
     * entries put before the failure.
     */
    public void init(Application application) {
        try {
            services = new ConcurrentHashMap<>(3);

            services.put(LockManager.class, LockManagerImpl.getInstance(application));
            services.put(FingerprintAuthManager.class, AppObserver.getInstance(application));
            services.put(AuthManager.class, ScreenMonitor.getInstance(application));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int serviceCount() {
        return services != null ? services.size() : 0;
    }
}
