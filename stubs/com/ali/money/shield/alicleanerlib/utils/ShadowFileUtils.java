package com.ali.money.shield.alicleanerlib.utils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;

/**
 * Stands in for the native getFileSizeNative of libalicleaner under the Robolectric host: the
 * bytes of a file, or of all regular files below a directory; 0 for a missing path.
 */
@Implements(FileUtils.class)
public class ShadowFileUtils {

    @Implementation
    protected static long getFileSizeNative(String path) {
        return sizeOf(new File(path));
    }

    private static long sizeOf(File file) {
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }
}
