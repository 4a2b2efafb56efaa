/*
 * Estimates the battery's design capacity in mAh. It first reads the kernel's power-supply uevent
 * file. If that yields zero, it asks the platform's PowerProfile class through reflection, and
 * falls back to a 3000 default. readUeventValue finds the line starting with the key and returns
 * its value. readDesignCapacity parses that value, and getBatteryCapacity supplies both fallbacks
 * and logs the result.
 */
package com.alibaba.mobile.security.powersaver.util;

import android.content.Context;

import com.alibaba.mobile.security.common.AppContext;
import com.alibaba.mobile.security.common.util.Logger2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class BatteryUtil {

    public static int getBatteryCapacity() {
        double result = readDesignCapacity();
        if (0.0 == result) {
            String cls = "com.android.internal.os.PowerProfile";
            try {
                Class<?> c = Class.forName(cls);
                Method getAmountMethod = c.getMethod("getBatteryCapacity");
                Constructor<?> cons = Class.forName(cls).getConstructor(Context.class);
                // PowerProfile is built with the app Context, and its capacity comes back as a
                // boxed Double. Any reflective failure is printed and leaves result at 0.
                result = (Double) getAmountMethod.invoke(cons.newInstance(AppContext.getContext()));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The negated test also catches NaN. Any reading of 1000 or less, such as 0 after a
            // failure, becomes 3000.
            if (!(result > 1000.0)) {
                result = 3000.0;
            }
        }
        Logger2.log("AMPower.BatteryUtil", "getBatteryCapacity:" + result);
        // The cast drops the fraction, so 2800.7 returns 2800.
        return (int) result;
    }

    private static int readDesignCapacity() {
        int result = 0;
        File file = new File("/sys/class/power_supply/battery/uevent");
        if (file.exists()) {
            String capacity = readUeventValue(file, "POWER_SUPPLY_CHARGE_FULL_DESIGN=");
            // An empty string means the key was missing or the read failed. A non-numeric value is
            // caught below and leaves 0.
            if (!"".equals(capacity)) {
                try {
                    result = Integer.valueOf(capacity);
                    // Values above 100000 are micro-amp-hours and are divided by 1000. That is
                    // nonzero, so the caller returns it without the 3000 fallback.
                    if (result > 100000) {
                        result = result / 1000;
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    private static String readUeventValue(File ueventFile, String key) {
        if (ueventFile == null || key == null) {
            return "";
        }
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(ueventFile));
            String line;
            while ((line = br.readLine()) != null) {
                if (line.startsWith(key)) {
                    // Only the text between the first and second '=' is kept. A line like "KEY="
                    // splits into one element, so the scan moves on to later lines.
                    String[] arr = line.split("=");
                    if (arr.length > 1) {
                        return arr[1];
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached when the key is absent or reading fails.
        return "";
    }
}
