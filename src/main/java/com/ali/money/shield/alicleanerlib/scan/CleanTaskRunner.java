/*
 * Runs a cleaner's scans on a shared thread pool and reports each stage to a Listener as Message2
 * objects. A caller builds the runner, calls start() to create the pool, runAll() to submit and
 * wait for the package, cache and junk-file scans, then stop() to shut the pool down and record
 * the elapsed time. Each scan task sends a what=0 message before it works, what=2 for each result,
 * what=3 when it ends, and junk scanning also sends what=1 for each scanned path; arg1 carries the
 * flag bit of the scan concerned. Cancellation is polled through isReady(), which the scans check
 * between steps and which is also handed to CleanerDataManager as a ReadyConsumer.
 */
package com.ali.money.shield.alicleanerlib.scan;

import android.content.Context;
import android.os.SystemClock;
import android.util.Pair;
import android.util.SparseArray;

import com.ali.money.shield.alicleanerlib.app.AppInfo;
import com.ali.money.shield.alicleanerlib.app.RunningAppScanner;
import com.ali.money.shield.alicleanerlib.core.ApkVerifier;
import com.ali.money.shield.alicleanerlib.core.JunkItems;
import com.ali.money.shield.alicleanerlib.core.JunkScanner;
import com.ali.money.shield.alicleanerlib.core.StorageScanManager;
import com.ali.money.shield.alicleanerlib.core.WhitelistStore;
import com.ali.money.shield.alicleanerlib.provider.CleanerDataManager;
import com.ali.money.shield.alicleanerlib.provider.CleanerFileEntry;
import com.ali.money.shield.alicleanerlib.utils.ReadyConsumer;
import com.ali.money.shield.alicleanerlib.utils.Transformer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Acts as the ReadyConsumer for path resolution, so the same cancellation test that stops the scan
 * loops is available to CleanerDataManager.
 */
public class CleanTaskRunner implements ReadyConsumer {
    /**
     * Callback side of the runner: it builds and delivers progress messages, and its isCancelled()
     * result is polled by every scan loop through isReady().
     */
    public static interface Listener {
        Message2 obtainMessage(final int what, final int arg1, final Object obj);

        void sendMessage(final Message2 msg);

        boolean isCancelled();
    }

    /**
     * Immutable message holder: what is the stage (0 start, 1 scanned path, 2 result, 3 end), arg1
     * the scan flag bit or 0, obj the payload or null.
     */
    public static class Message2 {
        public final int what;
        public final int arg1;
        public final Object obj;

        public Message2(final int what, final int arg1, final Object obj) {
            super();
            this.what = what;
            this.arg1 = arg1;
            this.obj = obj;
        }
    }

    /**
     * Used for app enumeration, whitelist lookups, data resolution and the junk scanner.
     */
    private Context context;
    /**
     * A null listener makes isReady() true, so every guarded scan step is skipped.
     */
    private Listener listener;
    /**
     * Replaced by createExecutor() and cleared by shutdownExecutor(); scan methods read it once
     * through the synchronized getExecutor().
     */
    private ThreadPoolExecutor executor;
    /**
     * Uptime in milliseconds when the current pool was created; 0 means no run is being timed.
     */
    private long startTime;
    /**
     * Length of the last completed run, set only when shutdownExecutor() finds a nonzero
     * startTime.
     */
    private long elapsedTime;
    /**
     * Bit mask selecting scan types: 1 running apps, 2 caches, 4 clean-rule data, 8 residual
     * items, 16 APK items, and 32 is read as the sdcard-directory switch.
     */
    private final int flags;

    /**
     * Creates no threads; start() must run before runAll(), otherwise every scan method finds a
     * null executor and runAll() returns at once.
     */
    public CleanTaskRunner(final Context context, final Listener listener, final int flags) {
        super();
        this.context = context;
        this.listener = listener;
        this.flags = flags;
    }

    /**
     * Calling start() again discards any running pool and resets the timing.
     */
    public synchronized void start() {
        createExecutor();
    }

    /**
     * Disconnects the APK verifier first and then shuts down the pool; tasks already queued may
     * still run, but later submissions are rejected and trySubmit() turns them into null futures.
     */
    public synchronized void stop() {
        ApkVerifier.stopAndDisconnect();

        shutdownExecutor();
    }

    /**
     * Holds 0 while a run is in progress, because createExecutor() clears it and only
     * shutdownExecutor() sets it.
     */
    public long getElapsedTime() {
        return elapsedTime;
    }

