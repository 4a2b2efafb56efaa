package com.alibaba.motu.crashreporter;

import com.alibaba.motu.crashreporter.catcher.FinalizerCatcher;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the catchers that take crashes which must not end the app.
 */
public class CatcherManager {

    private final List<FinalizerCatcher> catchers = new CopyOnWriteArrayList<FinalizerCatcher>();

    public void add(FinalizerCatcher catcher) {
        catchers.add(catcher);
    }

    public boolean catches(CrashRecord record) {
        for (FinalizerCatcher catcher : catchers) {
            if (catcher.catches(record)) {
                return true;
            }
        }
        return false;
    }
}
