package com.ali.babasecurity.appmonitor.c;

import android.app.Application;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * In-memory set of the packages loaded from the lock list.
 */
class LockStore {

    private final Set<String> packages = Collections.synchronizedSet(new HashSet<String>());

    LockStore(Application application) {
    }

    void add(String packageName) {
        packages.add(packageName);
    }
}
