/*
 * Builds log tags as "GLcl." plus the class's simple name.
 */
package com.ali.money.shield.alicleanerlib.utils;

public class LogTagUtils {

    public static String getTag(Class clazz) {
        return "GLcl." + clazz.getSimpleName();
    }
}
