/*
 * Deprecated abstract base with no members besides a private log tag.
 */
package com.alibaba.mobile.applock.usageaccess;

@Deprecated
public abstract class LegacyBase {
    private static final String TAG = LegacyBase.class.getSimpleName();
}
