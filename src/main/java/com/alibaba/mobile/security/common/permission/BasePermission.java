/*
 * Decides whether a named permission is granted by asking the first applicable checker of a
 * subclass. Subclasses fill the name and the checker list lazily on the first call to
 * checkPermission2, and each Checker reports whether it applies on this device and, if so, whether
 * the permission is held.
 */
package com.alibaba.mobile.security.common.permission;

import android.content.Context;
import android.text.TextUtils;

import com.pnf.dex2jar0;

import java.util.ArrayList;

public abstract class BasePermission {

    public String permissionName;

    public ArrayList<Checker> checkers = new ArrayList<Checker>();

    protected abstract void initPermissionName();

    protected abstract void initCheckers();

    public boolean checkPermission2(Context context, String Permission) {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        if (TextUtils.isEmpty(permissionName)) {
            initPermissionName();
        }

        // A name that does not match, or a list in which no checker reports itself supported,
        // falls through to false.
        if (permissionName.equals(Permission)) {
            if (checkers.size() == 0) {
                initCheckers();
            }
            // List order sets priority: only the first supported checker is asked, and its answer
            // is final even if a later checker would answer differently.
            for (Checker checker : checkers) {
                if (checker.isSupported(context)) {
                    return checker.isGranted(context);
                }
            }
        }
        return false;
    }

    public abstract class Checker {
        public abstract boolean isSupported(Context context);

        public abstract boolean isGranted(Context context);
    }
}
