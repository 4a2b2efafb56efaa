/*
 * Reports whether the app may draw overlay windows, answering only to the name
 * "float_window_permission". Checkers are tried in the order Flyme, overlay, app-ops, and the
 * first whose isSupported is true gives the answer. AppOpsChecker is always supported, so it
 * answers for any device the first two skip. Both app-ops checks read the mode of op 24 through
 * RomUtils.getAppOpsMode.
 */
package com.alibaba.mobile.security.common.permission;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.pnf.dex2jar0;

public class FloatWindowPermission extends BasePermission {
    @Override
    protected void initPermissionName() {
        permissionName = "float_window_permission";
    }

    @Override
    protected void initCheckers() {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        // This order decides precedence: on a Flyme build the Flyme rule wins even on API 23 and
        // above, where OverlayChecker would also apply.
        checkers.add(new FlymeChecker());
        checkers.add(new OverlayChecker());
        checkers.add(new AppOpsChecker());
    }

    class AppOpsChecker extends Checker {

        @Override
        public boolean isSupported(Context context) {
            return true;
        }

        @Override
        public boolean isGranted(Context context) {
            dex2jar0.b(dex2jar0.a() ? 1 : 0);
            // A granted SYSTEM_ALERT_WINDOW permission gives true on its own, and the mode read
            // below is then ignored.
            boolean hasSystemAlertGranted = PackageManager.PERMISSION_GRANTED == context.getPackageManager().checkPermission(Manifest.permission.SYSTEM_ALERT_WINDOW, context.getPackageName());
            boolean hasAppOpsGranted = false;
            int mode = RomUtils.getAppOpsMode(context, 24);
            if (hasSystemAlertGranted){
                hasAppOpsGranted = true;
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // On Lollipop and later, modes 0 and 3 both count as granted. Since 3 is
                    // AppOpsManager.MODE_DEFAULT, the value getAppOpsMode returns when its
                    // reflective call throws, a failed lookup reads as granted here; a mode of 1
                    // gives false.
                    hasAppOpsGranted = (0 == mode || 3 == mode);
                } else {
                    // Before Lollipop only mode 0 counts, because the double negation is just mode
                    // == 0. Below KitKat getAppOpsMode always returns 0, so those devices report
                    // granted.
                    hasAppOpsGranted = !(0 != mode) ;
                }
            }
            return hasAppOpsGranted;
        }

    }

    class OverlayChecker extends Checker {

        @Override
        public boolean isSupported(Context context) {
            dex2jar0.b(dex2jar0.a() ? 1 : 0);
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public boolean isGranted(Context context) {
            return Settings.canDrawOverlays(context);
        }
    }

    class FlymeChecker extends Checker {

        @Override
        public boolean isSupported(Context context) {
            dex2jar0.b(dex2jar0.a() ? 1 : 0);
            String displayId = RomUtils.getSystemProperty("ro.build.display.id");
            // Matches when the display id contains "flyme" in any letter case. An empty property,
            // or a null one when getprop printed nothing, makes the checker unsupported.
            return !TextUtils.isEmpty(displayId) && (displayId.contains("flyme") || displayId.toLowerCase().contains("flyme"));
        }

        @Override
        public boolean isGranted(Context context) {
            dex2jar0.b(dex2jar0.a() ? 1 : 0);
            // Below KitKat there is no app-ops check, so Flyme devices there count as granted.
            // From KitKat on only mode 0 passes, so unlike AppOpsChecker, the MODE_DEFAULT
            // fallback of a failed lookup reads as denied.
            boolean hasAppOpsGranted = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                int mode = RomUtils.getAppOpsMode(context, 24);
                hasAppOpsGranted = (0 == mode);
            }
            return hasAppOpsGranted;
        }
    }
}
