/*
 * Keeps one process-wide registry that hands out a CleanTask instance per class and creates it on
 * first request. A new instance is built with its no-argument constructor and run once with
 * execute(context). It is then cached strongly when getType() is 1, or through a WeakReference
 * when it is 0. Any other type value is not cached, so each call creates and executes a fresh
 * instance. A lookup checks the strong cache, then the weak one, and creates an instance only when
 * both miss.
 */
package com.ali.money.shield.alicleanerlib.core;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public final class ManagerRegistry {

    /**
     * volatile so that the double-checked creation in getInstance publishes a fully built registry
     * to other threads.
     */
    private static volatile ManagerRegistry instance = null;
    private Context context;

    private HashMap<Class<? extends CleanTask>, CleanTask> managers;
    private HashMap<Class<? extends CleanTask>, WeakReference<? extends CleanTask>> weakManagers;

    private ManagerRegistry(Context context) {
        managers = new HashMap<Class<? extends CleanTask>, CleanTask>();
        weakManagers = new HashMap<Class<? extends CleanTask>, WeakReference<? extends CleanTask>>();
        this.context = context;
    }

    /**
     * Only the first caller's context is kept; later calls pass their own context but get the same
     * registry, still holding that first context.
     */
    static ManagerRegistry getInstance(Context context) {
        if (instance == null) {
            synchronized (ManagerRegistry.class) {
                if (instance == null) {
                    instance = new ManagerRegistry(context);
                }
            }
        }
        return instance;
    }

    public static <T extends CleanTask> T getManager(Context context,
            Class<T> clazz) {
        return getInstance(context).lookupManager(clazz);
    }

    @SuppressWarnings("unchecked")
    private <T extends CleanTask> T lookupManager(Class<T> clazz) {
        if (clazz == null) {
            throw new NullPointerException(
                    "the param of getManager can't be null.");
        }

        // This context is the one captured by the first getInstance call, not the one passed to
        // getManager.
        if (context == null) {
            throw new NullPointerException("the context can't be null");
        }
        // Locks on the registry, so concurrent lookups through this method share the caches safely
        // and create at most one instance per type.
        synchronized (this) {
            T object = (T) managers.get(clazz);
            if (object == null) {
                WeakReference<T> weakRef = (WeakReference<T>) weakManagers
                        .get(clazz);
                if (weakRef != null) {
                    object = weakRef.get();
                }
            }
            // Reached when neither cache holds the type, or its weak reference has been cleared by
            // the collector.
            if (object == null) {
                try {
                    object = clazz.newInstance();
                    object.execute(context);
                    // 1: 强引用缓存, 0: 弱引用缓存
                    if (object.getType() == 1) {
                        managers.put(clazz, object);
                    } else if (object.getType() == 0) {
                        weakManagers
                                .put(clazz, new WeakReference<T>(object));
                    }
                } catch (Exception e) {
                    // The exception is only printed. The result is null if construction failed, or
                    // an uncached instance if execute or getType threw.
                    e.printStackTrace();
                }
            }

            return object;
        }
    }
}
