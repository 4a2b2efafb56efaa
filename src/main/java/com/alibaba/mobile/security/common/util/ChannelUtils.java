/*
 * Reads a distribution channel name from the entry names inside the app's own APK and caches it in
 * a static field. The first zip entry whose path contains "META-INF/msc_" supplies the name;
 * without one the result is "default".
 */
package com.alibaba.mobile.security.common.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ChannelUtils {

    private static String channel = null;

    public static String getChannel(Context context) {

        // An empty cache triggers another APK scan, but each scan returns non-empty text, so in
        // practice it is scanned once.
        if (TextUtils.isEmpty(channel)) {
            channel = readChannelFromApk(context);
        }
        return channel;
    }

    private static String readChannelFromApk(Context context) {
        String value = "";

        String apkPath = context.getApplicationInfo().sourceDir;
        ZipFile apkFile = null;

        try {
            apkFile = new ZipFile(apkPath);

            Enumeration<? extends ZipEntry> entries = apkFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();

                String filename = entry.getName();
                if (filename.contains("META-INF/msc_")) {
                    value = filename;
                    break;
                }
            }
        }catch (IOException ioExp) {
            ioExp.printStackTrace();
        }finally {
            if (apkFile != null) {
                try {
                    apkFile.close();
                } catch (IOException ioExp) {
                    ioExp.printStackTrace();
                }
            }
        }

        //在此处切出第一个下划线后面的内容
        //格式 为 META-INF/msc_****

        String[] array = value.split("_");
        // With fewer than two underscore-separated parts, including when nothing matched and value
        // is empty, the result is "default".
        if (array.length >= 2) {
            int length = array[0].length();
            // Cuts after the first underscore of the whole entry name, e.g.
            // "META-INF/msc_store_01" gives "store_01".
            value = value.substring(length + 1); //包含一个下划线，所以加1
        }else {
            value = "default";
        }

        return value;
    }
}
