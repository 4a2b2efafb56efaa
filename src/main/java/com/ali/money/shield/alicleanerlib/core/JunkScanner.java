/*
 * Scans storage volumes for junk and reports each find through ScanListener2. Input items are
 * registered and sorted, then taken from the end of pendingScans like a stack. A directory pushes
 * its children, and a file goes through classifyFile into junkFiles or junkApks. Directories that
 * match EntityIndex records are collected in pathCache, which matchResiduals and verifyResiduals
 * turn into per-package ResidualItems after the walk. Results cached by an earlier scan are loaded
 * in initCaches and checked again in verifyJunks; saveCaches writes the results back. The fields
 * shared between calls are rebuilt in prepareScan and partly cleared by releaseState.
 */
package com.ali.money.shield.alicleanerlib.core;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.SparseBooleanArray;

import com.ali.money.shield.alicleanerlib.core.JunkItems.ApkItem;
import com.ali.money.shield.alicleanerlib.core.JunkItems.JunkItem;
import com.ali.money.shield.alicleanerlib.core.JunkItems.ResidualItem;
import com.ali.money.shield.alicleanerlib.provider.BaseRecord;
import com.ali.money.shield.alicleanerlib.provider.CleanerDataManager;
import com.ali.money.shield.alicleanerlib.provider.CleanerFileEntry;
import com.ali.money.shield.alicleanerlib.provider.ProviderInfo;
import com.ali.money.shield.alicleanerlib.utils.FileUtils;
import com.ali.money.shield.alicleanerlib.utils.LogTagUtils;
import com.ali.money.shield.alicleanerlib.utils.Md5Utils;
import com.ali.money.shield.alicleanerlib.utils.BitFlagUtils;
import com.ali.money.shield.alicleanerlib.utils.StorageUtils;
import com.alibaba.mobile.security.common.util.Logger2;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * 
 * 可重入对象，不要线程并发同一对象的scanPaths方法
 * 
 */
public class JunkScanner {
    private static final String TAG = LogTagUtils.getTag(JunkScanner.class);

    /**
     * onScanItem receives progress updates. These are either the item about to be scanned or a
     * bare path-only ScanItem. onJunkItem receives each junk file, installer, or residual package
     * as it is found or confirmed.
     */
    public interface ScanListener2 {
        void onScanItem(ScanItem item);

        void onJunkItem(JunkItem item);
    }

    /**
     * Orders strings by length first, then compares characters from the last one backwards, so
     * paths that differ only in their tail are told apart quickly. It is used as the key order of
     * every path-keyed TreeMap and TreeSet in this class.
     */
    public static class StringComparator implements Comparator<String> {
        @Override
        public int compare(String lhs, String rhs) {
            return compareStringValues(lhs, rhs);
        }

        /**
         * Example: "ab" vs "b" returns 2-1=1 from the length check alone. For "ab" vs "cb", the
         * last characters match, then 'a'-'c' gives -2. Equal contents give 0, as equals would.
         */
        public static int compareStringValues(final String lhs, final String rhs) {
            if (lhs == rhs)
                return 0;

            int diff = lhs.length() - rhs.length();
            if (diff != 0)
                return diff;

            int i = lhs.length() - 1, j = rhs.length() - 1;
            while (i >= 0 && j >= 0) {
                int c = lhs.charAt(i) - rhs.charAt(j);
                if (c != 0)
                    return c;
                i--;
                j--;
            }
            return 0;
        }
    }

    /**
     * Result of detectApkType. ApkTypeNormal is a file ending in .apk. ApkTypeExtra is a file in a
     * rule directory that passed the size and zip-header checks. ApkTypeNone means the file is not
     * treated as an installer.
     */
    enum ApkFileType {
        ApkTypeNone, ApkTypeNormal, ApkTypeExtra
    };

    /**
     * Groups rule records by their volume-relative path so that a directory can be matched to the
     * packages that own it. It stays empty (entriesByPath null) when the constructor is given
     * null.
     */
    static class EntityIndex {
        TreeMap<String, ArrayList<BaseRecord>> entriesByPath;

        public EntityIndex(ArrayList<BaseRecord> records) {
            if (records != null) {
                build(records);
            }
        }

        /**
         * Records with a null package name, an empty one, or the literal string "null" are
         * dropped. Several records may share one path, so each key maps to a list.
         */
        public void build(ArrayList<BaseRecord> records) {
            entriesByPath = new TreeMap<String, ArrayList<BaseRecord>>(new StringComparator());
            for (BaseRecord record : records) {
                String pkgname = record.getPackageName();
                if (pkgname == null || pkgname.length() == 0 || pkgname.equals("null")) {
                    continue;
                }

                ArrayList<BaseRecord> list = entriesByPath.get(record.getPath());
                if (list == null) {
                    list = new ArrayList<BaseRecord>();
                    entriesByPath.put(record.getPath(), list);
                }
                list.add(record);
            }
        }

        /**
         * Returns null both for an unknown path and for an index that was never built, so callers
         * must check for null and for an empty list.
         */
        public ArrayList<BaseRecord> getEntries(String path) {
            if (path == null || entriesByPath == null)
                return null;

            return entriesByPath.get(path);
        }

