/*
 * Loads cleaning rules from the app's content provider and matches them against directories under
 * one storage root, so that matched files can later be deleted. resolvePaths calls loadCleanItems
 * to refill the caller's two maps from the provider, then runs findCachePath on each entry and
 * keeps only those it finds on disk. findCachePath either checks a direct path, scans with a
 * one-level wildcard, or calls searchDirAtDepth, and matches candidates by comparing the MD5 of
 * their root-relative path with the entry's stored path value. All lookups build on rootPath,
 * which is fixed once when the singleton is created.
 */
package com.ali.money.shield.alicleanerlib.provider;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Pair;

import com.ali.money.shield.alicleanerlib.utils.FileUtils;
import com.ali.money.shield.alicleanerlib.utils.LogTagUtils;
import com.ali.money.shield.alicleanerlib.utils.Md5Utils;
import com.ali.money.shield.alicleanerlib.utils.ReadyConsumer;
import com.ali.money.shield.alicleanerlib.utils.StorageUtils;
import com.alibaba.mobile.security.common.util.Logger2;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class CleanerDataManager {
    private static final String TAG = LogTagUtils.getTag(CleanerDataManager.class);

    /**
     * Holds the single instance; it keeps the Context passed on the first getInstance call.
     */
    @SuppressLint("StaticFieldLeak")
    private static CleanerDataManager sInstance;
    private Context context;
    private String rootPath = null;
    private ContentResolver resolver;

    private CleanerDataManager(Context context) {
        this.context = context;
        this.resolver = context.getContentResolver();
        // Computed once: later code builds absolute paths as rootPath + dir and cuts relative
        // paths with rootPath.length(), so both depend on this prefix staying the same.
        this.rootPath = getStorageRoot();
    }

    /**
     * Synchronized so that concurrent first calls create only one instance; any Context passed
     * after the first call is ignored.
     */
    public synchronized static CleanerDataManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CleanerDataManager(context);
        }

        return sInstance;
    }

    private String getStorageRoot() {
        String primary = null;
        // The loop does not break, so the last non-removable volume in the list wins; if none is
        // found, the external storage directory is used.
        for (StorageUtils.StorageInfo info : StorageUtils.getVolumeInfoList(this.context)) {
            if (!info.isRemovable()) {
                primary = info.getPath();
            }
        }

        if (primary == null) {
            primary = Environment.getExternalStorageDirectory().getPath();
        }

        return primary;
    }

    /**
     * resolve entries' real paths
     */
    public void resolvePaths(ArrayList<String> appfilters, HashMap<String, ArrayList<CleanerFileEntry>> rules, HashMap<String, ArrayList<CleanerFileEntry>> result, int cleanKey, ReadyConsumer consumer) {
        if (rules != null || result != null) {
            // loadCleanItems clears both maps first, so anything the caller put in them is lost.
            loadCleanItems(appfilters, rules, result, cleanKey);

            // keep only entries whose path is found on storage
            if (rules != null) {
                Iterator<Map.Entry<String, ArrayList<CleanerFileEntry>>> iter = rules.entrySet().iterator();
                while (iter.hasNext()) {
                    // Stops as soon as the consumer reports ready; entries not yet visited keep
                    // their unresolved path and are not removed.
                    if (consumer != null && consumer.isReady()) {
                        break;
                    }

                    Map.Entry<String, ArrayList<CleanerFileEntry>> entry = iter.next();
                    ArrayList<CleanerFileEntry> list = entry.getValue();
                    // Walks backwards so that removing index i does not shift the entries still to
                    // be visited.
                    for (int i = list.size() - 1; i >= 0; --i) {
                        CleanerFileEntry rule = list.get(i);
                        Pair<String, String> dir = findCachePath(rule.getDir(), rule.getPath(), rule.getDeep());
                        if (TextUtils.isEmpty(dir.first)) {
                            list.remove(i);
                        } else {
                            // update rule
                            rule.setPath(dir.first);
                            rule.setRelativePath(dir.second);
                        }
                    }

                    // Packages left with no resolved entry are dropped through the iterator, which
                    // avoids a ConcurrentModificationException.
                    if (list.size() == 0) {
                        iter.remove();
                    }
                }
            }

            // Same pass as above, for the name-keyed entries whose package is "null".
            if (result != null) {
                Iterator<Map.Entry<String, ArrayList<CleanerFileEntry>>> iter = result.entrySet().iterator();
                while (iter.hasNext()) {
                    if (consumer != null && consumer.isReady()) {
                        break;
                    }

                    Map.Entry<String, ArrayList<CleanerFileEntry>> entry = iter.next();
                    ArrayList<CleanerFileEntry> list = entry.getValue();
                    for (int i = list.size() - 1; i >= 0; --i) {
                        CleanerFileEntry rule = list.get(i);
                        Pair<String, String> dir = findCachePath(rule.getDir(), rule.getPath(), rule.getDeep());
                        if (TextUtils.isEmpty(dir.first)) {
                            list.remove(i);
                        } else {
                            // update rule
                            rule.setPath(dir.first);
                            rule.setRelativePath(dir.second);
                        }
                    }

                    if (list.size() == 0) {
                        iter.remove();
                    }
                }
            }
        }
    }

    /**
     * Each entry's path should already be the absolute path that resolvePaths set.
     */
    public void deleteFiles(ArrayList<CleanerFileEntry> entryArrayList) {
        for (CleanerFileEntry entry : entryArrayList) {
            String path = entry.getPath();
            File cacheFile = new File(path);
            FileUtils.deleteFile(cacheFile);
        }
    }

    public void loadCleanItems(List<String> appfilters, HashMap<String, ArrayList<CleanerFileEntry>> rules,
                               HashMap<String, ArrayList<CleanerFileEntry>> result, int cleanKey) {
        // Returns without clearing the maps when there are no filters or no map to fill.
        if (appfilters.size() == 0 || (rules == null && result == null)) {
            return;
        }

        if (rules != null) {
            rules.clear();
        }

        if (result != null) {
            result.clear();
            // Rows whose package is the literal "null" feed the result map, so "null" is appended
            // to the caller's list, which is changed in place.
            if (!appfilters.contains("null")) {
                appfilters.add("null");
            }
        }

        Cursor cur = null;
        try {
            StringBuilder where = new StringBuilder();
            // A cleanKey of 0 means no cleanop condition.
            if (cleanKey != 0) {
                where.append(("cleanop")).append(" = ").append(cleanKey);
            }

            if (appfilters.size() > 0) {
                if (where.length() > 0) {
                    where.append(" AND ");
                }

                where.append('(');
                for (int i = 0; i < appfilters.size(); ++i) {
                    String pkg = appfilters.get(i);
                    if (i > 0) {
                        where.append(" OR ");
                    }
                    where.append("pkgquery").append('.').append("pkg")
                            .append('=')
                            .append('\'')
                            .append(String.valueOf(pkg).replace("'", "''"))
                            .append('\'');
                }

                where.append(')');
            }

            String whereStr = where.toString();
            cur = resolver.query(CleanerProvider.APPCACHE_URI, CleanerProvider.PROJECTION, whereStr,
                    null, null);
            if (cur != null) {
                while (cur.moveToNext()) {
                    final String pkg = cur.getString(cur.getColumnIndex("pkg"));
                    // Rows without a package are skipped.
                    if (pkg == null) {
                        continue;
                    }

                    String name = cur.getString(cur.getColumnIndex("name"));
                    String dir = cur.getString(cur.getColumnIndex("dir"));
                    String path = cur.getString(cur.getColumnIndex("path"));
                    int type = cur.getInt(cur.getColumnIndex("filetype"));
                    int deep = cur.getInt(cur.getColumnIndex("deep"));
                    String desc = cur.getString(cur.getColumnIndex("desc"));
                    String alert = cur.getString(cur.getColumnIndex("alert"));
                    int cleanOp = cur.getInt(cur.getColumnIndex("cleanop"));

                    // "null" rows go to result, keyed by the name column; all other rows go to
                    // rules, keyed by their package.
                    final HashMap<String, ArrayList<CleanerFileEntry>> list = pkg.equals("null") ? result : rules;
                    if (list == null) {
                        continue;
                    }
                    if (!pkg.equals("null")) {
                        name = pkg;
                    }

                    ArrayList<CleanerFileEntry> es = list.get(name);
                    if (es == null) {
                        es = new ArrayList<>();
                        list.put(name, es);
                    }

                    // The path column becomes the entry's path, and flags start at 0; the relative
                    // path stays unset until resolvePaths runs.
                    CleanerFileEntry entry = new CleanerFileEntry(pkg, dir, path, desc, alert, type, deep,
                            cleanOp, 0);
                    es.add(entry);
                }
            }
        } catch (final Exception e) {
            // Errors are only logged, so the maps may be left partly filled.
            Logger2.d(TAG, "unexpected error: " + e.toString());
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
    }

    /**
     * Returns null, not an empty list, when there are no rows or the query fails.
     */
    public ArrayList<String> queryDirs(String pkg) {
        ArrayList<String> found = null;
        String[] args = {pkg};
        Cursor cursor = null;
        try {
            cursor = resolver.query(CleanerProvider.PKGQUERYDIR_URI, null,
                    null, args, null);
            // Passes pkg as the only selection argument, with a null selection string.
            if (cursor != null && cursor.getCount() > 0) {
                found = new ArrayList<String>(cursor.getCount());
                while (cursor.moveToNext()) {
                    found.add(cursor.getString(cursor.getColumnIndex("dir")));
                }
            }
        } catch (final Exception e) {
            Logger2.d(TAG, "unexpected error: " + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return found;
    }

    /**
     * Returns null if the cursor is null or the query throws before the list is allocated; it
     * returns an empty list when there are zero rows.
     */
    public ArrayList<BaseRecord> loadEntries() {
        ArrayList<BaseRecord> entries = null;
        Cursor cursor = null;
        try {
            cursor = resolver.query(CleanerProvider.PATHQUERY_URI,
                    null, null, null, null);
            if (cursor != null) {
                entries = new ArrayList<BaseRecord>(cursor.getCount());
                while (cursor.moveToNext()) {
                    String pkg = cursor.getString(cursor.getColumnIndex("pkg"));
                    String dir = cursor.getString(cursor.getColumnIndex("dir"));
                    String name = cursor.getString(cursor.getColumnIndex("name"));
                    entries.add(new BaseRecord(pkg, dir, name));
                }
            }
        } catch (final Exception e) {
            Logger2.d(TAG, "unexpected error: " + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return entries;
    }

    /**
     * Same contract as loadEntries: null on a null cursor or an early failure, otherwise one
     * ProviderInfo per row.
     */
    public ArrayList<ProviderInfo> loadRules() {
        ArrayList<ProviderInfo> rules = null;
        Cursor cursor = null;
        try {
            cursor = resolver.query(CleanerProvider.MARKET_URI, null, null, null, null);
            if (cursor != null) {
                rules = new ArrayList<ProviderInfo>(cursor.getCount());
                while (cursor.moveToNext()) {
                    String name = cursor.getString(cursor.getColumnIndex("name"));
                    String pkg = cursor.getString(cursor.getColumnIndex("pkg"));
                    String path = cursor.getString(cursor.getColumnIndex("path"));
                    int check = cursor.getInt(cursor.getColumnIndex("checkext"));
                    rules.add(new ProviderInfo(pkg, path, name, check));
                }
            }
        } catch (final Exception e) {
            Logger2.d(TAG, "unexpected error: " + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return rules;
    }

    /**
     * The sign of deep picks the mode. A negative value means a wildcard scan two levels down, 0
     * means an existence check on rootPath + dir, and a positive value means a breadth-first
     * search at that depth. In every mode a miss returns a null first element.
     */
    private Pair<String, String> findCachePath(String dir, String pathHash, int deep) {
        Logger2.info(TAG, "searchCachePath:rootPath=" + dir + ",subPath=" + pathHash + ",depth=" + deep);

        String path = null;
        String relativePath = null;
        File srcParentDir = new File(rootPath + dir);
        if (deep < 0) {
            // negative depth: the first directory level below dir is matched as a wildcard
            File[] searchPkgNameDirs = srcParentDir.listFiles();

            if (searchPkgNameDirs != null) {
                outerloop:
                for (int i = 0; i < searchPkgNameDirs.length; i++) {
                    if (searchPkgNameDirs[i].isDirectory()) {
                        String pathName = searchPkgNameDirs[i].getName();
                        File[] files = searchPkgNameDirs[i].listFiles();
                        if (files != null) {
                            for (File f : files) {
                                if (f.isDirectory()) {
                                    String tempPath = srcParentDir.getPath() + File.separator + "*" + File.separator + f.getName();
                                    tempPath = tempPath.substring(rootPath.length());
                                    Logger2.d(TAG, "pathName="+pathName+",path=" + tempPath+",f.toString()="+f.toString());
                                    // Because the hashed string does not contain the first-level
                                    // name, the first first-level directory that holds a matching
                                    // grandchild wins.
                                    if (Md5Utils.md5(tempPath).equals(pathHash)) {
                                        path = f.toString();
                                        relativePath = tempPath;
                                        break outerloop;
                                    }
                                }
                            }
                        }
                    }
                }
            }

        } else if (deep == 0) { // find directly
            // No hash is checked in this mode, and relativePath stays null.
            path = rootPath + dir;
            if (!FileUtils.pathExists(path)) {
                path = null;
            }
        } else {
            Pair<String, String> result = searchDirAtDepth(srcParentDir, pathHash, deep);
            path = result.first;
            relativePath = result.second;
        }

        return Pair.create(path, relativePath);
    }

    // breadth-first search for a directory at the given depth whose relative path hashes to findMd5
    private Pair<String, String> searchDirAtDepth(File rootDir, String findMd5, int depth) {
        // Two queues are swapped once per level: subDirs holds the current level and tmpDirs
        // collects the next.
        LinkedList<File> subDirs = new LinkedList<File>();
        LinkedList<File> tmpDirs = new LinkedList<File>();
        // An unreadable or missing root yields (null, null).
        File[] subFiles = rootDir.listFiles();
        if (subFiles == null) {
            return Pair.create(null, null);
        }

        for (int i = 0; i < subFiles.length; ++i) {
            if (subFiles[i].isDirectory()) {
                // At depth 1 the direct children are hashed instead of queued.
                if (1 == depth) {
                    String relativePath = subFiles[i].toString().substring(rootPath.length());
                    if (Md5Utils.md5(relativePath).equals(findMd5)) {
                        return Pair.create(subFiles[i].toString(), relativePath);
                    }
                } else {
                    subDirs.add(subFiles[i]);
                }
            }
        }

        // Iteration k expands level k. When k + 1 equals depth, the children are hashed instead of
        // queued. Example with depth 3: the children are queued first; at k=1 the grandchildren go
        // into tmpDirs; after the swap, k=2 hashes the level-3 directories.
        for (int k = 1, s = depth; k < s; ++k) {
            while (!subDirs.isEmpty()) {
                File dir = subDirs.removeFirst();
                subFiles = dir.listFiles();
                if (subFiles != null) {
                    for (int i = 0; i < subFiles.length; ++i) {
                        if (subFiles[i].isDirectory()) {
                            if (k + 1 == s) {
                                String relativePath = subFiles[i].toString().substring(rootPath.length());
                                if (Md5Utils.md5(relativePath).equals(findMd5)) {
                                    return Pair.create(subFiles[i].toString(), relativePath);
                                }
                            } else {
                                tmpDirs.add(subFiles[i]);
                            }
                        }
                    }
                }
            }

            // subDirs is empty once the inner loop ends, so after the swap it serves as the next
            // collector.
            LinkedList<File> t = subDirs;
            subDirs = tmpDirs;
            tmpDirs = t;
        }

        return Pair.create(null, null);
    }
}
