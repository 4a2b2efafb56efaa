/*
 * Lazily builds one shared UnsupportedCleaner on the first call, using that call's Context; later
 * calls return it unchanged.
 */
package com.alibaba.wlc.zeus.clean;

import android.content.Context;

import zeus.UnsupportedCleaner;

public class CleanerFactory {
    private static Cleaner cleaner = null;

    public synchronized static Cleaner createCleaner(Context context) {
        if (cleaner == null) {
            cleaner = new UnsupportedCleaner(context);
        }

        return cleaner;
    }
}
