package com.alibaba.mobile.security.antivirus.util;

/**
 * Checks a virus-library version string as the engine reports it: digits, e.g. yyyyMMddHHmm, or
 * dotted digits.
 */
public class UpdateUtils {

    public static boolean isValidVersion(String version) {
        return version != null && version.matches("\\d+(\\.\\d+)*");
    }
}
