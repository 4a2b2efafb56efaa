/*
 * Keeps a lazily built cache of installed packages, keyed by lowercase name, and answers lookups
 * from it; it also verifies APK files on disk by parsing them into ApkEntity objects. execute must
 * run first to supply the Context and PackageManager that refreshPackageList, getApkEntity and
 * hasPackage use, and those three synchronize on the instance. File verification runs either
 * synchronously, through a native verifier that calls back into tryToParsePackage, or
 * asynchronously, through ApkVerifier with a lock and a condition carrying the callback's result
 * back to the waiting caller. Paths under verification can be recorded with timestamps in
 * SystemStats, so that entries still present after ten seconds are reported as crashes.
 */
package com.ali.money.shield.alicleanerlib.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Pair;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.mobile.security.common.statistics.Statistics;
import com.alibaba.mobile.security.common.util.HashUtils2;
import com.alibaba.mobile.security.common.util.Logger2;
import com.ali.money.shield.alicleanerlib.utils.LogTagUtils;
import com.ali.money.shield.alicleanerlib.utils.NativeLibLoader;
import com.ali.money.shield.alicleanerlib.utils.SystemStats;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class ApkManager extends CleanTask {
    private Context context;
    private static final String TAG = LogTagUtils.getTag(ApkManager.class);

    /**
     * The ApkEntity half of each pair stays null until getApkEntity fills it on the first request
     * for that package.
     */
    private Map<String, Pair<PackageInfo, ApkEntity>> packageCache; // packagename and real packages
    /**
     * Null means no refresh has run yet, which makes the next refreshPackageList call load the
     * list.
     */
    private List<PackageInfo> packageList;
    private PackageManager packageManager = null;
    /**
     * Created in execute, and stays null if the X.509 factory cannot be obtained.
     */
    private CertificateFactory certificateFactory = null;

    public ApkManager() {   
    }

    @Override
    public void execute(Context context) {
        this.context = context;
        packageManager = context.getPackageManager();
        try {
            certificateFactory = CertificateFactory.getInstance("X.509");
        } catch (CertificateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getType() {
        return 0;
    }

    /**
     * Rebuilds the list and the cache when forced or when nothing has been loaded yet; otherwise
     * it only returns the current count. Both fields are cleared first, so a throw during the
     * reload leaves both null and the next call tries again.
     */
    public int refreshPackageList(boolean force) {
        synchronized (this) {
            if (packageList == null || force) {
                packageList = null;
                packageCache = null;
                packageList = packageManager.getInstalledPackages(0);

                // fall back to the shell when the package manager reports too few packages
                if (packageList == null || packageList.size() < 8) {
                    if (packageList == null) {
                        packageList = new ArrayList<PackageInfo>();
                    }
                    try {
                        Process process = Runtime.getRuntime().exec("pm list package");
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                        try {
                        String line = null;
                        while ((line = bufferedReader.readLine()) != null) {
                            Logger2.debug(TAG, "runCommand pm list package, line=" + line);
                            // Keeps the text after the first colon, so package:com.example.app
                            // gives com.example.app. A line without a colon is used whole, because
                            // indexOf returns -1 and -1 + 1 is 0.
                            String packageName = line.substring(line.indexOf(":") + 1);
                            Logger2.debug(TAG, "runCommand pm list package, packageName=" + packageName);
                            try {
                                PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
                                packageList.add(packageInfo);
                            } catch (Exception exp) {
                            }
                        }
                        } finally {
                            // Destroys the process and closes the reader even if reading throws.
                            // Any failure of the shell path is ignored, and the list keeps
                            // whatever was already added.
                            process.destroy();
                            bufferedReader.close();
                        }
                    } catch (Throwable e) {
                    }
                }

                Logger2.debug(TAG, "mPkgList:" + ((packageList != null) ? packageList.size() : 0));

                // Keys are lowercased so that lookups ignore case; if two names differ only in
                // case, the one later in the list wins.
                packageCache = new TreeMap<String, Pair<PackageInfo, ApkEntity>>();
                PackageInfo pi;
                for (int i = 0; i < packageList.size(); i++) {
                    pi = packageList.get(i);
                    packageCache.put(pi.packageName.toLowerCase(), new Pair<PackageInfo, ApkEntity>(pi, null));
                }
            }
            return packageList.size();
        }
    }

    /**
     * Builds the entity lazily with needFlag -1, which sets every bit so that label, version code
     * and version name are all filled, then stores it back in the cache. Returns null for an
     * unknown package. If filling yields null, the cached pair keeps its null entity and the next
     * call tries again.
     */
    public ApkEntity getApkEntity(String packageName) {
        synchronized (this) {
            refreshPackageList(false);
            packageName = packageName.toLowerCase();
            Pair<PackageInfo, ApkEntity> pair = packageCache.get(packageName);
            if (pair != null) {
                if (pair.second == null) {
                    ApkEntity apkInfo = fillApkEntity(packageManager, pair.first, -1);
                    if (apkInfo != null) {
                        pair = new Pair<PackageInfo, ApkEntity>(pair.first, apkInfo);
                        packageCache.put(packageName, pair);
                    }
                }
                return pair.second;
            }
            return null;
        }
    }

    /**
     * Trusts the cache only when it holds at least 8 packages, the same threshold
     * refreshPackageList uses. Otherwise it asks the package manager directly, using the name as
     * given rather than lowercased.
     */
    public boolean hasPackage(String packageName) {
        synchronized (this) {
            refreshPackageList(false);
            if (packageCache != null && packageCache.size() >= 8) {
                return packageCache.containsKey(packageName.toLowerCase());
            } else {
                PackageInfo pi = null;
                try {
                    pi = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
                } catch (PackageManager.NameNotFoundException e) {
                }
                if (pi != null) {
                    return true;
                }
                return false;
            }
        }
    }

    /**
     * Stores the path with the current time in the JSON kept by SystemStats; recording the same
     * path again overwrites its time. Locking on SystemStats.class keeps this read-modify-save
     * cycle from interleaving with removeCrashedApk or checkCrashedApks.
     */
    public static void recordCrashedApk(Context context, String filePath) {
        synchronized (SystemStats.class) {
            JSONObject storage =  SystemStats.getVerifyingApkFiles(context);
            if (storage == null) {
                storage = new JSONObject();
            }
            storage.put(filePath, System.currentTimeMillis());
            SystemStats.saveVerifyingApkFiles(context, storage);
        }
    }

    /**
     * Saves only when the path was actually present, so nothing is written when nothing changed.
     */
    public static void removeCrashedApk(Context context, String filePath) {
        synchronized (SystemStats.class) {
            JSONObject storage =  SystemStats.getVerifyingApkFiles(context);
            if (storage != null) {
                Object time = storage.remove(filePath);
                if (time != null) { // found
                    SystemStats.saveVerifyingApkFiles(context, storage);
                }
            }
        }
    }

    /**
     * Treats any recorded path older than 10000 ms as a crash. For example, an entry recorded at t
     * and checked at t+15000 gives a difference of 15000, which exceeds the limit, so it is
     * removed from storage and reported. Entries younger than 10 s are kept, and storage is saved
     * only if something was removed. All errors are logged and swallowed.
     */
    public static void checkCrashedApks(Context context) {
        try {
            synchronized (SystemStats.class) {
                JSONObject storage =  SystemStats.getVerifyingApkFiles(context);
                if (storage != null) {
                    long time = System.currentTimeMillis();
                    ArrayList<Map.Entry<String, Object>> crashedApks = null;
                    Map.Entry<String, Object> entry;
                    Iterator<Map.Entry<String, Object>> iterator = storage.entrySet().iterator();

                    while (iterator.hasNext()) {
                        entry = iterator.next();
                        // Assumes each value is a Long, as written by recordCrashedApk. A value of
                        // any other type throws ClassCastException, which ends the check through
                        // the outer catch.
                        Long time2 = (Long) entry.getValue();
                        if (time - time2 > 10000) {
                            if (crashedApks == null) {
                                crashedApks = new ArrayList<Map.Entry<String,Object>>(storage.size());
                            }
                            crashedApks.add(entry);
                            iterator.remove();
                        }
                    }

                    if (crashedApks != null) {
                        reportCrashedApks(crashedApks);
                        SystemStats.saveVerifyingApkFiles(context, storage);
                    }
                }
            }
        } catch (Throwable e) {
            Logger2.error(TAG, "check crashed apk error", e);
        }
    }

    /**
     * Reports on a new thread so the caller is not held up reading and hashing files. Entries
     * whose file no longer exists are skipped, and each event carries the path, the formatted
     * time, the size, a hex header and the MD5.
     */
    private static void reportCrashedApks(final ArrayList<Map.Entry<String, Object>> entries) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
                    for (Map.Entry<String, Object> entry : entries) {
                        String file = entry.getKey();
                        File f = new File(file);
                        if (f.isFile()) {
                            Long time = (Long) entry.getValue();
                            Map<String, String> data = new HashMap<String, String>(5);
                            data.put("file", file);
                            data.put("time", format.format(new Date(time)));
                            data.put("size", String.valueOf(f.length()));
                            data.put("header", readFileHeader(f, 64));
                            data.put("md5", HashUtils2.md5OfFile(f));
                            Statistics.onEvent("cleaner_scan_apk_error", data);
                        }
                    }
                } catch (Throwable e) {
                    Logger2.error(TAG, "report crashed apk file error", e);
                }
            }
        }).start();
    }

    /**
     * Returns the bytes as hex only when a single read fills the whole buffer. A shorter file, a
     * short read or any error gives an empty result.
     */
    private static String readFileHeader(File f, int headerSize) {
        DataInputStream in = null;
        try {
            byte[] buffer = new byte[headerSize];
            in = new DataInputStream(new FileInputStream(f));
            int len = in.read(buffer);
            if (len == headerSize) {
                return HashUtils2.toHexRange(buffer, 0, len);
            }
        } catch (Throwable e) {
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
        return "";
    }

    /**
     * Carries a numeric code alongside the message: 241 for an empty path, 254 for a connection or
     * interrupt failure, or otherwise the verifier's own result code.
     */
    public static class VerifyApkException extends Exception {
        public int errorCode;

        public VerifyApkException(int error, String message) {
            super(message);
            errorCode = error;
        }
    }

    /**
     * The holder's lock is taken before the request is sent. The callback must take the same lock,
     * so it cannot signal before await releases it, and await then waits for onVerifyComplete or
     * onVerifyError. Any result other than 7 is thrown as a VerifyApkException carrying that code,
     * and the preset 255 makes an unfilled holder count as a failure.
     */
    public static ApkEntity verifyApk(Context context, String filePath, int needFlag) throws VerifyApkException {
        if (TextUtils.isEmpty(filePath)) {
            throw new VerifyApkException(241, "file not exists: " + filePath);
        }
        VerifyResultHolder resultHolder = new VerifyResultHolder();
        resultHolder.result = 255;
        try {
            Logger2.debug(TAG, "Verifying file: " + filePath);
            resultHolder.lock.lock();

            if (!ApkVerifier.verifyOnce(context, filePath, needFlag, resultHolder)) {
                throw new VerifyApkException(254, "verify connection error.");
            }

            resultHolder.condition.await();
            if (resultHolder.result != 7) {
                throw new VerifyApkException(resultHolder.result, "invalid apk file.");
            }
            return resultHolder.entity;
        } catch (InterruptedException e) {
            Logger2.error(TAG, "wait for verify result error.", e);
            throw new VerifyApkException(254, "interrupted: " + e);
        } finally {
            // Runs on every path, including the throws above, so the lock is never left held.
            resultHolder.lock.unlock();
            Logger2.debug(TAG, "Verified: " + resultHolder.result);
        }
    }

    /**
     * Passes ApkVerifier's callback to the thread waiting in verifyApk. Each callback sets the
     * fields and signals under the same lock, so the waiter sees the new values once it wakes.
     */
    static class VerifyResultHolder implements ApkVerifier.VerifyCallback {
        int result = 7;
        ApkEntity entity = null;

        ReentrantLock lock = new ReentrantLock();
        Condition condition = lock.newCondition();

        @Override
        public void onVerifyStart(String filePath) {
        }

        @Override
        public void onVerifyComplete(String filePath, int result, ApkEntity entity) {
            lock.lock();
            this.result = result;
            this.entity = entity;
            condition.signal();
            lock.unlock();
        }

        /**
         * Sets the generic failure code 255 and leaves the entity untouched.
         */
        @Override
        public void onVerifyError(String filePath) {
            lock.lock();
            result = 255;
            condition.signal();
            lock.unlock();
        }
    }

    /**
     * Takes the name and JNI signature of tryToParsePackage together with the file and flags,
     * returns a result code and fills the given entity.
     */
    private static native int verifyApkFileNative(String tryParsePackageMu, String tryParsePackageSi, Context context, String filePath, int needFlag, ApkEntity entity);

    /**
     * Always returns an entity whose result holds the outcome: 241 for an empty path, 255 when the
     * native library is not loaded, and otherwise the native verifier's code, with 7 meaning
     * success.
     */
    public static ApkEntity getApkInfo(Context context, String filePath, int needFlag) {
        ApkEntity apkInfo = new ApkEntity();
        if (TextUtils.isEmpty(filePath)) {
            apkInfo.result = 241;
        } else if (!NativeLibLoader.isLoaded()) {
            apkInfo.result = 255;
        } else {
            int result = verifyApkFile(context, filePath, needFlag, apkInfo);
            apkInfo.result = result;
            if (result != 7) {
                Logger2.warn(TAG, "invalid apk file: " + filePath + " result: " + result);
            }
        }
        return apkInfo; 
    }

    /**
     * Returns 255 if the reflection lookup or the native call throws.
     */
    public static int verifyApkFile(Context context, String filePath, int needFlag, ApkEntity entity) {
        int ret = 255;
        try {
            Method tryParsePackage = ApkManager.class.getDeclaredMethod("tryToParsePackage",
                    Context.class, String.class, int.class, ApkEntity.class);

            // name and JNI signature of the callback handed to the native verifier
            String tryParsePackageMu = tryParsePackage.getName();
            String tryParsePackageSi = "(Landroid/content/Context;Ljava/lang/String;ILcom/ali/money/shield/alicleanerlib/core/ApkEntity;)I";
            // Up to Android 7.1 the signature is read through Method's non-public getSignature,
            // with dots turned into slashes. If that fails, or on later versions, the literal
            // above is used.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                try {
                    Method getSignature = tryParsePackage.getClass().getDeclaredMethod("getSignature");
                    getSignature.setAccessible(true);
                    tryParsePackageSi = ((String) getSignature.invoke(tryParsePackage)).replace('.', '/');
                } catch (Exception e) {
                }
            }
            ret = verifyApkFileNative(tryParsePackageMu, tryParsePackageSi, context, filePath, needFlag, entity);
        } catch (NoSuchMethodException e) {
            Logger2.warn(TAG, "verifyApkFile error: " + e);
            ret = 255;
        } catch (Throwable e) {
            Logger2.warn(TAG, "verifyApkFile error: " + e);
            ret = 255;
        }
        return ret;
    }

    // Called by name from verifyApkFileNative.
    // Result codes: 7 parsed, 8 no package info, 9 out of memory, 255 other failure.
    public static int tryToParsePackage(Context context, String filePath, int needFlag, ApkEntity entity) {
        // Starting at 255 means any throwable other than OutOfMemoryError leaves the generic
        // failure code.
        int ret = 255;
        ApkEntity apkInfo = null;
        boolean success = false;
        try {
            apkInfo = parseApkPackage(context, filePath, needFlag);
            success = true;
        } catch (OutOfMemoryError e) {
            Logger2.warn(TAG, "tryToParsePackage: exception: " + e);
            ret = 9;
        } catch (Throwable e) {
            Logger2.warn(TAG, "tryToParsePackage: exception: " + e);
        } finally {
            // Only a normal return from parseApkPackage reaches 7 or 8, and 8 means no package
            // info was found. Because copyFrom(null) changes nothing, the caller's entity keeps
            // its old fields on failure and only its result is updated.
            if (success) {
                if (apkInfo != null) {
                    ret = 7;
                } else {
                    ret = 8;
                }
            }
            if (entity != null) {
                entity.copyFrom(apkInfo);
                entity.result = ret;
            }
        }
        return ret;
    }

    /**
     * Reads the label from the APK's own resources through reflection on PackageParser and
     * AssetManager. It parses the package to get labelRes, builds a Resources over an AssetManager
     * pointed at the file using the current display metrics and configuration, then resolves
     * labelRes. Returns null when labelRes is 0, the text is null or any step fails.
     */
    public static String getAppLabelFromApk(Context context, String apkPath) {
        // This is the PackageParser class
        String appName = null;
        try {
            Class<?> class1 = Class.forName("android.content.pm.PackageParser");
            Object pp = class1.getConstructor(String.class).newInstance (
                    apkPath);
            DisplayMetrics dm = new DisplayMetrics();
            dm.setToDefaults ();
            Method method = class1
                    .getDeclaredMethod(
                        "parsePackage",
                        new Class[] { File.class, String.class,
                                DisplayMetrics.class, int.class });
            Object pkg = method.invoke(pp, new Object[] { new File(apkPath), apkPath, dm, 0 });
            Field label = pkg.getClass().getDeclaredField("applicationInfo");
            ApplicationInfo ai = (ApplicationInfo) label.get(pkg);
            Class<?> assetMagCls = Class.forName("android.content.res.AssetManager");
            Constructor<?> assetMagCt = assetMagCls.getConstructor((Class[]) null);
            Object assetMag = assetMagCt.newInstance((Object[]) null);
            Method assetMag_addAssetPathMtd = assetMagCls.getDeclaredMethod("addAssetPath", new Class[] { String.class });
            assetMag_addAssetPathMtd.invoke(assetMag, new Object[] { apkPath });
            Class<?> resCls = Resources.class;
            Constructor<?> resCt = resCls.getConstructor(new Class[] { assetMag.getClass(),
                    context.getResources().getDisplayMetrics().getClass(),
                    context.getResources().getConfiguration().getClass() });
            Resources res = (Resources) resCt.newInstance(new Object[] { assetMag,
                            context.getResources().getDisplayMetrics(),
                            context.getResources().getConfiguration() });
            if (ai.labelRes != 0) {
                CharSequence str = res.getText(ai.labelRes);
                if (str != null) {
                    appName = str.toString();
                }
            }
        } catch (NoSuchMethodException e) {
            // fall back to the no-argument PackageParser constructor and parsePackage(File, int)
            Logger2.debug(TAG, e.toString());

            // Repeats the same steps with the no-argument constructor and the parsePackage(File,
            // int) overload; failures here are only logged.
            try {
                // This is the PackageParser class
                Class<?> class1 = Class.forName("android.content.pm.PackageParser");
                Object pp = class1.getConstructor().newInstance();
                DisplayMetrics dm = new DisplayMetrics();
                dm.setToDefaults ();
                Method method = class1.getDeclaredMethod("parsePackage", new Class[] { File.class, int.class });
                Object pkg = method.invoke(pp, new Object[] { new File(apkPath), 0 });
                Field label = pkg.getClass().getDeclaredField("applicationInfo");
                ApplicationInfo ai = (ApplicationInfo) label.get(pkg);
                Class<?> assetMagCls = Class.forName("android.content.res.AssetManager");
                Constructor<?> assetMagCt = assetMagCls.getConstructor((Class[]) null);
                Object assetMag = assetMagCt.newInstance((Object[]) null);
                Method assetMag_addAssetPathMtd = assetMagCls.getDeclaredMethod("addAssetPath", new Class[] { String.class });
                assetMag_addAssetPathMtd.invoke(assetMag, new Object[] { apkPath });
                Class<?> resCls = Resources.class;
                Constructor<?> resCt = resCls.getConstructor(new Class[] { assetMag.getClass(),
                        context.getResources().getDisplayMetrics().getClass(),
                        context.getResources().getConfiguration().getClass() });
                Resources res = (Resources) resCt.newInstance(new Object[] { assetMag,
                                context.getResources().getDisplayMetrics(),
                                context.getResources().getConfiguration() });

                if (ai.labelRes != 0) {
                    CharSequence str = res.getText(ai.labelRes);
                    if (str != null) {
                        appName = str.toString();
                    }
                }
            } catch (NoSuchMethodException e2) {
                Logger2.debug(TAG, e2.toString());
            } catch (OutOfMemoryError e2) {
                Logger2.debug(TAG, e2.toString());
                System.gc();
            } catch (Throwable e2) {
                Logger2.debug(TAG, e2.toString());
            }
        } catch (OutOfMemoryError e) {
            Logger2.debug(TAG, e.toString());
            // Out of memory is logged and followed by a garbage-collection request, and the label
            // stays null.
            System.gc();
        } catch (Throwable e) {
            Logger2.debug(TAG, e.toString());
        }
        return appName;
    }

    public static ApkEntity verifyApkFileSimple(Context context, String filePath) throws VerifyApkException {
        return verifyApk(context, filePath, -1);
    }

    /**
     * OutOfMemoryError is rethrown after a garbage-collection request so that tryToParsePackage
     * can report code 9. Any other error is swallowed and yields null, which tryToParsePackage
     * turns into code 8.
     */
    private static ApkEntity parseApkPackage(Context context, String filePath, int needFlag) throws OutOfMemoryError {
        ApkEntity apkInfo = null;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES);
            apkInfo = fillApkEntity(pm, packageInfo, needFlag);
            // flag 2: label requested
            if (apkInfo != null && (needFlag & 2) == 2) {
                // A label read from the APK's resources replaces the one from getApplicationLabel;
                // a null result keeps the earlier label.
                String appLabel = getAppLabelFromApk(context, filePath);
                if (appLabel != null) {
                    apkInfo.setLabel(appLabel);
                }
            }
        } catch (OutOfMemoryError e) {
            Logger2.debug(TAG, e.toString());
            System.gc();
            throw e;
        } catch (Throwable e) {
            Logger2.debug(TAG, e.toString());
        }
        return apkInfo;
    }

    /**
     * Returns null only for a null PackageInfo. The package name is always set, and each other
     * field only when its bit is set. For example, needFlag 6 (2|4) gives the label and version
     * name but leaves versionCode at 0, while needFlag -1 fills all three.
     */
    private static ApkEntity fillApkEntity(PackageManager pm, PackageInfo packageInfo, int needFlag) {
        if (packageInfo == null) {
            return null;
        }
        ApplicationInfo applicationInfo = packageInfo.applicationInfo;
        ApkEntity apkEntity = new ApkEntity();
        apkEntity.setPackageName(packageInfo.packageName);
        // flags: 2 label, 8 version code, 4 version name
        if ((needFlag & 2) == 2) {
            // A failure to load the label is ignored and leaves the label null.
            try {
                CharSequence label = pm.getApplicationLabel(applicationInfo);
                if (label != null) {
                    String labelStr = label.toString();
                    apkEntity.setLabel(labelStr);
                }
            } catch (Exception e) {
            }
        }
        if ((needFlag & 8) == 8) {
            apkEntity.setVersionCode(packageInfo.versionCode);
        }
        if ((needFlag & 4) == 4) {
            apkEntity.setVersionName(packageInfo.versionName);
        }
        return apkEntity;
    }
}
