/*
 * Reads device facts outside the SDK. getSystemProperty runs the getprop shell command and returns
 * its first output line, and getAppOpsMode calls AppOpsManager.checkOp by reflection to get an
 * op's mode for this package. The float-window checkers use both, and isFlyme repeats
 * FlymeChecker's display-id test. brandProps maps lower-case brand names to the system property
 * key holding each vendor ROM version.
 */
package com.alibaba.mobile.security.common.permission;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Binder;
import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.HashMap;

public class RomUtils {
    /**
     * "huawei" and "honor" map to the same property key.
     */
    public static HashMap<String, String> brandProps = new HashMap<String, String>() {{
        put("xiaomi", "ro.miui.ui.version.name");
        put("vivo", "ro.vivo.os.version");
        put("oppo", "ro.build.version.opporom");
        put("huawei", "ro.build.version.emui");
        put("honor", "ro.build.version.emui");
    }};
    public static String getSystemProperty(String key) {
        // Returns "" when exec or reading throws, but null when the command printed nothing, since
        // readLine returns null at end of stream; callers must handle both.
        String line = "";
        BufferedReader input = null;
        java.lang.Process p = null;
        try {
            p = Runtime.getRuntime().exec("getprop " + key);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
            input.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (p != null) {
                p.destroy();
            }
        }
        return line;
    }

    public static int getAppOpsMode(Context context, int op) {
        // Below KitKat nothing is queried and 0 is returned, which both checkers treat as allowed.
        int mode = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                Object object = context.getSystemService(Context.APP_OPS_SERVICE);
                Class localClass = object.getClass();
                Class[] arrayOfClass = new Class[3];
                arrayOfClass[0] = Integer.TYPE;
                arrayOfClass[1] = Integer.TYPE;
                arrayOfClass[2] = String.class;
                // getDeclaredMethod searches only the exact runtime class of the service object
                // for checkOp(int, int, String).
                Method method = localClass.getDeclaredMethod("checkOp", arrayOfClass);
                Object[] arrayOfObject = new Object[3];
                arrayOfObject[0] = op;
                // Outside an incoming binder call this is the app's own uid, which matches the
                // package name passed next.
                arrayOfObject[1] = Binder.getCallingUid();
                arrayOfObject[2] = context.getPackageName();
                Integer mode2 = (Integer) method.invoke(object, arrayOfObject);
                mode = mode2;
            } catch (Throwable t) {
                t.printStackTrace();
                // Any failure, such as a null service, a missing method or an exception thrown
                // inside checkOp, yields MODE_DEFAULT instead of propagating.
                mode = AppOpsManager.MODE_DEFAULT;
            }
        }
        return mode;
    }

    public static boolean isFlyme() {
        String displayId = RomUtils.getSystemProperty("ro.build.display.id");
        return !TextUtils.isEmpty(displayId) && (displayId.contains("flyme") || displayId.toLowerCase().contains("flyme"));
    }

}
