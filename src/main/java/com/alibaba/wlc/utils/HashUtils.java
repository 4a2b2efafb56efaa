/*
 * Exposes a native routine that returns the MD5 of the file at a path.
 */
package com.alibaba.wlc.utils;

public class HashUtils {
    public static native String getFileMd5Native(String path);
}