    /**
     * Submits up to three top-level tasks and blocks the calling thread until each finishes, so it
     * should not be called on a thread that must stay responsive.
     */
    public void runAll() {
        SystemClock.uptimeMillis();

        final List<Future<Void>> futureList = new ArrayList<Future<Void>>();

        // Each submission is guarded separately, so a cancellation between them stops the
        // remaining scans from being queued.
        if (!isReady()) {
            futureList.add(scanPackages());
        }
        if (!isReady()) {
            futureList.add(scanCaches());
        }
        if (!isReady()) {
            futureList.add(scanJunkFiles());
        }

        // Null entries, from a missing executor, are skipped by awaitFutures().
        awaitFutures(futureList);
    }

    // flags of 0 enable every scan type
    private boolean isEnabled(int flag) {
        // With flags = 6 (binary 110), isEnabled(2) and isEnabled(4) are true while isEnabled(1)
        // gives 6 & 1 = 0 and is false.
        return flags == 0 || (flags & flag) != 0;
    }

    @Override
    public boolean isReady() {
        // Doubles as the cancellation test: true means the scans should stop submitting work.
        return listener == null || listener.isCancelled();
    }

    @Override
    public void consume(Object obj) {
    }

    /**
     * Runs under the runner's lock, which start() already holds; Java monitors are reentrant, so
     * the nested synchronized block does not block itself.
     */
    private void createExecutor() {
        synchronized (this) {
            // Clearing startTime before the shutdown stops shutdownExecutor() from writing an
            // elapsed time for the run being replaced.
            startTime = 0;

            shutdownExecutor();

            elapsedTime = 0;
            startTime = SystemClock.uptimeMillis();

            // Four core threads, up to sixteen maximum, no keep-alive; because the
            // LinkedBlockingQueue is unbounded, ThreadPoolExecutor queues extra tasks instead of
            // growing beyond the four core threads.
            executor = new ThreadPoolExecutor(4, 16, 0L,
                    TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(),
                    new ThreadFactory() {
                        @Override
                        public Thread newThread(final Runnable r) {
                            final Thread t = new Thread(r);
                            t.setPriority(Thread.NORM_PRIORITY);
                            return t;
                        }
                    });
        }
    }

    /**
     * Safe to call repeatedly: the second call finds startTime at 0 and executor null and changes
     * nothing.
     */
    private void shutdownExecutor() {
        synchronized (this) {
            if (startTime > 0) {
                // For example startTime 1000 and an uptime of 4500 give elapsedTime 3500;
                // startTime is then reset so a second stop keeps 3500.
                elapsedTime = SystemClock.uptimeMillis() - startTime;
                startTime = 0;
            }

            if (executor != null) {
                // shutdown() lets already accepted tasks finish but refuses new ones.
                executor.shutdown();
                executor = null;
            }
        }
    }

