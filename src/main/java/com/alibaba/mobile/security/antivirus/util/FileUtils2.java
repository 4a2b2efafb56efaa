/*
 * Deletes or checks for a regular file by path; directories count as absent for both methods.
 */
package com.alibaba.mobile.security.antivirus.util;

import android.util.Log;

import java.io.File;

public class FileUtils2 {
    public static boolean deleteFile(String fileName) {
        File file = new File(fileName);
        boolean ret = false;
        // The result is true whenever a regular file was present; the return value of delete is
        // not consulted.
        if (file.isFile() && file.exists()) {
            file.delete();

            ret = true;
        }


        return ret;
    }

    public static boolean fileExists(String fileName) {
        File file = new File(fileName);
        boolean exists = false;
        if (file.isFile() && file.exists()) {
            Log.e("MS-FileUtils", "isFileExists = TRUE");
            exists = true;
        } else {
            Log.e("MS-FileUtils", "isFileExists = FALSE");

        }

        return exists;

    }
}
