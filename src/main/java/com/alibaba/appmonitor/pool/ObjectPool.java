/*
 * Hands out reusable objects from one RecyclePool per concrete class, creating a new instance with
 * the no-argument constructor when that pool is empty. Every object returned by obtain has been
 * through init with the caller's arguments. recycle wipes an object and queues it in the pool for
 * its runtime class.
 */
package com.alibaba.appmonitor.pool;

import com.alibaba.analytics.core.selfmonitor.exception.ExceptionEventBuilder;

import java.util.HashMap;
import java.util.Map;

/**
 * 对象池
 */
public class ObjectPool {
    private static ObjectPool instance = new ObjectPool();

    private Map<Class<? extends Poolable>, RecyclePool<? extends Poolable>> pools;

    public static ObjectPool getInstance() {
        return instance;
    }

    private ObjectPool() {
        pools = new HashMap<Class<? extends Poolable>, RecyclePool<? extends Poolable>>();
    }

    public <T extends Poolable> T obtain(Class<T> clazz, Object... args) {
        T object = getPool(clazz).acquire();
        if (object == null) {
            try {
                object = clazz.newInstance();
            } catch (Exception e) {
                // A creation failure is logged, and obtain then returns null, so callers must
                // handle null.
                ExceptionEventBuilder.log(ExceptionEventBuilder.ExceptionType.AP, e);
            }
        }

        if (object != null) {
            object.init(args);
        }

        return object;
    }

    public <T extends Poolable> void recycle(T object) {
        if (object != null) {
            getPool((Class<T>)object.getClass()).release(object);
        }
    }

    private <T extends Poolable> RecyclePool<T> getPool(Class<T> clazz) {
        RecyclePool<T> pool = null;
        // The lock keeps the HashMap from concurrent writes and gives each class exactly one pool.
        synchronized (this) {
            pool = (RecyclePool<T>)pools.get(clazz);
            if (pool == null) {
                pool = new RecyclePool<T>();
                pools.put(clazz, pool);
            }
        }

        return pool;
    }
}
