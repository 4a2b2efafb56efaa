/*
 * Checks whether a path exists, returning true for directories as well.
 */
package com.alibaba.mobile.security.recorderlib.util;

import java.io.File;

public class FileUtils2 {

    public static boolean fileExists(String filePath) {
        File file = new File(filePath);
        return file.exists();
    }
}
