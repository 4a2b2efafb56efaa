/*
 * Holds a snapshot of one installed app: package and version data, system and enabled state,
 * label, description and icon, storage sizes and, when RunningAppScanner fills them, pid and
 * memory use. Label, description and icon are each either loaded or kept as resource ids.
 * createDetailed builds the snapshot from an ApplicationInfo through PackageManager. If asked, it
 * calls fillSizes, which gets package sizes by reflection and blocks for up to five seconds while
 * the stats callback writes the size fields. sizeComparator orders snapshots by cache size,
 * largest first.
 */
package com.ali.money.shield.alicleanerlib.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.RemoteException;
import android.text.TextUtils;

import com.ali.money.shield.alicleanerlib.utils.FileUtils;

import java.lang.reflect.Method;
import java.util.Comparator;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public class AppInfo {
    
    public String packageName;
    public String versionName;
    public int versionCode;
    
    public boolean isSystemApp;
    public boolean enabled;
    
    public String label;
    public int labelRes;
    
    public String description;
    public int descriptionRes;
    
    public Drawable icon;
    public int iconRes;
    
    /**
     * Sizes are in bytes and stay 0 when fillSizes is skipped or its callback never arrives;
     * totalSize is code plus data plus cache.
     */
    public long totalSize = 0;
    public long cacheSize = 0;
    public long dataSize = 0;
    public long codeSize = 0;
    /**
     * Set only by RunningAppScanner.getRunningApps, as this package's share of its process's PSS.
     */
    public long totalPss = 0;
    
    public int pid;
    
    public static final Comparator<AppInfo> sizeComparator = new Comparator() {

        /**
         * 按大小降续排序
         */
        @Override
        public int compare(Object lhs, Object rhs) {
            return compareApps((AppInfo) lhs, (AppInfo) rhs);
        }

        // Null entries sort after non-null ones; otherwise the larger cacheSize comes first. For
        // example, app1 at 10 and app2 at 20 returns 1, which places app1 after app2.
        public int compareApps(AppInfo app1, AppInfo app2) {
            if (app1 == null) {
                return 1;
            } else if (app2 == null) {
                return -1;
            }
            return app2.cacheSize > app1.cacheSize ? 1 : (app2.cacheSize < app1.cacheSize ? -1 : 0);
        }
        
    };

    /**
     * Returns null for a null ApplicationInfo or when createDetailed fails. Sizes are always
     * requested here, so each call can block for up to five seconds.
     */
    public static AppInfo create(Context context, ApplicationInfo appInfo, boolean loadLabel,
            boolean loadDescription, boolean loadIcon) {
        AppInfo result = null;
        if (appInfo != null) {
            result = createDetailed(context, appInfo, loadLabel, loadDescription, loadIcon, true);
        }
        return result;
    }
    
    /**
     * Returns null if any step throws, for example when getPackageInfo no longer finds a package
     * that was removed after the ApplicationInfo was obtained. For each of label, icon and
     * description, only the loaded value or its resource id is set; the other keeps its default.
     */
    public static AppInfo createDetailed(Context context, ApplicationInfo appInfo, boolean loadLabel,
            boolean loadDescription, boolean loadIcon, boolean getSize) {
        AppInfo result = null;
        if (appInfo != null) {
            try {
                PackageManager pkgManager = context.getPackageManager();
                PackageInfo packageInfo = pkgManager.getPackageInfo(appInfo.packageName, 0);
                result = new AppInfo();
                result.packageName = packageInfo.packageName;
                result.versionName = packageInfo.versionName;
                result.versionCode = packageInfo.versionCode;
                result.isSystemApp = isSystemApp(pkgManager, appInfo);
                result.enabled = isEnabled(pkgManager, appInfo);
                if (loadLabel) {
                    result.label = getLabel(pkgManager, appInfo);
                } else {
                    result.labelRes = appInfo.labelRes;
                }
                if (loadIcon) {
                    result.icon = getIcon(pkgManager, appInfo);
                } else {
                    result.iconRes = appInfo.icon;
                }
                if (loadDescription) {
                    result.description = getDescription(pkgManager, appInfo);
                } else {
                    result.descriptionRes = appInfo.descriptionRes;
                }
                if (getSize) {
                    fillSizes(result, pkgManager, appInfo);
                }
            } catch (Exception e) {
                e.printStackTrace();
                result = null;
			}
		}
		return result;
	}

	@SuppressLint("NewApi")
	public static void fillSizes(final AppInfo app,
			PackageManager pkgManager, final ApplicationInfo appInfo) {

		try {

			Method getPackageSizeInfoMethod = PackageManager.class
			        .getMethod("getPackageSizeInfo", new Class[] {
			            String.class,
			            IPackageStatsObserver.class
			        });
			// The latch lets this thread wait for the binder callback, which writes the size
			// fields straight into app.
			final CountDownLatch getStatsCompleteSignal = new CountDownLatch(1);
			final AtomicReference<PackageStats> statsRef = new AtomicReference<PackageStats>(
					null);
			IPackageStatsObserver.Stub getStatsObserver = new IPackageStatsObserver.Stub() {

				@Override
				public void onGetStatsCompleted(PackageStats pStats,
						boolean succeeded) throws RemoteException {
					statsRef.set(pStats);
					if (pStats != null) {
						app.cacheSize = pStats.cacheSize;
						// External cache and data sizes are added only on Honeycomb and later.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							app.cacheSize += pStats.externalCacheSize;
						}
						app.dataSize = pStats.dataSize;
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							app.dataSize += pStats.externalDataSize;
						}
					}
					// Code size prefers the measured APK plus native library size. The reported
					// codeSize, plus externalCodeSize on Ice Cream Sandwich and later, is used
					// only when that measured value is 0 or less.
					app.codeSize = AppInfo.getAppFileSize(appInfo);
					if (app.codeSize <= 0 && pStats != null) {
						app.codeSize = pStats.codeSize;
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
						    app.codeSize += pStats.externalCodeSize;
						}
					}
					// For example, code of 5,000,000, data of 2,000,000 and cache of 1,000,000
					// bytes give a totalSize of 8,000,000.
					app.totalSize = app.codeSize + app.dataSize + app.cacheSize;
					getStatsCompleteSignal.countDown();
				}
			};

			try {
				getPackageSizeInfoMethod.invoke(pkgManager,
						new Object[] { appInfo.packageName, getStatsObserver });
				// No wait is needed if the callback already ran during invoke. Otherwise the wait
				// is capped at five seconds, after which the method returns and the callback may
				// still write the fields later.
				if (getStatsCompleteSignal.getCount() > 0) {
					getStatsCompleteSignal.await(5, TimeUnit.SECONDS);
				}
			} catch (Exception e) {
				e.printStackTrace();
				statsRef.set(null);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

    /**
     * 获取app的安装包大小
     */
    public static long getAppFileSize(ApplicationInfo appInfo) {
        long result = 0;
        
        // sourceDir takes priority over publicSourceDir, and the size of the native library
        // directory is added on top.
        if (appInfo.sourceDir != null) {
            result = FileUtils.getFileSize(appInfo.sourceDir);
        } else if (appInfo.publicSourceDir != null) {
            result = FileUtils.getFileSize(appInfo.publicSourceDir);
        }
        
        if (appInfo.nativeLibraryDir != null) {
            result += FileUtils.getFileSize(appInfo.nativeLibraryDir);   
        }
        
        return result;
    }
    
    private static String getLabel(PackageManager pkgManager, ApplicationInfo appInfo) {
        String result = null;
        CharSequence nameCS = appInfo.loadLabel(pkgManager);
        // An empty or null label falls back to the package name.
        if (!TextUtils.isEmpty(nameCS)) {
            result = nameCS.toString();
        } else {
            result = appInfo.packageName;
        }
        return result;
    }
    
    private static String getDescription(PackageManager pkgManager, ApplicationInfo appInfo) {
        String result = null;
        CharSequence descCS = appInfo.loadDescription(pkgManager);
        // A missing description also falls back to the package name, so description can hold a
        // package name rather than text.
        if (!TextUtils.isEmpty(descCS)) {
            result = descCS.toString();
        } else {
            result = appInfo.packageName;
        }
        return result;
    }
    
    private static Drawable getIcon(PackageManager pkgManager, ApplicationInfo appInfo) {
        Drawable result = null;
        if (pkgManager != null) {
            result = appInfo.loadIcon(pkgManager);
        }
        return result;
    }
    
    private static boolean isEnabled(PackageManager pkgManager, ApplicationInfo appInfo) {
        boolean result = false;
        int setting = pkgManager.getApplicationEnabledSetting(appInfo.packageName);
        // Explicit states decide the result: disabled and disabled-by-user give false, while
        // enabled and disabled-until-used give true. Any other state, such as the default, falls
        // back to the manifest value in appInfo.enabled.
        if (setting == PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                || setting == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER) {
            result = false;
        } else if (setting == PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                || setting == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED) {
            result = true;
        } else {
            result = appInfo.enabled;
        }
        return result;
    }
    
    private static boolean isSystemApp(PackageManager pkgManager, ApplicationInfo appInfo) {
        // Only FLAG_SYSTEM is tested, so updated system apps, which keep that flag, also count as
        // system apps.
        return (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

}
