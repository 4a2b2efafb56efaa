/*
 * Lazily loads whitelist entries from JSON array files named paths, apks and apps in a whitelist
 * folder under the app's files directory. Each entry is tagged with type 0, 2 or 3 respectively.
 * Each list is read only on the first call to its getter. The list is kept even if the file is
 * missing or malformed, so later calls return whatever that first read produced.
 */
package com.ali.money.shield.alicleanerlib.core;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSONReader;
import com.alibaba.mobile.security.common.util.Logger2;
import com.ali.money.shield.alicleanerlib.utils.LogTagUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class WhitelistStore {
    public static class WhitelistEntry {
        public String path;
        public String appName;
        public String packageName;
        public String description;
        public int type;

        /**
         * Any exception while reading the four fields yields null rather than a partly filled
         * entry.
         */
        public static WhitelistEntry fromJson(int type, JSONObject jo) {
            WhitelistEntry entry = null;
            try {
                entry = new WhitelistEntry();
                entry.type = type;
                entry.appName = jo.getString("name");
                entry.packageName = jo.getString("pkg");
                entry.path = jo.getString("path");
                entry.description = jo.getString("desc");
            } catch (Exception e) {
                entry = null;
            }
            return entry;
        }
    }

    Context context;
    public static final String TAG = LogTagUtils.getTag(WhitelistStore.class);

    ArrayList<WhitelistEntry> appList;
    ArrayList<WhitelistEntry> apkList;
    ArrayList<WhitelistEntry> pathList;

    public WhitelistStore(Context context) {
        this.context = context;
    }

    public ArrayList<WhitelistEntry> getPaths() {
        if (pathList == null) {
            pathList = new ArrayList<WhitelistEntry>();
            loadWhitelist(pathList, "paths", 0);
        }
        return pathList;
    }

    public ArrayList<WhitelistEntry> getApks() {
        if (apkList == null) {
            apkList = new ArrayList<WhitelistEntry>();
            loadWhitelist(apkList, "apks", 2);
        }
        return apkList;
    }

    public ArrayList<WhitelistEntry> getApps() {
        if (appList == null) {
            appList = new ArrayList<WhitelistEntry>();
            loadWhitelist(appList, "apps", 3);
        }
        return appList;
    }

    public ArrayList<String> getAppPackages() {
        ArrayList<WhitelistEntry> apps = getApps();
        ArrayList<String> packages = new ArrayList<String>();
        for (WhitelistEntry e : apps) {
            // Calling getApps triggers loading of the apps file on first use; the packages keep
            // the file's order.
            packages.add(e.packageName);
        }
        return packages;
    }

    private File getWhitelistFile(String filename) {
        String directory = context.getFilesDir().getAbsolutePath() + "/whitelist";
        // Called on every lookup; the result is ignored, and nothing happens when the folder
        // already exists.
        new File(directory).mkdirs();
        String pathname = directory + "/" + filename;
        return new File(pathname);
    }

    /**
     * 读取白名单列表 白名单列表为json格式的列表 [{ name: "name", pkg: "packageName", path: "path", desc: "text" }]
     */
    private boolean loadWhitelist(ArrayList<WhitelistEntry> list, String filename,
            int type) {
        File file = getWhitelistFile(filename);
        JSONReader reader = null;
        try {
            reader = new JSONReader(new InputStreamReader(
                    new FileInputStream(file), "utf-8"));
            reader.startArray();
            while (reader.hasNext()) {
                Object obj = reader.readObject();
                if (obj instanceof JSONObject) {
                    WhitelistEntry entry = WhitelistEntry.fromJson(type,
                            (JSONObject) obj);
                    // The entry is added even when fromJson returned null; array elements that are
                    // not objects are skipped.
                    list.add(entry);
                }
            }
            reader.endArray();
            // True only when the whole array was read. Entries added before a failure stay in the
            // list, and the getters ignore this result.
            return true;
        } catch (Exception e) {
            // A missing file or malformed JSON ends here, leaving the list with whatever was read
            // so far.
            Logger2.error(TAG, "Load whitelist file error: " + filename);
        } finally {
            if (reader != null) {
                reader.close();
            }
        }
        return false;
    }
}