        /**
         * Tests every record path with startsWith, which is linear in the number of records.
         * matchResiduals calls it once per cached residual entry.
         */
        public boolean hasPathPrefix(String prefix) {
            if (prefix == null || entriesByPath == null)
                return false;

            for (Map.Entry<String, ArrayList<BaseRecord>> e : entriesByPath.entrySet()) {
                for (BaseRecord record : e.getValue()) {
                    String path = record.getPath();
                    if (path.startsWith(prefix)) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    /**
     * One file or directory in the walk. It carries how many more levels below it may be scanned
     * and which scan-option bits apply to it. The volume roots are static and shared by all
     * instances, so loadStorageRoots must have run before any volume-relative method is used.
     */
    public static class ScanItem {
        public String path;
        // 存在外置SDCard的情况，记录此文件属于哪个SDCard。
        private int volumeIndex;
        // 扫描层次：0表示不再扫描子项，>0表示剩余可扫描的层数，-1表示不限层次
        public int scanDepth;
        // 暴力扫描的时候，使用的扫描参数
        private int flags;
        // 路径深度，-1表示尚未计算
        public int depth = -1;
        /**
         * Set once a directory has been listed or a file has been classified. scanPaths uses it to
         * drop an item that returns to the top of the stack or that was queued twice.
         */
        public boolean scanned;
        /**
         * Mounted volume roots, in the order StorageUtils reports them. volumeIndex indexes this
         * list.
         */
        private static ArrayList<String> storageRoots;

        /**
         * The subset of storageRoots whose volume reports itself as removable.
         */
        private static ArrayList<String> removableRoots;

        /**
         * Builds a path-only item used for progress reports. volumeIndex -1 makes getVolumeRoot
         * return null.
         */
        public ScanItem(String path) {
            this.path = path;
            volumeIndex = -1;
            scanDepth = 0;
            flags = 0;
        }

        /**
         * The storageIndex given here is replaced in registerItems by findVolumeIndex. Children
         * created in scanItem keep the index of their parent.
         */
        public ScanItem(String path, int scanDepth, int storageIndex, int flags) {
            this.path = path;
            this.volumeIndex = storageIndex;
            this.scanDepth = scanDepth;
            this.flags = flags;
        }

        // 获取存储器根目录， ex. /mnt/sdcard
        private static void loadStorageRoots(Context context) {
            // Replaces both lists on each call, so a scan always sees the volumes mounted at the
            // time it starts. Only volumes in the mounted state are kept.
            storageRoots = new ArrayList<String>(2);
            removableRoots = new ArrayList<String>(1);

            List<StorageUtils.StorageInfo> storageVolumes = StorageUtils.getVolumeInfoList(context);
            for (StorageUtils.StorageInfo volume : storageVolumes) {
                String path = volume.getPath();
                boolean is_removable = volume.isRemovable();
                Logger2.debug(TAG, "storageVolumes    " + path + ", " + volume.getState() + ", " + is_removable);
                if (volume.getState().equals(Environment.MEDIA_MOUNTED)) {
                    storageRoots.add(path);
                    if (is_removable) {
                        removableRoots.add(path);
                    }
                }
            }
        }

        // 0 for a path on internal storage, 1 for one on a removable volume
        static int getStorageType(String path) {
            // A path counts as removable if it starts with any removable root. This value is
            // stored as storageType on ApkItem and ResidualItem.
            for (String root : removableRoots) {
                if (path.startsWith(root)) {
                    return 1;
                }
            }
            return 0;
        }

        public static ArrayList<String> getStorageRoots() {
            return storageRoots;
        }

        // 获取path所属的存储设备根目录，ex. /mnt/sdcard and /DCIM/camera
        public static String[] splitStoragePath(String path) {
            // Requires a '/' right after the root, so the path must lie strictly inside it. With
            // root "/mnt/sdcard", "/mnt/sdcard/DCIM/a" gives {"/mnt/sdcard", "/DCIM/a"}.
            // "/mnt/sdcard" itself, or a path on no known root, gives a one-element array.
            for (String root : storageRoots) {
                if (path.length() > root.length() && path.startsWith(root) && path.charAt(root.length()) == '/') {
                    return new String[] { root, path.substring(root.length()) };
                }
            }
            return new String[] { path };
        }

        public static String[] buildStoragePaths(String path) {
            // Prefixes a volume-relative path with every root. With roots "/a" and "/b", "/DCIM"
            // becomes {"/a/DCIM", "/b/DCIM"}.
            String[] paths = new String[storageRoots.size()];
            for (int i = 0; i < storageRoots.size(); i++) {
                paths[i] = storageRoots.get(i) + path;
            }
            return paths;
        }

        /**
         * Takes the first root that is a string prefix of the path and also stores the index in
         * volumeIndex. It returns -1 when no root matches or when the roots have not been loaded.
         */
        private int findVolumeIndex() {
            if (storageRoots != null) {
                for (int i = 0; i < storageRoots.size(); i++) {
                    if (path.startsWith(storageRoots.get(i))) {
                        this.volumeIndex = i;
                        return i;
                    }
                }
                return -1;
            }
            return -1;
        }

        public String getVolumeRoot() {
            // Returns null for -1 or for an index beyond the current root list, which makes every
            // relative-path method return null or leave the path unchanged.
            return volumeIndex < 0 || volumeIndex >= storageRoots.size() ? null : storageRoots.get(volumeIndex);
        }

        public String getPath() {
            return path;
        }

        public String getVolumeRelativePath() {
            // Example: root "/mnt/sdcard" and path "/mnt/sdcard/Android" give "/Android". The root
            // itself gives "". A path with no root gives null, which matchesEntity treats as no
            // match.
            final String root = getVolumeRoot();
            if (root == null) {
                return null;
            } else if (path.length() == root.length()) {
                return "";
            } else {
                return path.substring(root.length());
            }
        }

        /**
         * With root "/mnt/sdcard", "/mnt/sdcard/x/y" becomes "/x/y" and "/mnt/sdcard" becomes "/".
         * Anything not under the root is returned unchanged.
         */
        private String stripVolumeRoot(final String relative) {
            if (relative == null)
                return null;

            final String root = getVolumeRoot();
            if (root != null) {
                if (relative.length() > root.length()
                        && relative.startsWith(root)
                        && relative.charAt(root.length()) == '/') {
                    return relative.substring(root.length());
                } else if (relative.length() == root.length() && relative.equals(root)) {
                    return "/";
                }
            }
            return relative;
        }

        /**
         * guessApkType uses this parent path as the key into apkTypeFlags, so the result must
         * match the form of the rule paths.
         */
        public String getParentRelativePath() {
            return stripVolumeRoot(FileUtils.getParentPath(path));
        }

        public int getDepth() {
            // Computed once and cached, because the path field is not expected to change after
            // construction.
            if (depth == -1) {
                depth = FileUtils.countPathSegments(path, 0);
            }
            return depth;
        }

        public int getDepthBelowRoot() {
            // Segment count of the path minus that of its volume root. isJunkDirName only accepts
            // a difference of 1.
            return getDepth() - FileUtils.countPathSegments(getVolumeRoot());
        }

        /**
         * Combines a second request for the same path. A negative depth wins as unlimited;
         * otherwise the larger depth is kept, and the flags are ORed. Example: depth 2 with flags
         * 8, merged with depth 1 and flags 0x80, becomes depth 2 with flags 0x88.
         */
        private void mergeScan(int scanDepth, int flags) {
            if (scanDepth < 0) {
                this.scanDepth = -1;
            } else if (this.scanDepth < scanDepth) {
                this.scanDepth = scanDepth;
            }
            this.flags |= flags;
        }

        @Override
        public String toString() {
            return "Entity: " + path
                    + " SDCardIndex: " + volumeIndex
                    + " ScanDepth: " + scanDepth
                    + " flag: " + String.format("%08x", flags);
        }
    }

    Context context;
    ScanListener2 listener;
    /**
     * Time of the last progress callback. Both reportItem and reportPath update it so that
     * reportPath can throttle.
     */
    long lastProgressTime = 0;

    /**
     * Always calls the listener, unlike reportPath, and restarts the throttle window.
     */
    void reportItem(ScanItem item) {
        lastProgressTime = System.currentTimeMillis();
        if (listener != null) {
            listener.onScanItem(item);
        }
    }

    /**
     * With shouldDelay set, a call is dropped unless 160 ms have passed since the last report. For
     * example, a call 100 ms after reportItem reports nothing, while one at 170 ms reports and
     * restarts the window.
     */
    void reportPath(String path, boolean shouldDelay) {
        final long currentTime = System.currentTimeMillis();
        if (!shouldDelay || currentTime - lastProgressTime >= 160) {
            lastProgressTime = currentTime;
            if (listener != null) {
                listener.onScanItem(new ScanItem(path));
            }
        }
    }

    public JunkScanner(Context context, ScanListener2 listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setListener(ScanListener2 listener) {
        this.listener = listener;
    }

    /**
     * 设置扫描选项位：0x01 临时文件，0x02 日志文件，0x04 大文件（不小于10M），0x08 安装包，
     * 0x20 LOST.DIR中的孤立文件，0x80 残余文件；0xff以上的位控制垃圾文件缓存的读写。
     * 
     * @param flags
     *            为0时恢复默认选项
     */
    public void setScanFlags(int flags) {
        // Zero restores -120. In two's complement, -120 has bits 8 and 0x80 and every bit above
        // 0xff set, and bits 1, 2, 4 and 0x20 clear.
        if (flags == 0) {
            scanFlags = -120;
        } else {
            scanFlags = flags;
        }
    }

    public void setCacheOptions(boolean use, boolean save) {
        // Saving is only allowed when loading is on, so set(false, true) disables both.
        loadCache = use;
        saveCache = use ? save : false;
    }

    public void setTargetPackage(String target) {
        this.targetPackage = target;
    }

    /**
     * Each item gets volumeIndex 0 here, but registerItems recomputes it with findVolumeIndex. A
     * failure while reading the volume list is logged, and the items gathered so far are returned.
     */
    public static List<ScanItem> buildVolumeItems(Context context, boolean fullscan) {
        // 全面扫描为0（注册时按3层处理），否则为-1（不限层次）
        final int maxLevel = fullscan ? 0 : -1;
        ArrayList<ScanItem> files = new ArrayList<ScanItem>();
        List<StorageUtils.StorageInfo> storageVolumes = StorageUtils.getVolumeInfoList(context);
        try {
            for (StorageUtils.StorageInfo volume : storageVolumes) {
                String path = volume.getPath();
                boolean is_removable = volume.isRemovable();
                Logger2.debug(TAG, "storageVolumes    " + path + ", " + volume.getState() + ", " + is_removable);

                if (volume.getState().equals(Environment.MEDIA_MOUNTED)) {
                    files.add(new ScanItem(path, maxLevel, 0, 0));
                }
            }
        } catch (Exception ex) {
            Logger2.info(TAG, "JUNK_SCAN_DAILY_ACTION  exception " + ex);
        }
        return files;
    }

    /**
     * Order matters here. The storage roots must be loaded before loadCaches and registerItems,
     * because both resolve volume roots. The rules from loadCaches must exist before
     * addSdcardTypeDirs, and all items must be queued before sortPending.
     */
    private void prepareScan(List<ScanItem> paths) {
        resolver = context.getContentResolver();
        pathCache = new PathTree();

        long t1 = System.currentTimeMillis();
        initCaches();
        long t2 = System.currentTimeMillis();

        ScanItem.loadStorageRoots(context);
        loadCaches();
        loadEntityIndex();

        registerItems(paths);

        addSdcardTypeDirs();

        sortPending();
        long t3 = System.currentTimeMillis();

        loadApkList();
        long t4 = System.currentTimeMillis();

        Logger2.info(TAG, "init cache time: " + (t2 - t1) + "ms\n");
        Logger2.info(TAG, "init path time: " + (t3 - t2) + "ms\n");
        Logger2.info(TAG, "init apklist time: " + (t4 - t3) + "ms\n");

        // Runs on every scan, after the APK manager has been refreshed in loadApkList.
        ApkManager.checkCrashedApks(context);
    }

    /**
     * Registers the caller's items by path so that scanItem can merge a child into an item that is
     * already queued instead of queuing a duplicate. An item with depth 0 gets the default of 3
     * levels. Flags of 0 take the scan flags; other flags are limited to them.
     */
    private void registerItems(List<ScanItem> paths) {
        if (scanItemsByPath == null) {
            scanItemsByPath = new TreeMap<String, ScanItem>(new StringComparator());
            pendingScans = new ArrayList<ScanItem>(16);
        } else {
            scanItemsByPath.clear();
            pendingScans.clear();
        }
        for (ScanItem item : paths) {
            // 设置其存储器
            item.volumeIndex = item.findVolumeIndex();
            // 未指定扫描层次时默认扫描3层
            if (item.scanDepth == 0) {
                item.scanDepth = 3;
            }
            // 设置其扫描选项
            if (item.flags == 0) {
                item.flags = scanFlags;
            } else {
                // Example: requested flags 0x0f with scan flags -120 leave only 0x08.
                item.flags &= scanFlags;
            }
            scanItemsByPath.put(item.path, item);
            pendingScans.add(item);
        }
    }

    /**
     * Does nothing unless the installer bit 8 is set. For every storage root and every rule
     * directory, queues an item one level deep that checks only for installers. Existing items are
     * merged, and the item is queued again in either case; the scanned flag later drops the second
     * copy.
     */
    private void addSdcardTypeDirs() {
        if (scanDone || (scanFlags & 8) == 0) {
            return;
        }

        int vol_index = 0;
        for (String root : ScanItem.getStorageRoots()) {
            for (Map.Entry<String, Boolean> e : apkTypeFlags.entrySet()) {
                ScanItem item = scanItemsByPath.get(root + e.getKey());
                if (item == null) {
                    item = new ScanItem(root + e.getKey(), 1, vol_index, 8);
                } else {
                    item.mergeScan(1, 8);
                }
                scanItemsByPath.put(root + e.getKey(), item);
                pendingScans.add(item);
            }
            ++vol_index;
        }
    }

    /**
     * Sorts deepest paths first. Because pendingScans is consumed from the end, the shallowest
     * items are scanned first, and their children are merged into deeper registered items before
     * those items are reached.
     */
    private void sortPending() {
        Collections.sort(pendingScans, new Comparator<ScanItem>() {
            @Override
            public int compare(ScanItem lhs, ScanItem rhs) {
                return FileUtils.countPathSegments(rhs.path) - FileUtils.countPathSegments(lhs.path);
            }
        });
    }

    /**
     * targetVersion becomes 0 when the target package is not installed. It is compared later with
     * the version code of each installer.
     */
    private void loadApkList() {
        if (apkManager == null) {
            apkManager = ManagerRegistry.getManager(context, ApkManager.class);
        }
        apkManager.refreshPackageList(true);

        if (targetPackage != null) {
            ApkEntity entity = apkManager.getApkEntity(targetPackage);
            targetVersion = entity == null ? 0 : entity.getVersionCode();
        }
    }

    /**
     * Each default relative path is joined to every storage root, and the whitelist paths are
     * appended. loadCaches installs the result as ignoredDirs, so it needs the storage roots
     * loaded first.
     */
    public List<String> getDefaultScanPaths() {
        List<String> paths = new ArrayList<String>();
        for (String s : defaultPaths) {
            paths.addAll(Arrays.asList(ScanItem.buildStoragePaths(s)));
        }
        List<WhitelistStore.WhitelistEntry> whitelistPaths = new WhitelistStore(context).getPaths();
        for (WhitelistStore.WhitelistEntry e : whitelistPaths) {
            paths.add(e.path);
        }
        return paths;
    }

    /**
     * Paths of whitelisted installers. loadCaches installs them as ignoredFiles.
     */
    public List<String> getExtraPaths() {
        List<String> paths = new ArrayList<String>();
        List<WhitelistStore.WhitelistEntry> whitelistApks = new WhitelistStore(context).getApks();
        for (WhitelistStore.WhitelistEntry e : whitelistApks) {
            paths.add(e.path);
        }
        return paths;
    }

    /**
     * Creates the set on first use and empties it afterwards, so the ignore checks never see a
     * null set once a reset has run.
     */
    public void resetIgnoredDirs() {
        if (ignoredDirs == null) {
            ignoredDirs = new TreeSet<String>(new StringComparator());
        } else {
            ignoredDirs.clear();
        }
    }

    public void resetIgnoredFiles() {
        if (ignoredFiles == null) {
            ignoredFiles = new TreeSet<String>(new StringComparator());
        } else {
            ignoredFiles.clear();
        }
    }

    /**
     * A null list leaves the set empty.
     */
    public void setIgnoredDirs(List<String> list) {
        resetIgnoredDirs();
        if (list != null)
            ignoredDirs.addAll(list);
    }

    public void setIgnoredFiles(List<String> list) {
        resetIgnoredFiles();
        if (list != null)
            ignoredFiles.addAll(list);
    }

    /**
     * Runs the whole scan on the calling thread. Any Throwable is logged rather than thrown, and
     * releaseState always runs. Junk items reach the listener during the walk, and further items
     * arrive from verifyJunks after it.
     */
    public void scanPaths(List<ScanItem> paths) {
        try {
            Logger2.info(TAG, "start scan: paths = " + paths);
            long t0 = System.currentTimeMillis();
            prepareScan(paths);
            long t1 = System.currentTimeMillis();
            int maxarr = 0;
            // Depth-first walk over the stack. cancel is checked before each item, and the stack
            // is emptied so that a later call starts clean. verifyJunks and saveCaches still run
            // after a cancel.
            while (!pendingScans.isEmpty()) {
                if (cancelled) {
                    pendingScans.clear();
                    break;
                }

                int index = pendingScans.size() - 1;
                maxarr = Math.max(index, maxarr);

                ScanItem item = pendingScans.get(index);
                if (item.scanned) {
                    pendingScans.remove(index);
                    continue;
                }
                reportItem(item);
                int[] result = new int[] { 0 };
                // scanItem returns false when it pushed children. The item then stays under them
                // and is removed through its scanned flag once they are done.
                if (scanItem(item, result)) {
                    pendingScans.remove(index);
                }
                if (result[0] != 0) {
                    Logger2.info(TAG, "Scan file: " + item + " result: " + result[0]);
                }
            }
            Logger2.info(TAG, "Max array length: " + maxarr);
            long t2 = System.currentTimeMillis();

            Logger2.info(TAG, "verifying all junks...");
            verifyJunks();
            long t3 = System.currentTimeMillis();
            Logger2.info(TAG, "saving all caches...");
            saveCaches();
            long t4 = System.currentTimeMillis();

            Logger2.info(TAG, "    init time: " + (t1 - t0) + "ms\n");
            Logger2.info(TAG, "    scan time: " + (t2 - t1) + "ms\n");
            Logger2.info(TAG, "    check time: " + (t3 - t2) + "ms\n");
            Logger2.info(TAG, "    save time: " + (t4 - t3) + "ms\n");
            Logger2.info(TAG, "    total time: " + (t4 - t0) + "ms\n");

        } catch (Throwable e) {
            Logger2.error(TAG, "scanPaths exception: " + e.toString());
        } finally {
            // Drops the index, the residual list and the path tree, so no later call may rely on
            // them without running prepareScan again.
            releaseState();
        }
    }

    /**
     * Only sets a flag. The scan stops at the next pass of the loop, not in the middle of an item.
     */
    public void cancel() {
        cancelled = true;
    }

    /**
     * saveCaches has already run by this point, so residualFiles is no longer needed.
     */
    private void releaseState() {
        this.entityIndex = null;
        this.residualFiles = null;
        this.pathCache = null;
    }

    /**
     * Returns true when the item can leave the stack. Ignored paths, files, paths that do not
     * exist, and directories with nothing left to scan all return true. result[0] receives -1 for
     * ignored or junk-named directories, or the type code from classifyFile.
     */
    private boolean scanItem(ScanItem item, int[] result) {
        boolean isDone = true;
        File file = new File(item.path);

        if (file.isDirectory()) {
            if (isIgnoredDir(item)) {
                result[0] = -1;
                return true;
            }

            boolean isJunkName = isJunkDirName(item);
            if (isJunkName) {
                result[0] = -1;
                // A directory with a media-type name keeps only the installer bit. With no bits
                // left, its subtree is skipped entirely.
                item.flags &= 8;
                if (item.flags == 0) {
                    return true;
                }
            }

            // A junk-named directory is never marked by the entity check, even when it matches a
            // record.
            if (matchesEntity(item) && !isJunkName) {
                markJunkDir(item);
            }

            // A depth of 0 means the directory is not listed. An unreadable directory (list
            // returns null) is not marked as scanned, but it is still removed because isDone stays
            // true.
            if (item.scanDepth != 0) {
                String[] subs = file.list();
                if (subs != null) {
                    String parent = file.getPath() + '/';
                    int count = 0;
                    // scan children of given dir
                    for (String name : subs) {
                        String path = parent + name;
                        // Depth decreases by one per level, and -1 stays unlimited. For example, a
                        // registered item with 3 levels gives children 2, grandchildren 1, and the
                        // next level 0, which is not listed.
                        int subDepth = item.scanDepth > 0 ? item.scanDepth - 1 : -1;
                        ScanItem subitem = scanItemsByPath.get(path);
                        // The child is already registered and queued, so only its depth and flags
                        // are widened. A new child is queued but not registered.
                        if (subitem != null) {
                            subitem.mergeScan(subDepth, item.flags);
                        } else {
                            subitem = new ScanItem(path, subDepth, item.volumeIndex, item.flags);

                            pendingScans.add(subitem);
                        }
                        ++count;
                    }

                    // Example: a directory with 5 entries pushes 5 items and returns false. An
                    // empty one returns true and is removed at once.
                    isDone = (count == 0);
                    item.scanned = true;
                }
            }
        } else if (file.isFile()) {
            if (isIgnoredFile(item)) {
                result[0] = -1;
                return true;
            }
            result[0] = classifyFile(item, file);
            item.scanned = true;
        }
        return isDone;
    }

    private boolean isIgnoredDir(ScanItem item) {
        return item == null ? false : isIgnoredDirPath(item.path);
    }

    /**
     * An exact path match, not a prefix match. Children of an ignored directory are never reached
     * because the directory itself is never listed.
     */
    private boolean isIgnoredDirPath(String path) {
        return path == null ? false : ignoredDirs.contains(path);
    }

    private boolean isIgnoredFile(ScanItem item) {
        String path = item.path;
        return ignoredFiles.contains(path);
    }

    /**
     * Requires the residual bit 0x80 and a relative path longer than "/". Every matching directory
     * is stored in pathCache with the count of its packages that are installed. It returns true
     * only when none are installed.
     */
    private boolean matchesEntity(ScanItem item) {
        if ((item.flags & 0x80) == 0) {
            return false;
        }

        String relative = item.getVolumeRelativePath();
        if (relative == null || relative.length() <= 1) {
            return false;
        }

        ArrayList<BaseRecord> entities = entityIndex.getEntries(relative);
        if (entities == null || entities.isEmpty()) {
            return false;
        }

        int count = countDeletableApks(entities);
        pathCache.addPath(item.path, count);
        return count == 0;
    }

    /**
     * Only a non-hidden directory directly under a volume root qualifies, and its name is compared
     * in lower case, so "Music" and "MUSIC" both match.
     */
    private boolean isJunkDirName(ScanItem item) {
        int depth = item.getDepthBelowRoot();
        if (depth != 1) {
            return false;
        }

        String name = FileUtils.getLastSegment(item.path);
        if (TextUtils.isEmpty(name) || name.charAt(0) == '.') {
            return false;
        }

        return depth == 1 && junkDirNameSet.contains(name.toLowerCase());
    }

    /**
     * pathCache receives count 1 here, while matchesEntity has just stored the installed-package
     * count for the same path.
     */
    private void markJunkDir(ScanItem item) {
        if (isJunkDirectory(item)) {
            pathCache.addPath(item.path, 1);
        }
    }

    /**
     * Decides by the files directly inside the directory. Hidden entries and .log files count as
     * manual. A file whose extension has a size limit and reaches it counts as auto; any other
     * file counts as manual. Subdirectories are not counted. A hidden directory, or an empty or
     * unreadable one, is never junk.
     */
    private boolean isJunkDirectory(ScanItem item) {
        if (FileUtils.getBaseName(item.path).charAt(0) == '.') {
            return false;
        }

        int autoCount = 0;
        int manualCount = 0;
        long autoSize = 0;
        long manualSize = 0;
        int largeFileCount = 0;

        File directory = new File(item.getPath());
        String[] children = directory.list();
        if (children == null || children.length <= 0) {
            return false;
        }

        for (String name : children) {
            if (name.charAt(0) == '.') {
                manualCount++;
                // Gives up once hidden and log entries outnumber twice the auto count by more than
                // 100. With no auto files yet, the 101st such entry ends the check.
                if (manualCount - autoCount * 2 > 100) {
                    return false;
                }
                continue;
            }

            if (FileUtils.getExtension(name).equals(".log")) {
                manualCount++;
                if (manualCount - autoCount * 2 > 100) {
                    return false;
                }
                continue;
            }

            File f = new File(directory, name);
            // Each checked entry may produce a throttled progress callback.
            reportPath(f.getAbsolutePath(), true);
            if (!f.isFile()) {
                continue;
            }

            boolean isAutoSize = false;
            name = f.getName();
            long size = f.length();
            String ext = FileUtils.getExtension(name);
            if (!TextUtils.isEmpty(ext)) {
                ext = ext.substring(1);
                Integer limit = sizeLimitsByExt.get(ext.toLowerCase());
                // Limits are in KiB. An mp3 counts from 2000 * 1024 = 2,048,000 bytes. Extensions
                // with limit 0, such as txt, count at any size, including 0 bytes.
                if (limit != null && size >= limit.intValue() * 1024) {
                    isAutoSize = true;
                    if (limit.intValue() > 1024 * 1024) {
                        largeFileCount++;
                    }
                }
            }

            if (isAutoSize) {
                autoCount++;
                autoSize += size;
                // Stops early on more than 10 auto files or more than 10 MiB of auto data. For
                // example, four 3 MB mp3 files reach 12 MB on the fourth and return true.
                if (largeFileCount >= 3 || autoCount > 10 || autoSize > 10 * 1024 * 1024) {
                    return true;
                }
                continue;
            } else {
                manualCount++;
                manualSize += size;
                continue;
            }
        }

        // After the loop, more than half of the bytes or more than half of the entries must be
        // auto. For example, 3 MB of mp3 plus 1 MB of other files gives 0.75, which returns true.
        if (autoSize > 0 && (float) autoSize / (autoSize + manualSize) > .5) {
            return true;
        }
        if (autoCount > 0 && (float) autoCount / (autoCount + manualCount) > .5) {
            return true;
        }
        return false;
    }

    /**
     * Counts the records whose package apkManager reports as present. matchesEntity only marks a
     * directory when this count is 0.
     */
    private int countDeletableApks(final List<BaseRecord> entries) {
        int count = 0;
        for (BaseRecord rec : entries) {
            if (apkManager.hasPackage(rec.getPackageName())) {
                ++count;
            }
        }
        return count;
    }

    /**
     * The first matching rule wins, and each rule applies only when its bit is set on the item. A
     * 20 MB .log file is therefore recorded as a log file and not as a large one. Returns the type
     * code used, or 0 when nothing matched.
     */
    private int classifyFile(ScanItem item, File file) {
        int ret = 1;
        String path = file.getAbsolutePath();
        if ((item.flags & 1) != 0 && (path.endsWith(".tmp") || path.contains("/dalvik-cache/"))) {
            addJunkFile(file, 1, 0);
            ret = 1;
        } else if ((item.flags & 2) != 0 && (path.endsWith(".log") || path.endsWith(".LOG"))) {
            // 不关心.log文件是否大于限制，只统计在案
            addJunkFile(file, 2, 0);
            ret = 2;
        } else if ((item.flags & 0x20) != 0 && path.contains("/LOST.DIR/")
                && TextUtils.isDigitsOnly(file.getName())) {
            addJunkFile(file, 0x20, 0);
            ret = 0x20;
        } else if ((item.flags & 8) != 0 && checkApkFile(item, file) != 0) {
            ret = 8;
        } else if ((item.flags & 4) != 0 && file.length() >= 10L * 1024 * 1024) {
            addJunkFile(file, 4, 0);
            ret = 4;
        } else {
            ret = 0;
        }

        return ret;
    }

    /**
     * A file only guessed as ApkTypeExtra must be larger than 50 KiB and begin with the zip
     * local-header signature. Otherwise, or when it cannot be read, it is treated as not an
     * installer. ApkTypeNormal files are not opened here.
     */
    private ApkFileType detectApkType(ScanItem item, File file) {
        ApkFileType type = guessApkType(item);
        if (ApkFileType.ApkTypeExtra == type) {
            if (file.length() <= 50 * 1024) {
                type = ApkFileType.ApkTypeNone;
            } else {
                DataInputStream input = null;
                type = ApkFileType.ApkTypeNone;
                try {
                    input = new DataInputStream(new FileInputStream(file));
                    // zip文件头
                    if (input.readInt() == 0x504b0304) {
                        type = ApkFileType.ApkTypeExtra;
                    }
                } catch (IOException e) {
                } finally {
                    if (input != null) {
                        try {
                            input.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
        }

        return type;
    }

    /**
     * A ".apk" extension in any letter case is ApkTypeNormal. Otherwise the parent directory,
     * relative to the volume, is looked up in the rules: no rule gives None, a rule with value
     * true gives None, and a rule with value false gives Extra.
     */
    private ApkFileType guessApkType(ScanItem item) {
        if (FileUtils.getExtension(item.path).toLowerCase().equals(".apk")) {
            return ApkFileType.ApkTypeNormal;
        }

        String parent = item.getParentRelativePath();
        if (parent != null) {
            Boolean ret = apkTypeFlags.get(parent);
            if (ret == null) {
                return ApkFileType.ApkTypeNone;
            } else {
                return ret ? ApkFileType.ApkTypeNone : ApkFileType.ApkTypeExtra;
            }
        }

        return ApkFileType.ApkTypeNone;
    }

    /**
     * Returns the status stored for the installer, or 0 when the file is not one. A cached result
     * is reused while the file's size and modification time are unchanged. Otherwise the file is
     * parsed and its package is compared with the installed one.
     */
    private int checkApkFile(ScanItem item, File file) {
        int ret = 0;

        ApkFileType type = detectApkType(item, file);
        if (type == ApkFileType.ApkTypeNone) {
            return ret;
        }

        ApkItem cache = junkApks.get(item.path);
        // Cached statuses 129 and 32 are never reused, so such files are verified again on every
        // scan.
        if (cache != null && cache.getStatus() != 129 && cache.getStatus() != 32
                && file.lastModified() == cache.modified && file.length() == cache.size) {
            // The installed version may have changed since the cache was written, so a status that
            // BitFlagUtils.FlagChecker reports as flagged is recomputed against the installed
            // package.
            if (BitFlagUtils.FlagChecker.isFlagSet(cache.status)) {
                cache.status = getApkVerdict(cache.getLabel(), cache.getVersionCode());
                cache.extra = isDeletableVerdict(cache.status);
            }

            // Marks the cached entry as seen in this scan, so verifyJunks keeps it.
            cache.flag = true;
            // With a target package set, only a cached installer with that package and the same
            // version code as the installed copy is reported. It is still kept in junkApks either
            // way.
            if (listener != null && (targetPackage == null
                    || targetPackage.equals(cache.getLabel()) && targetVersion == cache.getVersionCode())) {
                listener.onJunkItem(cache);
            }

            return cache.status;
        }

        ApkEntity apk = null;
        String filename = file.getPath();
        // Files of 142 bytes or less are not parsed and get status 129.
        if (file.length() <= 142) {
            Logger2.debug(TAG, "Apk file too small: " + filename + " (" + file.length() + " bytes)");
            ret = 129;
        } else {
            // The path is recorded before parsing and removed afterwards. If the process dies
            // inside verifyApkFileSimple, the record remains for the checkApkFile call in the next
            // prepareScan.
            ApkManager.recordCrashedApk(context, filename);
            int verifyError = 255;
            try {
                apk = ApkManager.verifyApkFileSimple(context, filename);
                verifyError = 0;
            } catch (ApkManager.VerifyApkException e) {
                verifyError = e.errorCode;
            } catch (Throwable e) {
                // 其他异常按未知错误处理
            }
            ApkManager.removeCrashedApk(context, filename);
            if (apk == null) {
                // A .apk file that fails to parse gets 32 when the verify error code is 254, and
                // 129 for any other code or exception. A failed ApkTypeExtra file keeps 0 and is
                // not recorded.
                if (type == ApkFileType.ApkTypeNormal) {
                    if (verifyError == 254) {
                        Logger2.debug(TAG, "Unrecognized apk file: " + filename);
                        ret = 32;
                    } else {
                        Logger2.debug(TAG, "Invalid apk file: " + filename);
                        ret = 129;
                    }
                } else if (type == ApkFileType.ApkTypeExtra) {
                    Logger2.debug(TAG, "Extra apk file check failed: " + filename);
                }
            } else {
                ret = getApkVerdict(apk.getPackageName(), apk.getVersionCode());
            }
        }
        // addJunkApk returns without recording anything when apk is null.
        if (ret != 0) {
            addJunkApk(file, apk, ret, isDeletableVerdict(ret));
        }

        return ret;
    }

    /**
     * Compares against the installed copy of the same package. Example: installed version 5 with
     * installer version 7 gives 19, version 5 gives 18, and version 3 gives 20. A package that is
     * not installed gives 17 whatever the version.
     */
    private int getApkVerdict(final String label, final int code) {
        final ApkEntity num = apkManager.getApkEntity(label);
        if (num == null) {
            // 未安装的apk
            return 17;
        } else {
            int realVersion = num.getVersionCode();
            if (code == realVersion) {
                // 相同版本
                return 18;
            } else if (code > realVersion) {
                // 安装包版本高于已安装版本
                return 19;
            } else {
                // 安装包版本低于已安装版本
                return 20;
            }
        }
    }

    /**
     * Statuses 17, 19 and 32 are marked with 1 in extra; all others get 0.
     */
    private int isDeletableVerdict(int status) {
        if (status == 19 || status == 17 || status == 32) {
            return 1;
        }
        return 0;
    }

    /**
     * selectable false marks a plain file, which isStillPresent and the isdir column rely on. flag
     * true means it was seen in this scan.
     */
    private void addJunkFile(File file, int type, int extra) {
        JunkItem item = new JunkItem(type);
        item.path = file.getAbsolutePath();
        item.selectable = false;
        item.modified = file.lastModified();
        item.size = file.length();
        item.extra = extra;
        item.flag = true;
        // Replaces any cached entry for the same path, so a file found again carries fresh size
        // and time values.
        junkFiles.put(item.path, item);
        Logger2.info(TAG, item.toString());

        if (listener != null) {
            listener.onJunkItem(item);
        }
    }

    /**
     * With a target package set, installers of other packages or of other version codes are
     * dropped before they are stored or reported.
     */
    private void addJunkApk(File file, ApkEntity apk, int status, int extra) {
        if (apk == null)
            return;

        if (targetPackage != null
                && (!targetPackage.equals(apk.getPackageName()) || targetVersion != apk.getVersionCode())) {
            return;
        }

        ApkItem item = new ApkItem();
        item.path = file.getAbsolutePath();
        item.selectable = false;
        item.type = 8;
        item.size = file.length();
        item.modified = file.lastModified();
        item.extra = extra;
        item.status = status;
        // Requires the storage roots loaded in prepareScan.
        item.storageType = ScanItem.getStorageType(item.path);

        if (apk != null) {
            item.label = apk.getPackageName();
            item.name = apk.getLabel();
            item.versionCode = apk.getVersionCode();
            item.versionName = apk.getVersionName();
            item.icon = apk.getIcon();
        }

        item.flag = true;
        // Keyed by absolute path, so the entry replaces the one loaded from the cache for the same
        // file.
        junkApks.put(item.path, item);
        Logger2.info(TAG, item.toString());

        if (listener != null) {
            listener.onJunkItem(item);
        }
    }

    /**
     * Updates the entry for a path in place, or adds it. The extra argument is not stored.
     */
    private void addResidual(String path, String pkgname, String pkgtitle, long size, int extra) {
        ResidualEntry item = residualFiles.get(path);
        if (item == null) {
            item = new ResidualEntry();
            residualFiles.put(path, item);
        }

        item.path = path;
        item.packageName = pkgname;
        item.apkName = pkgtitle;
        item.size = size;

        Logger2.info(TAG, item.toString());
    }

    /**
     * Sets up the ignore sets and, when the installer bit is set, the rule directories from
     * CleanerDataManager. A rule whose getPath returns "/a:/b" adds both "/a" and "/b", each
     * mapped to whether that rule's version is 0.
     */
    private void loadCaches() {
        this.setIgnoredDirs(getDefaultScanPaths());
        this.setIgnoredFiles(getExtraPaths());

        if ((scanFlags & 8) != 0) {
            apkTypeFlags = new TreeMap<String, Boolean>(new StringComparator());
            ArrayList<ProviderInfo> infolist = CleanerDataManager.getInstance(context).loadRules();
            if (infolist != null) {
                for (ProviderInfo info : infolist) {
                    for (String item : info.getPath().split(":")) {
                        apkTypeFlags.put(item, (info.getVersion() == 0));
                    }
                }
            }
        }
    }

    /**
     * Loads the rule records when bit 8 or bit 0x80 is set. Otherwise entityIndex stays null or
     * keeps an older value.
     */
    private void loadEntityIndex() {
        if ((scanFlags & 0x88) != 0) {
            ArrayList<BaseRecord> entities = CleanerDataManager.getInstance(context).loadEntries();
            entityIndex = new EntityIndex(entities);
        }
    }

    // 清理空（扫描缓存）
    private void initCaches() {
        // Always creates new empty result maps. Earlier results are only read back when loadCache
        // is on and the matching option bits are set.
        junkFiles = new HashMap<String, JunkItem>();
        // Cached junk files are read only when some bit above 0xff is set, matching the check in
        // verifyJunkFiles and saveCaches.
        if (loadCache && (scanFlags & ~0xff) != 0) {
            ArrayList<JunkItem> list = queryJunkFiles();
            if (list != null) {
                for (JunkItem item : list) {
                    junkFiles.put(item.path, item);
                }
            }
        }

        junkApks = new HashMap<String, ApkItem>();
        if (loadCache && (scanFlags & 8) != 0) {
            ArrayList<ApkItem> list = queryJunkApks();
            if (list != null) {
                for (ApkItem item : list) {
                    junkApks.put(item.path, item);
                }
            }
        }

        // residualPackages always starts empty. residualFiles may be filled from the cache and is
        // rebuilt by matchResiduals.
        residualPackages = new HashMap<String, ResidualItem>();
        residualFiles = new TreeMap<String, ResidualEntry>(new StringComparator());
        if (loadCache && (scanFlags & 0x80) != 0) {
            queryResiduals();
        }
    }

    /**
     * Returns null when the query yields no cursor. A failure while reading rows returns the rows
     * read so far. All items start with flag false until the scan or verifyJunkFiles confirms
     * them.
     */
    private ArrayList<JunkItem> queryJunkFiles() {
        Uri uri = Uri.parse("content://com.alibaba.mobile.security.provider/junk/file");
        Cursor cursor = resolver.query(uri, null, null, null, null);
        if (cursor != null) {
            ArrayList<JunkItem> list = new ArrayList<JunkItem>(cursor.getCount());
            try {
                int pathIndex = cursor.getColumnIndex("path"); // 文件路径
                int isdirIndex = cursor.getColumnIndex("isdir"); // 是否目录
                int typeIndex = cursor.getColumnIndex("type"); // 文件类型
                int sizeIndex = cursor.getColumnIndex("size"); // 文件大小
                int timeIndex = cursor.getColumnIndex("time"); // 文件日期
                int adviceIndex = cursor.getColumnIndex("advice"); // 文件添加Hint

                while (cursor.moveToNext()) {
                    int type = cursor.getInt(typeIndex);
                    JunkItem item = new JunkItem(type);
                    item.path = cursor.getString(pathIndex);
                    // The stored isdir column is kept in selectable, matching what saveCaches
                    // writes.
                    item.selectable = cursor.getInt(isdirIndex) != 0;
                    item.size = cursor.getLong(sizeIndex);
                    item.modified = cursor.getLong(timeIndex);
                    item.extra = cursor.getInt(adviceIndex);
                    list.add(item);
                }
            } catch (Throwable e) {
                Logger2.error(TAG, "loadJunkFileList error: " + e);
            } finally {
                cursor.close();
            }
            return list;
        }
        return null;
    }

    /**
     * Loads the cached installers with status and version data. Any read failure returns the
     * partial list, and the cursor is closed in every case.
     */
    private ArrayList<ApkItem> queryJunkApks() {
        Uri uri = Uri.parse("content://com.alibaba.mobile.security.provider/junk/apk");
        Cursor cursor = resolver.query(uri, null, null, null, null);

        if (cursor == null) {
            return null;
        }

        ArrayList<ApkItem> list = new ArrayList<ApkItem>(cursor.getCount());
        try {
            int pathIndex = cursor.getColumnIndex("path"); // 文件路径
            int typeIndex = cursor.getColumnIndex("type"); // 文件类型
            int sizeIndex = cursor.getColumnIndex("size"); // 文件大小
            int timeIndex = cursor.getColumnIndex("time"); // 文件日期
            int pkgnameIndex = cursor.getColumnIndex("pkgname"); // 应用包名
            int apknameIndex = cursor.getColumnIndex("apkname"); // 应用名字
            int apktypeIndex = cursor.getColumnIndex("apktype"); // 安装类型
            int vercodeIndex = cursor.getColumnIndex("vercode"); // 应用版本
            int vernameIndex = cursor.getColumnIndex("vername"); // 应用版本
            int adviceIndex = cursor.getColumnIndex("advice"); // 文件添加Hint

            while (cursor.moveToNext()) {
                ApkItem item = new ApkItem();
                item.path = cursor.getString(pathIndex);
                item.type = cursor.getInt(typeIndex);
                item.size = cursor.getLong(sizeIndex);
                item.modified = cursor.getLong(timeIndex);
                item.label = cursor.getString(pkgnameIndex);
                item.name = cursor.getString(apknameIndex);
                item.status = cursor.getInt(apktypeIndex);
                item.versionCode = cursor.getInt(vercodeIndex);
                item.versionName = cursor.getString(vernameIndex);
                item.extra = cursor.getInt(adviceIndex);
                list.add(item);
            }

            return list;
        } catch (Throwable e) {
            Logger2.error(TAG, "loadJunkApkList error: " + e);
            return list;
        } finally {
            cursor.close();
        }
    }

    /**
     * Replaces residualFiles with the cached rows, keyed by path, and returns their count. It
     * returns 0 without clearing when no cursor is returned.
     */
    private int queryResiduals() {
        Uri uri = Uri.parse("content://com.alibaba.mobile.security.provider/junk/residual");
        Cursor cursor = resolver.query(uri, null, null, null, null);
        if (cursor == null) {
            return 0;
        }

        residualFiles.clear();

        try {
            int pkgnameIndex = cursor.getColumnIndex("pkgname"); // 应用包名
            int apknameIndex = cursor.getColumnIndex("apkname"); // 应用名字
            int pathIndex = cursor.getColumnIndex("path"); // 文件路径
            int sizeIndex = cursor.getColumnIndex("size"); // 文件大小

            while (cursor.moveToNext()) {
                String data = cursor.getString(pkgnameIndex);
                ResidualEntry item = new ResidualEntry();
                item.packageName = cursor.getString(pkgnameIndex);
                item.apkName = cursor.getString(apknameIndex);
                item.path = cursor.getString(pathIndex);
                item.size = cursor.getLong(sizeIndex);
                residualFiles.put(item.path, item);
            }
        } catch (Throwable e) {
            Logger2.error(TAG, "loadJunkResidualList error: " + e);
        } finally {
            cursor.close();
        }
        return residualFiles.size();
    }

    /**
     * Runs after the walk. Cached items that this scan did not find again are either confirmed on
     * disk or dropped, and then the residual packages are built.
     */
    private void verifyJunks() {
        verifyJunkFiles();
        if ((scanFlags & 8) != 0) {
            Iterator<Map.Entry<String, ApkItem>> apkIter = junkApks.entrySet().iterator();
            while (apkIter.hasNext()) {
                ApkItem apkItem = apkIter.next().getValue();
                // An installer not seen in this scan is kept only while its file still exists, and
                // it is not reported again.
                if (!apkItem.flag && !new File(apkItem.path).isFile()) {
                    apkIter.remove();
                }
            }
        }
        verifyResiduals();
    }

    /**
     * Items found during this scan already have flag set and were reported. Only leftovers from
     * the cache are checked on disk.
     */
    private void verifyJunkFiles() {
        if ((scanFlags & ~0xff) == 0)
            return;

        Iterator<Map.Entry<String, JunkItem>> iter = junkFiles.entrySet().iterator();
        while (iter.hasNext()) {
            JunkItem item = iter.next().getValue();
            if (item.flag) {
                continue;
            }

            reportItem(new ScanItem(item.getPath()));
            if (isStillPresent(item)) {
                item.flag = true;
                if (listener != null) {
                    listener.onJunkItem(item);
                }
            } else {
                iter.remove();
            }
        }
    }

    /**
     * Requires the residual bit. matchResiduals fills residualPackages first. Then the extra paths
     * for those packages are added, and every package is reported, with or without extra paths.
     */
    private void verifyResiduals() {
        if ((scanFlags & 0x80) == 0)
            return;

        matchResiduals();
        Set<String> set = residualPackages.keySet();
        String[] labels = set.toArray(new String[set.size()]);
        HashMap<String, ArrayList<CleanerFileEntry>> extraMap = new HashMap<String, ArrayList<CleanerFileEntry>>();
        // Fills extraMap with entries keyed by package name for all residual packages in one call.
        CleanerDataManager.getInstance(context).resolvePaths(
                new ArrayList<String>(Arrays.asList(labels)), extraMap, null, 1, null);
        for (Map.Entry<String, ResidualItem> e : residualPackages.entrySet()) {
            ResidualItem residual = e.getValue();
            ArrayList<CleanerFileEntry> extraFiles = extraMap.get(residual.getLabel());
            if (extraFiles != null) {
                for (String path : residual.getPaths()) {
                    reportItem(new ScanItem(path));
                    // Each residual path is split into root and relative part. Extra entries
                    // without a relative path are added as they are. Others are added under the
                    // same root when isChildPath accepts them against the relative part.
                    String[] splits = ScanItem.splitStoragePath(path);
                    if (splits.length == 2) {
                        String root = splits[1];
                        for (CleanerFileEntry entry : extraFiles) {
                            String entryPath = entry.getRelativePath();
                            if (entryPath == null || entryPath.length() == 0) {
                                residual.addExtraPath(entry.getPath());
                            } else if (FileUtils.isChildPath(root, entryPath)) {
                                residual.addExtraPath(splits[0] + entryPath);
                            }
                        }
                    }
                }
                // Size is recomputed only for packages that had extra entries. The others keep the
                // size summed in matchResiduals.
                residual.computeSize();
            }
            if (listener != null) {
                listener.onJunkItem(residual);
            }
        }
    }

    /**
     * Lists the subdirectories under a candidate directory at a given depth and stores them in the
     * shared map, keyed by the MD5 of each path relative to the volume root. pickBestEntity uses
     * it to score records.
     */
    class PathCollector {
        private final HashMap<String, String> matchedPaths;

        PathCollector(HashMap<String, String> matchedPaths) {
            this.matchedPaths = matchedPaths;
        }

        /**
         * Every call reports the starting directory as progress, even when nothing below it is
         * collected.
         */
        void collect(String root, String path, int scanDepth) {
            if (path == null)
                return;

            String fullpath = root + path;
            reportItem(new ScanItem(fullpath));
            File start = new File(fullpath);
            if (scanDepth < 0) {
                String[] subfiles = start.list();
                if (subfiles != null) {
                    for (String sub : subfiles) {
                        File f = new File(start, sub);
                        if (f.isDirectory()) {
                            String[] tmps = f.list();
                            if (tmps != null) {
                                for (String tmp : tmps) {
                                    tmp = path + "/*/" + new File(tmp).getName();
                                    String hash = Md5Utils.md5(tmp);
                                    matchedPaths.put(hash, tmp);
                                }
                            }
                        }
                    }
                }
            } else if (scanDepth == 0) {
                // Depth 0 records the candidate path itself.
                String hash = Md5Utils.md5(path);
                matchedPaths.put(hash, path);
            } else {
                // A positive depth runs a breadth-first walk. levelSize counts the directories
                // left in the current level, and scanLevel grows by one each time a level is used
                // up. Directories found while listing level N are recorded when N equals the
                // depth, or queued when N is less. Example: depth 2 queues the children of start
                // and records its grandchildren.
                LinkedList<File> queue = new LinkedList<File>();
                queue.add(start);

                int scanLevel = 0;
                int levelSize = 0;
                while (!queue.isEmpty()) {
                    if (levelSize == 0) {
                        levelSize = queue.size();
                        ++scanLevel;
                    }

                    File parent = queue.removeFirst();
                    --levelSize;
                    if (!parent.isDirectory()) {
                        continue;
                    }
                    String subs[] = parent.list();
                    if (subs == null) {
                        continue;
                    }

                    for (String name : subs) {
                        File sub = new File(parent, name);
                        if (sub.isDirectory()) {
                            if (scanLevel == scanDepth) {
                                String subpath = sub.getAbsolutePath().substring(root.length());
                                String hash = Md5Utils.md5(subpath);
                                matchedPaths.put(hash, subpath);
                            } else if (scanLevel < scanDepth) {
                                queue.add(sub);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Brings residual entries from the cache into pathCache when they are not ignored and some
     * record path starts with their relative path. Then it rebuilds residualFiles from every path
     * in pathCache, assigning each path to one record and grouping the results per package in
     * residualPackages.
     */
    private void matchResiduals() {
        for (Map.Entry<String, ResidualEntry> e : residualFiles.entrySet()) {
            ResidualEntry entry = e.getValue();
            // Paths already in pathCache come from this scan's walk and are not overwritten with a
            // cached entry.
            if (isIgnoredDirPath(entry.path) || pathCache.containsPath(entry.path)) {
                continue;
            }
            String[] entrySplits = ScanItem.splitStoragePath(entry.path);
            if (!entityIndex.hasPathPrefix(entrySplits[entrySplits.length - 1])) {
                pathCache.removePath(entry.path);
            } else {
                pathCache.addPath(entry.path, 0);
            }
        }
        // Cleared because the loop below adds back only the paths that still resolve to a record.
        residualFiles.clear();

        for (String fullpath : pathCache.listPaths()) {
            reportPath(fullpath, true);
            String splits[] = ScanItem.splitStoragePath(fullpath);
            String root = splits[0];
            String path = splits[1];
            ArrayList<BaseRecord> records = entityIndex.getEntries(path);
            if (records == null || records.size() <= 0) {
                continue;
            }

            BaseRecord r = null;
            // With a target package, only that package's record is accepted, and paths owned only
            // by other packages are skipped.
            if (targetPackage != null && targetPackage.length() > 0) {
                for (BaseRecord record : records) {
                    if (targetPackage.equals(record.getPackageName())) {
                        r = record;
                        break;
                    }
                }
            } else {
                r = pickBestEntity(root, path, records);
            }
            if (r != null) {
                // The first path of a package creates its ResidualItem. Later paths add to its
                // size and path list.
                ResidualItem item = residualPackages.get(r.getPackageName());
                if (item == null) {
                    item = new ResidualItem();
                    item.label = r.getPackageName();
                    item.name = r.getName();
                    item.storageType = ScanItem.getStorageType(fullpath);
                    residualPackages.put(r.getPackageName(), item);
                }
                long size = FileUtils.getFileSize(fullpath);
                item.size += size;
                item.addPath(fullpath);
                addResidual(fullpath, r.getPackageName(), r.getName(), size, 0);
            }
        }
    }

    /**
     * Picks the record that owns the directory. A single record, or records that all share one
     * name, give the first record. Otherwise each candidate scores one point per clean entry that
     * matches a collected path, and the first candidate with the highest score wins. When every
     * score is 0, index 0 is chosen.
     */
    private BaseRecord pickBestEntity(String root, String path, ArrayList<BaseRecord> records) {
        BaseRecord bestEntity = null;
        @SuppressWarnings("unchecked")
        ArrayList<BaseRecord> tmplist = (ArrayList<BaseRecord>) records.clone();
        if (tmplist.size() == 1) {
            bestEntity = tmplist.get(0);
        } else {

            HashSet<String> titleSet = new HashSet<String>(tmplist.size());
            for (BaseRecord record : tmplist)
                titleSet.add(record.getName());
            if (titleSet.size() == 1) {
                bestEntity = tmplist.get(0);
            } else {
                ArrayList<String> pkgnames = new ArrayList<String>(tmplist.size());
                for (BaseRecord record : tmplist)
                    pkgnames.add(record.getPackageName());

                HashMap<String, ArrayList<CleanerFileEntry>> map = new HashMap<String, ArrayList<CleanerFileEntry>>();
                // Loads the clean entries for all candidate packages in one call, keyed by package
                // name.
                CleanerDataManager.getInstance(context).loadCleanItems(pkgnames, map, null, 0);
                int[] cachePriority = new int[tmplist.size()];
                SparseBooleanArray map2 = new SparseBooleanArray();
                HashMap<String, String> scanPaths = new HashMap<String, String>();
                for (int i = 0; i < tmplist.size(); i++) {
                    cachePriority[i] = 0;
                    map2.clear();
                    scanPaths.clear();
                    ArrayList<CleanerFileEntry> cachePaths = map.get(tmplist.get(i).getPackageName());
                    if (cachePaths != null) {
                        for (CleanerFileEntry entry : cachePaths) {
                            String relative = entry.getPath();
                            int depth = entry.getDeep();
                            // map2 makes sure each depth is collected only once per candidate.
                            // scanPaths gathers the paths from all depths collected for the
                            // current candidate.
                            Boolean scaned = map2.get(depth);
                            if (scaned == null || scaned == false) {
                                new PathCollector(scanPaths).collect(root, path, depth);
                                map2.put(depth, true);
                            }

                            // Entry paths are looked up against the keys of scanPaths, which are
                            // the MD5 of each collected path.
                            if (scanPaths.get(relative) != null) {
                                cachePriority[i]++;
                            }
                        }
                    }
                }
                int index = 0;
                int maxVal = 0;
                // A strict greater-than keeps the earliest candidate on a tie. Example: scores {0,
                // 2, 2} choose index 1.
                for (int i = 0; i < cachePriority.length; i++) {
                    if (cachePriority[i] > maxVal) {
                        index = i;
                        maxVal = cachePriority[i];
                    }
                }
                bestEntity = tmplist.get(index);
            }
        }
        return bestEntity;
    }

    /**
     * The path must still exist with the same file-or-directory kind that was recorded in
     * selectable. Size and modification time are refreshed so that saveCaches stores current
     * values.
     */
    private boolean isStillPresent(JunkItem item) {
        File f = new File(item.path);
        if (f.exists() && item.selectable == f.isDirectory()) {
            item.size = f.length();
            item.modified = f.lastModified();
            return true;
        }
        return false;
    }

    /**
     * Each cache table is emptied and then filled with the current results, so entries removed by
     * verifyJunks vanish from storage. Nothing is inserted when a result map is empty. The tables
     * are cleared either way.
     */
    private void saveCaches() {

        if (!saveCache) {
            return;
        }

        if ((scanFlags & ~0xff) != 0) { // save junk files
            resolver.delete(Uri.parse("content://com.alibaba.mobile.security.provider/junk/file"), null, null);
            ContentValues values[] = new ContentValues[junkFiles.size()];
            int i = 0;
            for (JunkItem item : junkFiles.values()) {
                ContentValues value = new ContentValues();
                value.put("path", item.path);
                value.put("isdir", item.selectable);
                value.put("type", item.type);
                value.put("size", item.size);
                value.put("time", item.modified);
                value.put("advice", item.extra);
                values[i++] = value;
            }
            if (i > 0) {
                resolver.bulkInsert(Uri.parse("content://com.alibaba.mobile.security.provider/junk/file"), values);
            }
        }

        if ((scanFlags & 8) != 0) { // save junk apks
            resolver.delete(Uri.parse("content://com.alibaba.mobile.security.provider/junk/apk"), null, null);
            ContentValues values[] = new ContentValues[junkApks.size()];
            int i = 0;
            for (ApkItem item : junkApks.values()) {
                ContentValues value = new ContentValues();
                value.put("path", item.path);
                value.put("type", item.type);
                value.put("size", item.size);
                value.put("time", item.modified);
                value.put("pkgname", item.label);
                value.put("apkname", item.name);
                value.put("apktype", item.status);
                value.put("vercode", item.versionCode);
                value.put("vername", item.versionName);
                value.put("advice", item.extra);
                values[i++] = value;
            }
            if (i > 0) {
                resolver.bulkInsert(Uri.parse("content://com.alibaba.mobile.security.provider/junk/apk"), values);
            }
        }

        // residualFiles must still hold its contents here, which is why releaseState runs only
        // after saveCaches.
        if ((scanFlags & 0x80) != 0) { // save residual files
            resolver.delete(Uri.parse("content://com.alibaba.mobile.security.provider/junk/residual"), null, null);
            ContentValues values[] = new ContentValues[residualFiles.size()];
            int i = 0;
            for (ResidualEntry item : residualFiles.values()) {
                ContentValues value = new ContentValues();
                value.put("pkgname", item.packageName);
                value.put("apkname", item.apkName);
                value.put("path", item.path);
                value.put("size", item.size);
                values[i++] = value;
            }
            if (i > 0) {
                resolver.bulkInsert(Uri.parse("content://com.alibaba.mobile.security.provider/junk/residual"),
                        values);
            }
        }
    }

    /**
     * Relative paths joined to every storage root. loadCaches installs them as ignored
     * directories.
     */
    static String[] defaultPaths = new String[] { "/DCIM", "/Android/data", "/wa" };

    /**
     * Folder names checked in lower case by isJunkDirName for directories directly under a volume
     * root.
     */
    static String[] junkDirNames = new String[] { "photo", "photos", "picture", "pictures", "图片", "相册", "照片",
            "music", "mp3", "audio", "音乐", "歌曲", "playlist", "playlists", "ringtone", "ringtones",
            "podcasts", "lyric", "lyrics", "歌词", "video", "videos", "movie", "movies", "视频", "电影",
            "mp4", "doc", "docs", "book", "books", "ebook", "电子书", "文档", "文件", "download",
            "下载", "backup", "backups" };
    static HashSet<String> junkDirNameSet = new HashSet<String>();
    static {
        Collections.addAll(junkDirNameSet, junkDirNames);
    }

    // 限定大小
    static TreeMap<String, Integer> sizeLimitsByExt = new TreeMap<String, Integer>();
    static {
        // Thresholds in KiB per lower-case extension, used by isJunkDirectory. A value of 0 counts
        // every file with that extension.
        sizeLimitsByExt.put("mp3", 2000);
        sizeLimitsByExt.put("aac", 2000);
        sizeLimitsByExt.put("m4a", 2000);
        sizeLimitsByExt.put("amr", 100);
        sizeLimitsByExt.put("awb", 100);
        sizeLimitsByExt.put("flac", 10000);
        sizeLimitsByExt.put("ogg", 10000);
        sizeLimitsByExt.put("ape", 10000);
        sizeLimitsByExt.put("lpac", 10000);
        sizeLimitsByExt.put("cda", 10000);
        sizeLimitsByExt.put("cue", 10000);
        sizeLimitsByExt.put("ac3", 10000);
        sizeLimitsByExt.put("lrc", 0);
        sizeLimitsByExt.put("mp4", 5000);
        sizeLimitsByExt.put("avi", 10000);
        sizeLimitsByExt.put("mpeg", 10000);
        sizeLimitsByExt.put("rmvb", 10000);
        sizeLimitsByExt.put("rm", 10000);
        sizeLimitsByExt.put("flv", 5000);
        sizeLimitsByExt.put("m3u8", 0);
        sizeLimitsByExt.put("3gp", 10000);
        sizeLimitsByExt.put("mpg", 10000);
        sizeLimitsByExt.put("wmv", 10000);
        sizeLimitsByExt.put("swf", 1000);
        sizeLimitsByExt.put("f4v", 10000);
        sizeLimitsByExt.put("mkv", 10000);
        sizeLimitsByExt.put("mov", 10000);
        sizeLimitsByExt.put("jpeg", 0);
        sizeLimitsByExt.put("pdf", 0);
        sizeLimitsByExt.put("psd", 0);
        sizeLimitsByExt.put("doc", 0);
        sizeLimitsByExt.put("docx", 0);
        sizeLimitsByExt.put("xls", 0);
        sizeLimitsByExt.put("xlsx", 0);
        sizeLimitsByExt.put("ppt", 0);
        sizeLimitsByExt.put("pptx", 0);
        sizeLimitsByExt.put("txt", 0);
        sizeLimitsByExt.put("torrent", 0);
    }

    ApkManager apkManager;
    /**
     * Set by setTargetPackage. When non-null, only installers and residual records of this package
     * are recorded, as checked in addJunkApk, checkApkFile and matchResiduals.
     */
    String targetPackage = null;
    /**
     * Version code of the installed target package, or 0 when it is not installed. Filled in by
     * loadApkList.
     */
    int targetVersion = 0;
    /**
     * Items passed to scanPaths plus the rule directories, keyed by path. Children created during
     * the walk are not added.
     */
    private TreeMap<String, ScanItem> scanItemsByPath;
    /**
     * Work stack. Items are taken from and pushed onto the end.
     */
    ArrayList<ScanItem> pendingScans;
    private TreeSet<String> ignoredDirs;
    private TreeSet<String> ignoredFiles;
    private EntityIndex entityIndex;
    /**
     * Rule directory (volume-relative) mapped to true when that rule's version is 0. guessApkType
     * treats true as not an installer folder. It is only built when the installer bit is set.
     */
    private TreeMap<String, Boolean> apkTypeFlags;

    /**
     * Directories matched to records during the walk, plus the cached residual paths that are
     * still valid. matchResiduals lists them to build residual packages.
     */
    PathTree pathCache;

    /**
     * 
     * 结果项目
     * 
     */
    HashMap<String, JunkItem> junkFiles;
    /**
     * Installers keyed by absolute path, loaded from the cache and updated during the scan.
     */
    HashMap<String, ApkItem> junkApks;
    /**
     * Residual results keyed by package name. They are rebuilt on every scan and reported from
     * verifyResiduals.
     */
    HashMap<String, ResidualItem> residualPackages;

    /**
     * One residual path as it is stored in the cache table, linked to the package that owns it.
     */
    private static class ResidualEntry {
        String packageName;
        String apkName;
        String path;
        long size;

        @Override
        public String toString() {
            return "[Residual][" + apkName + "(" + packageName + ")][" + size + " bytes] " + path;
        }
    }

    /**
     * Residual paths keyed by path. They are loaded from the cache, rebuilt by matchResiduals,
     * saved by saveCaches, and set to null by releaseState.
     */
    TreeMap<String, ResidualEntry> residualFiles;

    /**
     * 
     * 数据库连接
     */
    ContentResolver resolver;

    boolean scanDone = false;
    /**
     * Option bits used by every check in this class. See setScanFlags for the meaning of the
     * default.
     */
    int scanFlags = -120;
    boolean loadCache = true;
    boolean saveCache = true;
    /**
     * Set by cancel and read between stack items in scanPaths.
     */
    boolean cancelled = false;
}
