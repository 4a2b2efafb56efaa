/*
 * Keeps one shared, sorted list of installed apps that have launcher activities and pushes it to
 * registered PackageChangeListener objects. Each app is wrapped in a PackageInfo2 that carries its
 * label, lock state and counters. Integer message codes handled in handleMessage drive the work:
 * full loads through retrievePackages, single-package insert, remove and update, and re-sorts that
 * copy the list through a TreeSet ordered by PackageComparator. The first addPackageListener call
 * creates the helper HandlerThread and registers the package and locale receivers, and
 * sendToHelper queues nothing before that. Callbacks run inline or are posted to the Handler given
 * at registration. Labels are cached by package-name hash and icons in an LRU cache sized from
 * available memory.
 */
package com.alibaba.mobile.applock.packages;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.support.v4.util.LruCache;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.util.SparseArray;

import com.alibaba.mobile.applock.R;
import com.ali.babasecurity.appmonitor.AppMonitor;
import com.ali.babasecurity.appmonitor.c.LockManager;
import com.alibaba.mobile.applock.log.LogUtil;
import com.alibaba.mobile.applock.provider.schema.LockedAppTable;
import com.alibaba.mobile.applock.util.DeviceUtils;
import com.alibaba.mobile.applock.util.PinyinUtils;
import com.alibaba.mobile.applock.util.PrefsUtils;
import com.alibaba.mobile.applock.util.ReportHelper;
import com.alibaba.mobile.security.common.AppContext;
import com.alibaba.mobile.security.common.statistics.Statistics;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PackageContainer implements Handler.Callback {

    /**
     * Shared cached pool. retrievePackages runs its three PackageLoader workers here and skips
     * them entirely if the pool has been shut down, which leaves the merged result empty.
     */
    public final static ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    /**
     * Columns read per package from LockedAppTable in buildPackageInfo: protect_times becomes
     * status and intruder_times becomes count.
     */
    private static final String[] PROJECTION = {"protect_times", "intruder_times"};

    /**
     * Built PackageInfo2 entries keyed by the package name's hashCode. Reads and writes
     * synchronize on this array itself, not on the container.
     */
    private final SparseArray<PackageInfo2> packageCache = new SparseArray<PackageInfo2>();
    private BroadcastReceiver packageReceiver;
    private BroadcastReceiver localeReceiver;

    /**
     * Static value taken from DeviceUtils.getChannel when the class initializes. It is passed to
     * PackageFilter.isExcluded and PackageExtras.getScore.
     */
    private static String ownPackageName = DeviceUtils.getChannel(AppContext.getContext());

    /**
     * Created lazily by initIconCache and touched from synchronized methods, so it shares the
     * container's monitor with the listener state.
     */
    private LruCache<String, Drawable> iconCache;      // LRU

    /** 包变动监听器 */
    private ArrayList<PackageChangeListener> listeners;

    /**
     * Callback handlers keyed by listener hashCode and held weakly. A handler that has been
     * collected makes its listener fall back to inline calls.
     */
    private SparseArray<WeakReference<Handler>> listenerHandlers;

    /**
     * Assigned in getHelperHandler. While it is null, sendToHelper returns false and drops the
     * message.
     */
    private Handler helperHandler;

    /**
     * When true, the first listener registration also queues code 16 so filter rules are reloaded
     * and the list re-sorted.
     */
    private volatile boolean shouldRecommend = false;


    /**
     * Working list that handleMessage edits in place without taking a lock. Listeners receive
     * either copies of it or the list itself, as explained at notifyListeners.
     */
    private ArrayList<PackageInfo2> packages = new ArrayList<PackageInfo2>();

    /**
     * Exclusion rules and per-package extras. Every PackageComparator and loader thread reads this
     * one instance, and code 16 reloads it.
     */
    private PackageFilter filter = new PackageFilter();


    private PackageContainer(){
        // Recommendation handling is on while ReportHelper is not ready.
        shouldRecommend = !ReportHelper.isReady();
    }

    /**
     * Interface fields are implicitly static final, so INSTANCE is built on the first getInstance
     * call under the JVM's class-initialization lock.
     */
    private interface SingletonHolder{
        PackageContainer INSTANCE = new PackageContainer();
    }

    public static PackageContainer getInstance(){
        return SingletonHolder.INSTANCE;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returns true for codes 10 to 17 and false for any other code, so another callback can
        // still take those messages.
        LogUtil.debug("PackageContainer", "handleMessage:" + msg);
        boolean handled = false;
        // Local alias of the shared list. Every case below edits this same object, so the changes
        // are visible through the field.
        final ArrayList<PackageInfo2> list = packages;
        switch(msg.what){
            case 10: {

                // Code 10: full reload from PackageManager, then the whole list goes to every
                // listener.
                retrievePackages(list);
                notifyListeners(list);
                handled = true;
            }
            break;

            // 通知指定listener
            case 11: {
                // Code 11 loads the list first if it is still empty, so a newly added listener
                // gets real data and not an empty first answer.
                if (list.size() == 0) {
                    retrievePackages(list);
                }
                PackageChangeListener listener = null;
                Object target;
                // addPackageListener passes the listener weakly. If it has been collected, or obj
                // is something else, every listener is notified instead.
                if (msg.obj instanceof WeakReference &&
                        (target = ((WeakReference<?>) msg.obj).get()) instanceof PackageChangeListener) {
                    listener = (PackageChangeListener) target;
                }
                if (listener == null) {
                    notifyListeners(list);
                } else {
                    notifyListener(list, listener);
                }
                handled = true;
            }
            break;

            // 根据包名添加
            case 12: {
                // Code 12 adds the package named by obj. An empty list triggers a full load and a
                // full notification instead. If insertPackage returns -1 (not installed or
                // excluded), all listeners also receive the whole list.
                if (list.size() == 0) {
                    retrievePackages(list);
                } else if (msg.obj instanceof String) {
                    int index = insertPackage((String) msg.obj, list);
                    if (index != -1) {
                        // The index is the entry's position after the list was re-sorted; type 2
                        // leads to onPackageInserted.
                        notifySingleChange(list.get(index), index, 2);
                        handled = true;
                        break;
                    }
                }
                notifyListeners(list);
                handled = true;
            }
            break;

            // 根据包名删除
            case 13: {
                // Code 13 removes by name. list.remove returns the removed entry, which is sent
                // with its old index. An unknown name falls through to a full notification without
                // reloading.
                if (list.size() == 0) {
                    retrievePackages(list);
                } else if (msg.obj instanceof String) {
                    int index = indexOfPackage(list, (String) msg.obj);
                    if (index != -1) {
                        notifySingleChange(list.remove(index), index, 1);
                        handled = true;
                        break;
                    }
                }
                notifyListeners(list);
                handled = true;
            }
            break;

            // 根据包名刷新(替换)
            case 14: {
                // Code 14 replaces an entry in place. If the package is no longer installed or was
                // not in the list, updatePackage returns -1, and the whole list is rebuilt before
                // notifying.
                if (list.size() == 0) {
                    retrievePackages(list);
                } else if (msg.obj instanceof String) {
                    int index = updatePackage((String) msg.obj, list);
                    if (index != -1) {
                        // The entry keeps its old position because the list is not re-sorted here.
                        // A changed label or counter does not move it until code 16 or 17 runs.
                        notifySingleChange(list.get(index), index, 0);
                        handled = true;
                        break;
                    } else {
                        retrievePackages(list);
                    }
                }
                notifyListeners(list);
                handled = true;
            }
            break;

            // 根据包名刷新
            case 15: {
                // Code 15 is queued by refreshPackage and is handled the same way as code 14.
                if (list.size() == 0) {
                    retrievePackages(list);
                } else if (msg.obj instanceof String) {
                    int index = updatePackage((String) msg.obj, list);
                    if (index != -1) {
                        notifySingleChange(list.get(index), index, 0);
                        handled = true;
                        break;
                    } else {
                        retrievePackages(list);
                    }
                }
                notifyListeners(list);
                handled = true;
            }
            break;

            // 重新加载过滤规则并排序
            case 16: {
                // Code 16 reloads filter rules before sorting, because PackageComparator reads
                // filter extras and scores. No listener is notified.
                filter.load();
                Set<PackageInfo2> set = new TreeSet<PackageInfo2>(new PackageComparator(filter));
                set.addAll(list);
                list.clear();
                list.addAll(set);
                handled = true;
            }
            break;

            // 重新排序并通知
            case 17:
                // Code 17 is queued by reloadPackages. It re-sorts with current values and
                // notifies all listeners.
                sortList(list);
                notifyListeners(list);
                handled = true;
                break;
        }
        return handled;
    }

    private void sortList(ArrayList<PackageInfo2> list) {
        // Sorts by passing the entries through a TreeSet with PackageComparator. That comparator
        // returns 0 only for equal package names, so only entries of the same package can merge.
        Set<PackageInfo2> set = new TreeSet<PackageInfo2>(new PackageComparator(filter));
        set.addAll(list);
        list.clear();
        list.addAll(set);
    }


    /** 插入指定包名到列表 */
    private int insertPackage(String packageName, ArrayList<PackageInfo2> list) {
        // Returns the new entry's index after re-sorting, or -1 when the package is not installed
        // or the filter excludes it. The fresh entry also replaces any cached one in packageCache.
        int index = -1;
        Context context = AppContext.getContext();
        PackageManager pm = context.getPackageManager();
        ApplicationInfo info = null;
        try {
            info = pm.getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException ignored) {
            LogUtil.debug("PackageContainer", ignored.toString());
        }
        if (info != null && !filter.isExcluded(packageName)) {
            PackageInfo2 packageInfo = buildPackageInfo(pm, context.getResources(), info, true);
            synchronized (packageCache){
                packageCache.put(packageInfo.getPackageName().hashCode(), packageInfo);
            }
            // 重新排序后写回列表
            Set<PackageInfo2> set = new TreeSet<PackageInfo2>(new PackageComparator(filter));
            set.addAll(list);
            set.add(packageInfo);
            list.clear();
            list.addAll(set);

            index = indexOfPackage(list, packageName);
            LogUtil.info("PackageContainer", "insertPackage");
        }
        return index;
    }

    /** 在列表中查找指定包名 */
    private int indexOfPackage(ArrayList<PackageInfo2> list, String packageName) {
        // Scans from the end using equals and returns the last matching index. An empty list or a
        // name that is not present gives -1.
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).getPackageName().equals(packageName)) {
                return i;
            }
        }
        return -1;
    }

    /** 刷新指定包名[引用替换] */
    private int updatePackage(String packageName, ArrayList<PackageInfo2> list) {
        // Rebuilds the entry from PackageManager and puts the new object at the same index. The
        // checked flag is copied over so the selection survives. No filter check is made here. If
        // the package is not installed, nothing changes; if it is installed but not listed,
        // packageCache still gets the new entry and -1 is returned.
        int index = -1;
        Context context = AppContext.getContext();
        PackageManager pm = context.getPackageManager();
        ApplicationInfo info = null;
        try {
            info = pm.getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException ignored) {
            LogUtil.debug("PackageContainer", ignored.toString());
        }
        if (info != null) {
            PackageInfo2 packageInfo = buildPackageInfo(pm, context.getResources(), info, true);
            synchronized (packageCache){
                packageCache.put(packageInfo.getPackageName().hashCode(), packageInfo);
            }
            index = indexOfPackage(list, packageName);
            if (index != -1) {
                // 保持选中标记一致
                PackageInfo2 last = list.get(index);
                packageInfo.setChecked(last.isChecked());
                // [引用替换]
                list.set(index, packageInfo);
            }
        }
        return index;
    }

    /** 查询launcher activities */
    private static final List<ResolveInfo> queryLauncherActivities(PackageManager pm) {
        // Starts as an empty list so a failed query still returns a list. Because the return is in
        // finally, anything the query throws is discarded and the list as it stands is returned.
        List<ResolveInfo> list = new ArrayList<ResolveInfo>();
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        try {
            list = pm.queryIntentActivities(intent, 32);
        } catch (Exception e) {
            LogUtil.error("PackageContainer", e.toString());
        } finally {
            return list;
        }
    }


    /** 拉取已安装包的信息 */
    private void retrievePackages(ArrayList<PackageInfo2> list) {
        // Rebuilds list from the launcher activities. It returns early, leaving the list
        // untouched, when none are found, so an empty query never wipes a loaded list.
        long elapsedTimeStart = System.currentTimeMillis();

        Context ctx = AppContext.getContext();
        PackageManager pm = ctx.getPackageManager();
        List<ResolveInfo> infos = queryLauncherActivities(pm);
        if (infos.size() == 0) {
            return;
        }

        // One-time statistics. The preference flag defaults to true and is set false after the
        // event, so this block runs at most once per stored preferences. Each presence check for a
        // fixed set of package names uses getPackageLabelAndIcon, which returns null for
        // uninstalled packages and caches the ones it finds.
        if (PrefsUtils.getBoolean("install_app_total_count", true)) {
            // 监测ucIntl
            Pair<String, Drawable> ucIntlPair = getPackageLabelAndIcon("com.UCMobile.intl");
            Pair<String, Drawable> ucEnPair = getPackageLabelAndIcon("com.uc.browser.en");
            Pair<String, Drawable> ucHdPair = getPackageLabelAndIcon("com.uc.browser.hd");
            Pair<String, Drawable> ucPair = getPackageLabelAndIcon("com.UCMobile");
            // 检测google play
            Pair<String, Drawable> gpPair = getPackageLabelAndIcon("com.android.vending");
            // 检测anyshare
            Pair<String, Drawable> anysharePair = getPackageLabelAndIcon("com.lenovo.anyshare.gps");
            // 百度
            Pair<String, Drawable> hydrogenPair = getPackageLabelAndIcon("com.baidu.dusecurity.hydrogen");
            Pair<String, Drawable> duantivirusPair = getPackageLabelAndIcon("com.duapps.antivirus");
            // 猎豹
            Pair<String, Drawable> cmcleanPair = getPackageLabelAndIcon("com.cleanmaster.mguard");
            Pair<String, Drawable> cmFlowPair = getPackageLabelAndIcon("com.cleanmaster.security");
            Pair<String, Drawable> cmLockPair = getPackageLabelAndIcon("cms.lock");
            Pair<String, Drawable> cmcmlockPair = getPackageLabelAndIcon("com.cmcm.locker");
            // 360
            Pair<String, Drawable> qihuPair = getPackageLabelAndIcon("com.qihoo.security");
            Pair<String, Drawable> qihulitePair = getPackageLabelAndIcon("com.qihoo.security.lite");

            Map<String, String> map = new HashMap<String, String>(7);
            // The reported total counts launcher activities, not distinct packages.
            map.put("app_total_count", String.valueOf(infos.size()));
            map.put("has_uc", String.valueOf(ucIntlPair != null || ucEnPair != null || ucHdPair != null || ucPair != null));
            map.put("has_baidu", String.valueOf(hydrogenPair != null || duantivirusPair != null));
            map.put("has_gp", String.valueOf(gpPair != null));
            map.put("has_liebao", String.valueOf(cmcleanPair != null || cmFlowPair != null || cmLockPair != null || cmcmlockPair != null));
            map.put("has_qie_zi", String.valueOf(anysharePair != null));
            map.put("has_360", String.valueOf(qihuPair != null || qihulitePair != null));

            Statistics.onEvent("install_app_total_count", map);
            PrefsUtils.putBoolean("install_app_total_count", false);
            PrefsUtils.commit();
        }

        long elapsedTime1End = System.currentTimeMillis() - elapsedTimeStart;
        LogUtil.info("PackageContainer", "retrievePackages:" + list.size() + " [elapsed]: end1:" + elapsedTime1End);

        // Above 70 activities the work is split into three inclusive index ranges. For 71 entries,
        // 71/3 = 23 and 142/3 = 47, so the workers cover 0..23, 24..47 and 48..70, with no gap or
        // overlap.
        if(infos.size()>70){ // 超过70就使用多线程
            Set<PackageInfo2> UserSet = new TreeSet<PackageInfo2>(new PackageComparator(filter));
            Set<PackageInfo2> SystemSet = new TreeSet<PackageInfo2>(new PackageComparator(filter));
            Set<PackageInfo2> UpdateSet = new TreeSet<PackageInfo2>(new PackageComparator(filter));
            Set<PackageInfo2> RemoveSet = new TreeSet<PackageInfo2>(new PackageComparator(filter));
            // Each worker counts down once, so await returns only after all three sets are filled.
            // An interrupt ends the wait early and is swallowed.
            CountDownLatch latch = new CountDownLatch(3);
            PackageLoader worker1 = new PackageLoader(latch,0,infos.size()/3,UserSet,infos,ctx);
            PackageLoader worker2 = new PackageLoader(latch,infos.size()/3+1,(infos.size())*2/3,SystemSet,infos,ctx);
            PackageLoader worker3 = new PackageLoader(latch,(infos.size())*2/3+1,infos.size()-1,UpdateSet,infos,ctx);
            LogUtil.info("PackageContainer"," 1 worker from 0 to "+infos.size()/3+" 2 worker from "+(infos.size()/3+1)+" to "+infos.size()*2/3+" 3 worker from "+(infos.size()*2/3+1)+" to "+(infos.size()-1));
            if (!EXECUTOR.isShutdown()) {
                EXECUTOR.execute(worker1);
                EXECUTOR.execute(worker2);
                EXECUTOR.execute(worker3);
                try {
                    latch.await();
                }catch(Exception e){}
            }
            // Each worker fills its own TreeSet, so no set is written by two threads. Merging into
            // one more TreeSet gives the final order across all ranges.
            RemoveSet.addAll(UserSet);
            RemoveSet.addAll(SystemSet);
            RemoveSet.addAll(UpdateSet);
            list.clear();
            list.addAll(RemoveSet);
            int recommendedCount = 0;
            // Recommended entries are those built with uid 3. Their count is recomputed from the
            // merged list and reported only while ReportHelper is not ready.
            if (!ReportHelper.isReady()) {
                for (PackageInfo2 packageInfo : list) {
                    recommendedCount = packageInfo.getUid() == 3 ? recommendedCount + 1 : recommendedCount;
                }
                Map<String, String> map2 = new HashMap<String, String>(1);
                map2.put("num", String.valueOf(recommendedCount));
                Statistics.onEvent("recommend_app_count", map2);
            }
            long elapsedTimeEnd = System.currentTimeMillis() - elapsedTimeStart;
            LogUtil.info("PackageContainer", "retrievePackages:" + list.size() + " end2:" + elapsedTimeEnd+" recommendedCount="+recommendedCount);
        }else {
            // Small lists are built on the calling thread in one pass, and every entry gets the
            // flag true, unlike entries in the threaded path.
            Set<PackageInfo2> RemoveSet = new TreeSet<PackageInfo2>(new PackageComparator(filter));
            int recommendedCount = 0;
            Resources res = ctx.getResources();
            for (ResolveInfo info : infos) {
                String packageName = info.activityInfo.applicationInfo.packageName;
                if (!filter.isExcluded(packageName)) {
                    // Excluded packages never reach buildPackageInfo, so they are left out of the
                    // list entirely.
                    PackageInfo2 packageInfo = buildPackageInfo(pm, res, info.activityInfo.applicationInfo, true);
                    RemoveSet.add(packageInfo);
                    recommendedCount = packageInfo.getUid() == 3 ? recommendedCount + 1 : recommendedCount;
                }
            }
            list.clear();
            list.addAll(RemoveSet);
            if (!ReportHelper.isReady()) {
                Map<String, String> map2 = new HashMap<String, String>(1);
                map2.put("num", String.valueOf(recommendedCount));
                Statistics.onEvent("recommend_app_count", map2);
            }
            long elapsedTimeEnd = System.currentTimeMillis() - elapsedTimeStart;
            LogUtil.info("PackageContainer", "retrievePackages:" + list.size() + " [elapsed]: end1:" + elapsedTime1End + " end2:" + elapsedTimeEnd);
        }
    }
    /**
     * Builds PackageInfo2 entries for infos from startIndex to endIndex, both ends included, into
     * its own set, then counts down the shared latch.
     */
    private class PackageLoader implements Runnable{
        private CountDownLatch latch;
        private int startIndex=0;
        private int endIndex=0;
        Set<PackageInfo2> list;
        List<ResolveInfo> infos;
        Context ctx;
        PackageManager pm;
        Resources res;
        int recommendedCount = 0;
        int totalCount = 0;
        public PackageLoader(CountDownLatch latch,int startIndex,int endIndex,Set<PackageInfo2> list, List<ResolveInfo> temp,Context ctx){
            this.latch = latch;
            this.startIndex = startIndex;
            this.endIndex = endIndex;
            this.list = list;
            this.infos = temp;
            this.ctx = ctx;
            this.pm = ctx.getPackageManager();
            this.res = ctx.getResources();
        }
        @Override
        public void run() {
            for(int i=startIndex;i<=endIndex;i++){
                ResolveInfo info = infos.get(i);
                String packageName = info.activityInfo.applicationInfo.packageName;
                if (!filter.isExcluded(packageName)) {
                    PackageInfo2 packageInfo = null;
                    // Only the first eleven non-excluded entries of each range get the flag true.
                    // After totalCount reaches 11, the check 11 > 10 sends the rest to false.
                    if(totalCount>10){
                        packageInfo = buildPackageInfo(pm, res, info.activityInfo.applicationInfo, false);
                    }else {
                        packageInfo = buildPackageInfo(pm, res, info.activityInfo.applicationInfo, true);
                        totalCount+=1;
                    }
                    list.add(packageInfo);
                    // The per-worker count appears only in this worker's log line;
                    // retrievePackages recounts the merged list itself.
                    recommendedCount = packageInfo.getUid() == 3 ? recommendedCount + 1 : recommendedCount;
                }
            }
            LogUtil.info("PackageContainer","work start from " + startIndex + " finished! recommendedCount="+recommendedCount);
            // Runs after every add, so when await returns in retrievePackages the set is complete.
            latch.countDown();
        }
    }

    /**
     * Raw Comparator over PackageInfo2. Each TreeSet gets its own instance and so its own
     * initialsCache, which has no locking.
     */
    private static final class PackageComparator implements Comparator {
        private PackageFilter filter;

        private ArrayMap<String, Boolean> initialsCache;

        // 构造方法必须传filter 否则会崩溃
        PackageComparator(PackageFilter filter) {
            this.filter = filter;
        }

        @Override
        public int compare(Object o1, Object o2) {
            return comparePackages((PackageInfo2) o1, (PackageInfo2) o2);
        }

        public int comparePackages(PackageInfo2 i1, PackageInfo2 i2) {
            boolean protected1 = i1.isProtected();
            boolean protected2 = i2.isProtected();
            // 加锁的优先，然后是推荐的，最后是普通的
            if (protected1 != protected2) {
                return protected1 ? -1 : 1;
            }
            // 都加锁
            if (protected1) {
                // Among protected entries a higher getCount sorts first. For counts 5 and 2, the
                // test 5 <= 2 is false, so the result is -1 and i1 leads. Ties are broken by
                // getStatus, also in descending order.
                if (i1.getCount() != i2.getCount()) {
                    return i1.getCount() <= i2.getCount() ? 1 : -1;
                }
                if (i1.getStatus() != i2.getStatus()) {
                    return i1.getStatus() <= i2.getStatus() ? 1 : -1;
                }
            }
            int uid1 = i1.getUid();
            int uid2 = i2.getUid();
            if (uid1 != uid2) {
                // buildPackageInfo assigns uid 1 or 3, so a mismatch means exactly one side is 3,
                // and that side sorts first.
                return uid1 == 3 ? -1 : 1;
            } else {
                if (uid1 == 3) {
                    PackageFilter filter = this.filter;
                    PackageExtras extras1 = filter.getExtras(i1.getPackageName());
                    PackageExtras extras2 = filter.getExtras(i2.getPackageName());
                    // Uid-3 entries sort by descending score from the filter's extras for
                    // ownPackageName. Missing extras count as 0, so any entry with a positive
                    // score comes before them.
                    int ratting1 = extras1 == null ? 0 : extras1.getScore(ownPackageName);
                    int ratting2 = extras2 == null ? 0 : extras2.getScore(ownPackageName);
                    if (ratting1 != ratting2) {
                        return ratting1 <= ratting2 ? 1 : -1;
                    }
                }
                // 按名称和包名排序
                return compareByName(i1, i2);
            }
        }

        /** [A-Z ... (符号) 0-9] */
        private int compareByName(PackageInfo2 i1, PackageInfo2 i2) {
            // Groups names by whether the first character of the installer value is a letter A to
            // Z; that value is the label or its pinyin, set in buildPackageInfo. The result is
            // cached per string. Letter-initial names come first. Within a group, names compare
            // case-insensitively and then by package name, so 0 means equal package names.
            // Example: "apple" vs "9gag" gives letter1 true, letter2 false, and a result of -1.
            ArrayMap<String, Boolean> initialsCache = this.initialsCache;
            if (initialsCache == null) {
                initialsCache = this.initialsCache = new ArrayMap<String, Boolean>();
            }

            String l1 = i1.getInstaller();
            Boolean letter1 = initialsCache.get(l1);
            if (!TextUtils.isEmpty(l1) && letter1 == null) {
                letter1 = l1.substring(0, 1).toUpperCase().matches("[A-Z]");
                initialsCache.put(l1, letter1);
            }

            String l2 = i2.getInstaller();
            Boolean letter2 = initialsCache.get(l2);
            if (!TextUtils.isEmpty(l2) && letter2 == null) {
                letter2 = l2.substring(0, 1).toUpperCase().matches("[A-Z]");
                initialsCache.put(l2, letter2);
            }

            int result = 0;
            // An empty name leaves letter1 null, which skips the name comparison and lets package
            // names decide.
            if (letter1 == null || letter1.equals(letter2)) {
                if (!TextUtils.isEmpty(l1))
                    result = l1.compareToIgnoreCase(l2);
                if (result == 0) {
                    String pkg1 = i1.getPackageName();
                    String pkg2 = i2.getPackageName();
                    result = pkg1.compareTo(pkg2);
                }
            } else {
                result = letter1 ? -1 : 1;
            }
            return result;
        }
    }

    /** 发送消息到helper线程 */
    protected boolean sendToHelper(int type, Object obj) {
        // Reads the field once. Only addPackageListener creates the helper handler, so before the
        // first listener this returns false without queuing anything.
        Handler helperHandler = this.helperHandler;
        return helperHandler != null
                && helperHandler.sendMessage(helperHandler.obtainMessage(type, obj));
    }

    /** 异步刷新指定包的信息 */
    public void refreshPackage(String packageName) {
        // Queues code 15, which updates the entry in place or reloads everything when the entry is
        // missing.
        sendToHelper(15, packageName);
    }

    /**
     * 添加监听器
     * 
     * @param listener
     * @param handler 监听器回调操作执行线程
     * @return {@code true} 如果添加成功，否则返回{@code false}(添加了重复类)
     */
    public boolean addPackageListener(PackageChangeListener listener, Handler handler) {
        // All registration state changes under the container's monitor. Listeners are compared by
        // identity, so adding the same object twice returns false and changes nothing.
        boolean result = false;
        synchronized (this) {
            if (listener != null) {
                long time = System.currentTimeMillis();
                ArrayList<PackageChangeListener> listeners = this.listeners;
                if (this.listeners == null) {
                    listeners = this.listeners = new ArrayList<PackageChangeListener>();
                } else {
                    for (PackageChangeListener listen : listeners) {
                        if (listen == listener) {
                            return result; // 默认false
                        }
                    }
                }
                // 添加
                listeners.add(listener);
                Handler helper = getHelperHandler();
                // Receivers are registered and code 16 may be queued only when the count becomes
                // one. registerReceivers returns early once receivers exist, so adding again after
                // the list emptied does not register them twice.
                if (listeners.size() == 1) {
                    // 第一次添加注册广播
                    registerReceivers();
                    // 重新加载过滤规则
                    if (shouldRecommend) {
                        // This is queued before the code 11 below, so the helper reloads rules and
                        // re-sorts before this listener's first notification.
                        helper.sendEmptyMessage(16);
                    }
                }
                // A null handler, or one without a Looper, is not stored, and this listener's
                // callbacks then run inline on the notifying thread.
                if (handler != null && handler.getLooper() != null) {
                    SparseArray<WeakReference<Handler>> handlers = listenerHandlers;
                    if (handlers == null) {
                        listenerHandlers = handlers = new SparseArray<WeakReference<Handler>>();
                    }
                    // Keyed by hashCode and held weakly. A later add for the same listener hash
                    // replaces the stored handler.
                    handlers.put(listener.hashCode(), new WeakReference<Handler>(handler));
                }

                Message msg = helper.obtainMessage(11);
                // The message carries a weak reference, so a queued notification does not keep the
                // listener alive; code 11 notifies everyone if it is gone.
                msg.obj = new WeakReference<PackageChangeListener>(listener);
                // A delay of 0 just queues the message after those already pending.
                helper.sendMessageDelayed(msg, 0L);

                result = true;
                long duration = System.currentTimeMillis() - time;
                LogUtil.info("PackageContainer", "addPackageListener success:" + listener + " handler:"
                        + handler + " [elapsed]:" + duration);
            }
        }
        return result;
    }

    /**
     * 删除监听器
     * 
     * @param listener
     * @return {@code true} 如果监听器列表存在，否则返回{@code false}
     */
    public boolean removePackageListener(PackageChangeListener listener) {
        // Returns false only for a null listener or when no listener was ever added; it returns
        // true even if this listener was not registered. Receivers and the helper thread stay in
        // place after the last removal.
        boolean result = false;
        synchronized (this) {
            if (listener == null) return result;
            ArrayList<PackageChangeListener> listeners = this.listeners;
            if (listeners != null) {
                long time = System.currentTimeMillis();
                boolean contained = false;
                for (PackageChangeListener listen : listeners) {
                    if (listen == listener) {
                        contained = true;
                        break;
                    }
                }
                if (contained) {
                    listeners.remove(listener);
                    if (listenerHandlers != null) {
                        listenerHandlers.remove(listener.hashCode());
                    }
                }
                result = true;
                long duration = System.currentTimeMillis() - time;
                LogUtil.info("PackageContainer", "removePackageListener success:" + listener
                        + " [elapsed]:" + duration);
            }
        }
        return result;
    }

    /**
     * 查询指定包名的标题和图标<br>
     * 如果包不存在或则未安装，将返回null。
     * 
     * @param packageName
     */
    public Pair<String, Drawable> getPackageLabelAndIcon(String packageName) {
        // The label comes from packageCache or, on a miss, from a freshly built entry that is then
        // cached. The icon always goes through loadIcon's LRU cache. Returns null for an empty
        // name or a package PackageManager does not know.
        Pair<String, Drawable> result = null;
        if (TextUtils.isEmpty(packageName)) return result;
        PackageInfo2 packageInfo;
        synchronized (packageCache){
            packageInfo = packageCache.get(packageName.hashCode());
        }
        if (packageInfo != null) {
            result = Pair.create(packageInfo.getLabel(), loadIcon(packageName));
        } else {
            Context context = AppContext.getContext();
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = null;
            try {
                info = pm.getApplicationInfo(packageName, 0);
            } catch (Exception e) {
                LogUtil.warn("PackageContainer", e.toString());
            }
            if (info != null) {
                packageInfo = buildPackageInfo(pm, context.getResources(), info, true);
                synchronized (packageCache){
                    packageCache.put(packageName.hashCode(), packageInfo);
                }
                result = Pair.create(packageInfo.getLabel(), loadIcon(packageName));
            }
        }
        return result;
    }

    private Drawable loadIcon(String packageName) {
        // Checks the cache first. On a miss the icon is loaded from PackageManager and stored only
        // if non-null, so a missing app returns null and repeats the lookup on every call.
        Drawable icon = getCachedIcon(packageName);
        if (icon == null) {
            try {
                Context ctx = AppContext.getContext();
                PackageManager pm = ctx.getPackageManager();
                ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
                if (info != null) {
                    icon = info.loadIcon(pm);
                    if (icon != null) {
                        putIcon(info.packageName, icon);
                    }
                }
            } catch (Exception e) {
                LogUtil.warn("PackageContainer", e.toString());
            }
        }
        return icon;
    }

    /**
     * 通知指定的listener数据变化
     * 
     * @param list 已安装包的列表
     * @param listener {@link PackageContainer#addPackageListener(PackageChangeListener, Handler)}
     *            已注册的监听器
     */
    private void notifyListener(List<PackageInfo2> list, final PackageChangeListener listener) {
        LogUtil.debug("PackageContainer", "notifyOnChanged listener:" + listener);
        // This copy is what the listener receives, whether the call runs inline or is posted.
        final List<PackageInfo2> copy = new ArrayList<PackageInfo2>(list);
        final boolean shouldRecommend = this.shouldRecommend;
        Handler handler = null;
        boolean contained = false;
        // The handler lookup and the membership check run under the monitor; the callback itself
        // runs outside it.
        synchronized (this) {
            SparseArray<WeakReference<Handler>> handlers = this.listenerHandlers;
            if (handlers != null) {
                WeakReference<Handler> handlerWeak = handlers.get(listener.hashCode());
                if (handlerWeak != null) {
                    handler = handlerWeak.get();
                }
            }
            for (PackageChangeListener otherListener : listeners) {
                // Uses equals here, while add and remove compare by identity.
                if (otherListener.equals(listener)) {
                    contained = true;
                    break;
                }
            }
        }
        // 监听器已被删除则不再通知
        if (!contained) {
            LogUtil.debug("PackageContainer", "notifyOnChanged listener has removed");
            return;
        }
        // With no stored handler, or one that has been collected, the callback runs on the current
        // thread.
        if (handler == null) {
            listener.onPackagesChanged(copy);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onPackagesChanged(copy);
                }
            });
        }
    }

    /**
     * 通知所有的listener数据变化
     * 
     * @param list 已安装包的列表
     */
    private void notifyListeners(List<PackageInfo2> list) {
        LogUtil.debug("PackageContainer", "notifyOnChanged, list");
        // The copy is taken before snapshotting listeners. Inline callbacks receive the live list,
        // while posted callbacks receive this copy and so see the list as it was when notification
        // began. Each callback's exception is logged and does not stop the others.
        final List<PackageInfo2> copy = new ArrayList<PackageInfo2>(list);
        Pair<PackageChangeListener[], SparseArray<WeakReference<Handler>>> pair = snapshotListeners();
        if (pair != null) {
            // A null map means no listener ever registered a handler, so every call is made
            // inline.
            if (pair.second == null) {
                for (PackageChangeListener listener : pair.first) {
                    try {
                        listener.onPackagesChanged(list);
                    } catch (Exception e) {
                        LogUtil.warn("PackageContainer", e.toString());
                    }
                }
            } else {
                for (final PackageChangeListener listener : pair.first) {
                    WeakReference<Handler> weakHandler = pair.second.get(listener.hashCode());
                    Handler handler = null;
                    if (weakHandler != null) {
                        handler = weakHandler.get();
                    }
                    if (handler == null) {
                        try {
                            listener.onPackagesChanged(list);
                        } catch (Exception e) {
                            LogUtil.warn("PackageContainer", e.toString());
                        }
                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    listener.onPackagesChanged(copy);
                                } catch (Exception e) {
                                    LogUtil.warn("PackageContainer", e.toString());
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    private void notifySingleChange(final PackageInfo2 info, final int index, final int type) {
        LogUtil.debug("PackageContainer", "notifyOnChanged, single, type:" + type);
        // Follows the same dispatch rule as notifyListeners but sends one entry with its index and
        // a type code. Posted runnables use the same info object as the inline calls.
        Pair<PackageChangeListener[], SparseArray<WeakReference<Handler>>> pair = snapshotListeners();
        if (pair != null) {
            if (pair.second == null) {
                for (PackageChangeListener listener : pair.first) {
                    dispatchChange(listener, info, index, type);
                }
            } else {
                for (final PackageChangeListener listener : pair.first) {
                    WeakReference<Handler> weakHandler = pair.second.get(listener.hashCode());
                    Handler handler = null;
                    if (weakHandler != null) {
                        handler = weakHandler.get();
                    }
                    if (handler == null) {
                        dispatchChange(listener, info, index, type);
                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                dispatchChange(listener, info, index, type);
                            }
                        });
                    }
                }
            }
        }
    }

    // type: 0 更新, 1 删除, 2 插入
    private void dispatchChange(PackageChangeListener listener, PackageInfo2 info, int index, int type){
        // Unknown type codes are ignored.
        switch (type) {
            case 2:
                listener.onPackageInserted(info, index);
                break;
            case 0:
                listener.onPackageUpdated(info, index);
                break;
            case 1:
                listener.onPackageRemoved(info, index);
                break;
            default: break;
        }
    }

    /**
     * <strong>线程同步</strong><br>
     * 拷贝出,所有的listener
     * 
     * @return the listeners copies copied from field of {@link #listeners} and the
     *  handler copies copied from field of {@link #listenerHandlers}
     */
    private Pair<PackageChangeListener[], SparseArray<WeakReference<Handler>>> snapshotListeners() {
        // Returns null when no listener was ever added. The listener array and handler map are
        // copied under the monitor, so callers can iterate them and call out without holding the
        // lock while add or remove run. The copied map holds the same WeakReference objects.
        PackageChangeListener[] listeners;
        SparseArray<WeakReference<Handler>> handlers;
        synchronized (this) {
            ArrayList<PackageChangeListener> list = this.listeners;
            if (list == null) {
                return null;
            }
            listeners = new PackageChangeListener[list.size()];
            listeners = list.toArray(listeners);
            if (listenerHandlers == null) {
                // No handler was ever stored, so the pair carries null and callers invoke every
                // listener inline.
                handlers = listenerHandlers;
            } else {
                SparseArray<WeakReference<Handler>> listenerHandlers = this.listenerHandlers;
                int length = listenerHandlers.size();
                handlers = new SparseArray<WeakReference<Handler>>(length);
                for (int i = 0; i < length; i++) {
                    handlers.put(listenerHandlers.keyAt(i), listenerHandlers.valueAt(i));
                }
            }
        }
        return Pair.create(listeners, handlers);
    }

    /**
     * 获取helper线程的Handler，异步处理包信息
     * 
     * @return 每次调用返回的是同一个实例
     */
    private Handler getHelperHandler() {
        // Lazily starts one HandlerThread and binds a Handler to its Looper with a
        // PackageHandlerCallback over this container. Checking and creating under the monitor
        // means concurrent first calls still produce a single thread.
        Handler helper = null;
        synchronized (this) {
            helper = helperHandler;
            if (helper == null) {
                long time = System.currentTimeMillis();
                HandlerThread thread = new HandlerThread("PackageHelperThread");
                thread.start();
                helper = helperHandler = new Handler(thread.getLooper(), new PackageHandlerCallback(
                        this));
                long elapsedTime = System.currentTimeMillis() - time;
                LogUtil.info("PackageContainer", "retrieveHelperHandler success [elapsed]:"
                        + elapsedTime);
            }
        }
        return helper;
    }

    private void registerReceivers() {
        // Guarded by packageReceiver so registration happens once. The package-added, removed and
        // replaced actions need the package data scheme to match. Locale changes go to a second
        // PackageReceiver instance, and both use the context from AppContext.
        synchronized (this) {
            if (packageReceiver != null) return;
            long time = System.currentTimeMillis();
            IntentFilter pkgFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
            pkgFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            pkgFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
            pkgFilter.addDataScheme("package");
            packageReceiver = new PackageReceiver(this);
            Context ctx = AppContext.getContext();
            ctx.registerReceiver(packageReceiver, pkgFilter);
            localeReceiver = new PackageReceiver(this);
            ctx.registerReceiver(localeReceiver, new IntentFilter(Intent.ACTION_LOCALE_CHANGED));
            long elapsedTime = System.currentTimeMillis() - time;
            LogUtil.info("PackageContainer", "registerReceiver [elapsed]:" + elapsedTime);
        }
    }

    synchronized void putIcon(String packageName, Drawable drawable) {
        // Null names or drawables are ignored and never reach the cache.
        if (packageName != null && drawable != null) {
            if (iconCache == null) {
                initIconCache();
            }
            iconCache.put(packageName, drawable);
        }
    }

    synchronized Drawable getCachedIcon(String packageName) {
        if (packageName == null) return null;
        if (iconCache == null) {
            initIconCache();
        }
        return iconCache.get(packageName);
    }

    private void initIconCache() {
        Context context = AppContext.getContext();
        // The budget in bytes is the memory class in megabytes divided by 9. A memory class of 128
        // gives 128 * 1048576 / 9 = 14913080 bytes.
        int i = 1024 * 1024;
        int cacheSize = i * ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass() / 9;  // 应用可用内存的1/9
        iconCache = new LruCache<String, Drawable>(cacheSize) {
            @Override
            protected int sizeOf(String key, Drawable value) {
                // Bitmap-backed icons are charged their real byte count. Other drawables are
                // charged 4 bytes per intrinsic pixel, so 96x96 gives 36864. Math.max keeps the
                // size at least 1, since intrinsic sizes can be -1 or 0 and LruCache rejects
                // negative sizes.
                if (value instanceof BitmapDrawable && ((BitmapDrawable) value).getBitmap() != null) {
                    return ((BitmapDrawable) value).getBitmap().getByteCount();
                }
                return Math.max(1, value.getIntrinsicWidth() * value.getIntrinsicHeight() * 4);
            }
        };
    }

    /**
     * 构建PackageInfo2，包含标签、记录类型及保护/入侵次数等信息
     * 
     * @param pm
     * @param ctx
     * @param info
     * @param deep
     */
    private PackageInfo2 buildPackageInfo(PackageManager pm, Resources ctx, ApplicationInfo info, boolean deep) {
        // Builds one entry from ApplicationInfo: label, uid, locked state from LockManager, record
        // label and sort name. When ReportHelper is ready it also reads counters from
        // LockedAppTable. A null label becomes an empty string.
        PackageInfo2 packageInfo = null;
        Cursor cursor = null;
        CharSequence sequence = info.loadLabel(pm);
        String label = sequence == null ? "" : sequence.toString();         // 标签，允许为空
        String packageName = info.packageName;

        int uid;
        // The two-argument isExcluded marks a package as uid 3 and attaches its extras, which
        // drive score ordering and getRecordLabel. Other packages get uid 1 and no extras.
        if (filter.isExcluded(packageName, ownPackageName)) {
            uid = 3;
            packageInfo = new PackageInfo2(uid, AppMonitor.getInstance(AppContext.getApplication()).get(LockManager.class).isPackageLocked(packageName), packageName, filter.getExtras(packageName));
        }else {
            uid = 1;
            packageInfo = new PackageInfo2(uid, AppMonitor.getInstance(AppContext.getApplication()).get(LockManager.class).isPackageLocked(packageName), packageName);
        }

        // The record-label string is stored through setVersionName.
        String versionName = getRecordLabel(packageInfo);
        packageInfo.setLabel(label);
        packageInfo.setVersionName(versionName);
        // Chinese labels are converted to pinyin so compareByName can group them by Latin
        // initials.
        packageInfo.setInstaller(PinyinUtils.isChinese(label) ? PinyinUtils.toPinyin(label) : label);
        packageInfo.setApplicationInfo(info);

        if (ReportHelper.isReady()) {
            try {
                // The selection matches rows by package_name and only the first is read. With no
                // row, count and status keep the values the PackageInfo2 constructor gave them.
                cursor = AppContext.getContext().getContentResolver().query(LockedAppTable.getUri(), PROJECTION, "package_name='" + packageInfo.getPackageName() + "'", null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int status = cursor.getInt(cursor.getColumnIndex("protect_times"));
                    int count = cursor.getInt(cursor.getColumnIndex("intruder_times"));
                    packageInfo.setCount(count);
                    packageInfo.setStatus(status);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closed in finally so the cursor is released whether the query and reads succeed
                // or throw.
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return packageInfo;
    }

    public synchronized void clearIconCache() {
        // Empties the cache but keeps the object; later lookups fill it again on demand.
        if(iconCache!=null)
            iconCache.evictAll();
    }

    /** 异步重新排序并通知 */
    public void reloadPackages() {
        // Queues code 17; that case does not read the empty string payload.
        sendToHelper(17, "");
    }

    public PackageFilter getFilter() {
        // Returns the shared instance itself, so changes made through it affect the next sort done
        // by code 16 or 17.
        return filter;
    }

    private String getRecordLabel(PackageInfo2 packageInfo) {
        // Starts from privacy_record and switches on the extras type: 1 chat, 2 pay, 3 image, 4
        // video, 5 shop; 6 and any other value keep privacy_record. Entries without extras get
        // privacy_record. If a resource is missing, the value fetched so far is returned, which is
        // null when the first lookup fails.
        String recordLabel = null;
        try {
            recordLabel = AppContext.getContext().getResources().getString(R.string.privacy_record);
            if (packageInfo.getExtras() != null) {
                switch (packageInfo.getExtras().getType()) {
                    case 1:
                        recordLabel = AppContext.getContext().getResources().getString(R.string.chat_record);
                        break;
                    case 2:
                        recordLabel = AppContext.getContext().getResources().getString(R.string.pay_record);
                        break;
                    case 3:
                        recordLabel = AppContext.getContext().getResources().getString(R.string.image_record);
                        break;
                    case 4:
                        recordLabel = AppContext.getContext().getResources().getString(R.string.video_record);
                        break;
                    case 5:
                        recordLabel = AppContext.getContext().getResources().getString(R.string.shop_record);
                        break;
                    case 6:
                        recordLabel = AppContext.getContext().getResources().getString(R.string.privacy_record);
                        break;
                    default:
                        recordLabel = AppContext.getContext().getResources().getString(R.string.privacy_record);
                }
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return recordLabel;
    }
}