    /**
     * Synchronized so a scan thread sees the pool set or cleared by start() and stop() on another
     * thread.
     */
    private synchronized ThreadPoolExecutor getExecutor() {
        return executor;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Returns null when no pool exists; otherwise the task reports running apps with arg1 1.
     */
    private Future<Void> scanPackages() {
        final ExecutorService executor = getExecutor();
        if (executor == null) {
            return null;
        }

        return executor.submit(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // Start and end messages are sent even when flag 1 is disabled, so the listener
                // always sees a matching pair for this scan.
                if (listener != null) {
                    listener.sendMessage(listener.obtainMessage(
                            0,
                            1, null));
                }
                if (isEnabled(1)) {
                    // Packages in the whitelist store are passed to the running-app scanner
                    // together with its fixed boolean options.
                    final List<String> whitePackages = new WhitelistStore(
                            getContext()).getAppPackages();
                    RunningAppScanner.getRunningApps(getContext(), true, false,
                            false, whitePackages, true, false,
                            new Transformer<AppInfo, Boolean>() {
                                @Override
                                public Boolean apply(AppInfo info) {
                                    // Each running app is forwarded as a what=2 result carrying
                                    // its AppInfo.
                                    if (listener != null) {
                                        listener.sendMessage(listener
                                                .obtainMessage(
                                                        2,
                                                        1,
                                                        info));
                                    }
                                    return false;
                                }
                            });
                }

                if (listener != null) {
                    listener.sendMessage(listener.obtainMessage(
                            3,
                            1, null));
                }
                return null;
            }
        });
    }

    /**
     * Returns null when no pool exists; otherwise the task handles three scan bits (2, 4, 32),
     * fanning per-app and per-path work out as subtasks on the same pool.
     */
    private Future<Void> scanCaches() {
        final ExecutorService executor = getExecutor();
        if (executor == null) {
            return null;
        }

        // Tracks outstanding subtasks keyed by each callable's hashCode, so awaitAll() can wait
        // for whatever is still pending.
        final SparseArray<Future<Void>> futures = new SparseArray<Future<Void>>();

        return executor.submit(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // Start messages go out for all three bits before the flags are checked, matching
                // the three end messages sent after awaitAll().
                if (listener != null) {
                    listener.sendMessage(listener.obtainMessage(
                            0,
                            2, null));
                    listener.sendMessage(listener.obtainMessage(
                            0,
                            4, null));
                    listener.sendMessage(listener.obtainMessage(
                            0,
                            32, null));
                }

                final boolean scanCaches = isEnabled(2);
                final boolean scanCleanRule = isEnabled(4);
                final boolean scanSdcardDir = isEnabled(32);

                if (scanCaches || scanCleanRule || scanSdcardDir) {
                    // The data manager is obtained only when clean-rule scanning is on, and it is
                    // dereferenced only inside that branch.
                    final CleanerDataManager dataManager = scanCleanRule ? CleanerDataManager
                            .getInstance(getContext()) : null;
                    final String ownPackage = getContext().getPackageName();

                    final ArrayList<AppInfo> installedApps = new ArrayList<AppInfo>();

                    // Each installed app is collected for the clean-rule pass, and when cache
                    // scanning is on each app also gets its own subtask; the transformer returns
                    // isReady() to the app enumeration.
                    RunningAppScanner.forEachInstalledApp(getContext(), true,
                            false, false, new Transformer<AppInfo, Boolean>() {
                                @Override
                                public Boolean apply(final AppInfo appInfo) {
                                    installedApps.add(appInfo);

                                    final Callable<Void> callable;

                                    if (scanCaches) {
                                        callable = new Callable<Void>() {
                                            @Override
                                            public Void call() {
                                                // Only apps with a positive cache size are reported,
                                                // and this app's own package is left out; an app
                                                // with cacheSize 0 produces no message.
                                                if (appInfo != null
                                                        && appInfo.cacheSize > 0
                                                        && !ownPackage
                                                                .equals(appInfo.packageName)) {
                                                    if (listener != null) {
                                                        listener.sendMessage(listener
                                                                .obtainMessage(
                                                                        2,
                                                                        2,
                                                                        appInfo));
                                                    }
                                                }

                                                if (futures != null) {
                                                    synchronized (futures) {
                                                        // An unqualified hashCode() here is the callable's
                                                        // own, the same value used as its key in put, so the
                                                        // finished task removes exactly its entry.
                                                        futures.remove(hashCode());
                                                    }
                                                }

                                                return null;
                                            }
                                        };

                                        if (!isReady()) {
                                            if (futures != null) {
                                                // Submitting while the lock is held means the task's
                                                // own remove, which needs the same lock, cannot run
                                                // before its entry has been stored.
                                                synchronized (futures) {
                                                    // trySubmit() yields null if the pool has been shut
                                                    // down, and a null future is skipped when waiting.
                                                    futures.put(callable
                                                            .hashCode(),
                                                            trySubmit(executor, callable));
                                                }
                                            } else {
                                                try {
                                                    callable.call();
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    }
                                    return isReady();
                                }
                            });

                    // This pass runs after the enumeration, so installedApps is complete before
                    // any package name is resolved.
                    if (scanCleanRule) {
                        final ArrayList<String> packages = new ArrayList<String>();

                        for (final AppInfo info : installedApps) {
                            packages.add(info.packageName);
                        }

                        final HashMap<String, ArrayList<CleanerFileEntry>> packageItems = new HashMap<String, ArrayList<CleanerFileEntry>>();
                        final HashMap<String, ArrayList<CleanerFileEntry>> pathItems = new HashMap<String, ArrayList<CleanerFileEntry>>();

                        // Fills packageItems with entries grouped by package name and pathItems
                        // with entries grouped by path, handing the runner in so resolution can
                        // check isReady().
                        dataManager.resolvePaths(packages, packageItems,
                                pathItems,
                                0,
                                CleanTaskRunner.this);

                        // Whitelisted paths are held in a TreeSet ordered by
                        // JunkScanner.StringComparator, so contains() matches by that comparator
                        // rather than by equals().
                        final TreeSet<String> whitePathSet = new TreeSet<String>(
                                new JunkScanner.StringComparator());

                        for (final WhitelistStore.WhitelistEntry entry : new WhitelistStore(
                                context).getPaths()) {
                            whitePathSet.add(entry.path);
                        }

                        // One subtask per installed app; a cancellation stops the loop from
                        // queuing further apps, but subtasks already queued still run.
                        for (final AppInfo info : installedApps) {
                            final Callable<Void> callable = new Callable<Void>() {
                                @Override
                                public Void call() {
                                    final List<CleanerFileEntry> entries = packageItems
                                            .get(info.packageName);
                                    if (entries != null && !entries.isEmpty()) {
                                        for (final CleanerFileEntry entry : entries) {
                                            if (!whitePathSet.contains(entry
                                                    .getPath())) {
                                                // Only entries whose path is not whitelisted and
                                                // whose clean op is 2 get their flags set to their
                                                // size; other entries are left unchanged but still
                                                // reported.
                                                if (entry.getCleanOp() == 2) {
                                                    entry.setFlags(entry
                                                            .getSize());
                                                }
                                            }
                                        }
                                        // The whole entry list for the package, whitelisted
                                        // entries included, is sent with arg1 4 as a Pair of the
                                        // app and its entries.
                                        if (listener != null) {
                                            final Pair<AppInfo, List<CleanerFileEntry>> pair = Pair
                                                    .create(info, entries);
                                            listener.sendMessage(listener
                                                    .obtainMessage(
                                                            2,
                                                            4,
                                                            pair));
                                        }
                                    }

                                    if (futures != null) {
                                        synchronized (futures) {
                                            futures.remove(hashCode());
                                        }
                                    }

                                    return null;
                                }
                            };

                            if (!isReady()) {
                                if (futures != null) {
                                    synchronized (futures) {
                                        futures.put(callable.hashCode(),
                                                trySubmit(executor, callable));
                                    }
                                } else {
                                    try {
                                        callable.call();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                break;
                            }
                        }

                        // Entries resolved by path instead of package are reported one path group
                        // per subtask under arg1 32.
                        for (final Map.Entry<String, ArrayList<CleanerFileEntry>> entry : pathItems
                                .entrySet()) {
                            final String path = entry.getKey();
                            final ArrayList<CleanerFileEntry> entries = entry
                                    .getValue();
                            // A placeholder AppInfo stands for each path group: its package name
                            // is the text "null" and its label is the path, so the listener can
                            // display it.
                            final AppInfo appInfo = new AppInfo();
                            appInfo.packageName = "null";
                            appInfo.label = path;

                            final Callable<Void> callable = new Callable<Void>() {
                                @Override
                                public Void call() {
                                    if (entries != null && !entries.isEmpty()) {
                                        for (final CleanerFileEntry entry : entries) {
                                            if (!whitePathSet.contains(entry
                                                    .getPath())) {
                                                if (entry.getCleanOp() == 2) {
                                                    entry.setFlags(entry
                                                            .getSize());
                                                }
                                            }
                                        }
                                        if (listener != null) {
                                            final Pair<AppInfo, ArrayList<CleanerFileEntry>> pair = Pair
                                                    .create(appInfo, entries);
                                            listener.sendMessage(listener
                                                    .obtainMessage(
                                                            2,
                                                            32,
                                                            pair));
                                        }
                                    }

                                    if (futures != null) {
                                        synchronized (futures) {
                                            futures.remove(hashCode());
                                        }
                                    }

                                    return null;
                                }
                            };

                            if (!isReady()) {
                                if (futures != null) {
                                    synchronized (futures) {
                                        futures.put(callable.hashCode(),
                                                trySubmit(executor, callable));
                                    }
                                } else {
                                    try {
                                        callable.call();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                break;
                            }
                        }
                    }
                }

                // Blocks until the cache, clean-rule and path subtasks queued before this point
                // have finished, before the end messages are sent.
                if (futures != null) {
                    awaitAll(futures);
                }

                // End messages for bits 2, 4 and 32 are sent even after cancellation, so each
                // start message gets its matching end.
                if (listener != null) {
                    listener.sendMessage(listener.obtainMessage(
                            3,
                            2, null));

                    listener.sendMessage(listener.obtainMessage(
                            3,
                            4, null));

                    listener.sendMessage(listener.obtainMessage(
                            3,
                            32, null));
                }
                return null;
            }
        });
    }

    /**
     * Returns null when no pool exists; otherwise the task walks the storage volumes with a
     * JunkScanner and hands residual and APK items to subtasks.
     */
    private Future<Void> scanJunkFiles() {
        final ExecutorService executor = getExecutor();
        if (executor == null) {
            return null;
        }

        // Same bookkeeping as the cache scan: finished subtasks remove themselves by their own
        // hashCode.
        final SparseArray<Future<Void>> futures = new SparseArray<Future<Void>>();

        return executor.submit(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                if (listener != null) {
                    listener.sendMessage(listener.obtainMessage(
                            0,
                            8, null));
                    listener.sendMessage(listener.obtainMessage(
                            0,
                            16, null));
                }

                final boolean scanResidual = isEnabled(8);
                final boolean scanApk = isEnabled(16);

                if (scanResidual || scanApk) {
                    // The scanner is created only when bit 8 or 16 is enabled; otherwise the task
                    // just sends its start and end messages.
                    final JunkScanner scanner = new JunkScanner(getContext(),
                            null);
                    scanner.setListener(new JunkScanner.ScanListener2() {
                        @Override
                        public void onScanItem(final JunkScanner.ScanItem item) {
                            // Each scanned path is sent as a what=1 progress message with arg1 0.
                            if (listener != null) {
                                listener.sendMessage(listener
                                        .obtainMessage(
                                                1,
                                                0,
                                                item.getPath()));
                            }
                            // Cancellation is passed on to the scanner from its own callbacks, so
                            // a running walk can stop without waiting for the outer task.
                            if (isReady()) {
                                scanner.cancel();
                            }
                        }

                        @Override
                        public void onJunkItem(final JunkItems.JunkItem junkItem) {
                            final Callable<Void> callable = new Callable<Void>() {
                                @Override
                                public Void call() {
                                    // Items are routed by type: residual items are reported under
                                    // 8 and APK items under 16, each only when its bit is enabled;
                                    // other item types produce no message.
                                    if (junkItem instanceof JunkItems.ResidualItem) {
                                        if (scanResidual && listener != null) {
                                            listener.sendMessage(listener
                                                    .obtainMessage(
                                                            2,
                                                            8,
                                                            junkItem));
                                        }
                                    } else if (junkItem instanceof JunkItems.ApkItem) {
                                        if (scanApk && listener != null) {
                                            listener.sendMessage(listener
                                                    .obtainMessage(
                                                            2,
                                                            16,
                                                            junkItem));
                                        }
                                    }

                                    if (futures != null) {
                                        synchronized (futures) {
                                            futures.remove(hashCode());
                                        }
                                    }

                                    return null;
                                }
                            };

                            // Once cancelled, new junk items are no longer queued, and the
                            // following check also asks the scanner to stop.
                            if (!isReady()) {
                                if (futures != null) {
                                    synchronized (futures) {
                                        futures.put(callable.hashCode(),
                                                trySubmit(executor, callable));
                                    }
                                } else {
                                    try {
                                        callable.call();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            if (isReady()) {
                                scanner.cancel();
                            }
                        }
                    });
                    // Scans the storage volumes built by JunkScanner; the subtasks queued from its
                    // callbacks are waited for by awaitAll().
                    scanner.scanPaths(JunkScanner.buildVolumeItems(
                            getContext(), false));
                }

                // Called even when neither bit was enabled; an empty array returns at once.
                awaitAll(futures);

                // The deep-scan time is stored as wall-clock milliseconds and only when the scan
                // was not cancelled, so an interrupted scan does not count as complete.
                if (!isReady()) {
                    StorageScanManager.setLastDeepScanTime(getContext(),
                            System.currentTimeMillis());
                }

                if (listener != null) {
                    listener.sendMessage(listener.obtainMessage(
                            3,
                            8, null));
                    listener.sendMessage(listener.obtainMessage(
                            3,
                            16, null));
                }
                return null;
            }
        });
    }

    /**
     * Converts a RejectedExecutionException, which ThreadPoolExecutor throws after shutdown(),
     * into a null future so callers can record it and carry on.
     */
    private static Future<Void> trySubmit(final ExecutorService executor,
            final Callable<Void> callable) {
        try {
            return executor.submit(callable);
        } catch (RejectedExecutionException e) {
            return null;
        }
    }

    /**
     * Copies the pending futures under the lock and waits outside it, so finishing tasks can still
     * take the lock to remove themselves.
     */
    private static void awaitAll(final SparseArray<Future<Void>> futures) {
        if (futures != null) {
            final List<Future<Void>> futureList = new ArrayList<Future<Void>>();
            synchronized (futures) {
                final int count = futures.size();
                for (int i = 0; i < count; ++i) {
                    futureList.add(futures.valueAt(i));
                }
            }
            awaitFutures(futureList);
        }
    }

    /**
     * Waits for each future in list order; null entries are skipped and any failure or
     * interruption is printed and then ignored, so one failed task does not stop the wait on the
     * rest.
     */
    private static void awaitFutures(final List<Future<Void>> futures) {
        if (futures != null) {
            for (final Future<Void> future : futures) {
                if (future != null) {
                    try {
                        future.get();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
