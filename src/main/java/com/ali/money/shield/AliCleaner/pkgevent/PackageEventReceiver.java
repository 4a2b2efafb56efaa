/*
 * Listens for package broadcasts and for a custom antivirus action, and turns two of them into
 * background junk scans that can end in PackageEventDialog. A removal that is not part of a
 * replace, with removal scanning on, runs RemovedPackageJunkTask. That task joins every storage
 * root with the directories the local database lists for the package and scans them for residual
 * files. The custom action, with its flag equal to 1 and with add scanning and auto-delete both
 * on, runs InstalledPackageJunkTask. That task scans every root for an APK of the package, deletes
 * it when auto-delete is on, and reports it. Changed and replaced events are parsed and passed to
 * handlers that return at once.
 */
package com.ali.money.shield.AliCleaner.pkgevent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.ali.money.shield.alicleanerlib.core.JunkCleaner;
import com.ali.money.shield.alicleanerlib.core.JunkItems.ApkItem;
import com.ali.money.shield.alicleanerlib.core.JunkItems.JunkItem;
import com.ali.money.shield.alicleanerlib.core.JunkItems.ResidualItem;
import com.ali.money.shield.alicleanerlib.core.JunkScanner;
import com.ali.money.shield.alicleanerlib.core.JunkScanner.ScanItem;
import com.ali.money.shield.alicleanerlib.core.JunkScanner.ScanListener2;
import com.ali.money.shield.alicleanerlib.core.StorageScanManager;
import com.ali.money.shield.alicleanerlib.provider.CleanerDataManager;
import com.ali.money.shield.alicleanerlib.utils.LogTagUtils;
import com.ali.money.shield.alicleanerlib.utils.StorageUtils;
import com.alibaba.mobile.security.common.util.Logger2;
import com.pnf.dex2jar0;

import java.util.ArrayList;

public class PackageEventReceiver extends BroadcastReceiver {
    private static final String TAG = LogTagUtils.getTag(PackageEventReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        try {
            String action = intent.getAction();
            Uri packageName = intent.getData();
            Logger2.info(TAG, "PackageEventReceiver onReceive action: " + action + " uri: " + packageName);
            if ("com.alibaba.mobile.security.antivirus.HasShowNewVirusDialog".equals(action)) {
                String pkgName = intent.getStringExtra("extraScanPackageName");
                // A missing extraHasShowNewVirusDialog extra defaults to 1, so the scan runs
                // unless the sender sets some other value.
                int showDialog = intent.getIntExtra("extraHasShowNewVirusDialog", 1);
                Logger2.info(TAG, "Add: pkgname=" + pkgName + ",showVirusDialog=" + showDialog);
                if (1 == showDialog) {
                    startInstalledScan(context.getApplicationContext(), pkgName);
                }
            } else if (Intent.ACTION_PACKAGE_CHANGED.equals(action)) {
                // Package broadcasts carry a package: URI, so its scheme-specific part is the bare
                // package name.
                String pkgName = packageName.getSchemeSpecificPart();
                Integer uid = intent.getIntExtra(Intent.EXTRA_UID, 0);
                String[] componentList = intent
                        .getStringArrayExtra(Intent.EXTRA_CHANGED_COMPONENT_NAME_LIST);
                boolean dontKillApp = intent.getBooleanExtra(Intent.EXTRA_DONT_KILL_APP,
                        false);
                onPackageChanged(context, pkgName, uid, componentList, dontKillApp);
            } else if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
                String pkgName = packageName.getSchemeSpecificPart();
                Integer uid = intent.getIntExtra(Intent.EXTRA_UID, 0);
                Logger2.info(TAG, "Replace: pkgname=" + pkgName + " Uid="+uid);
                onPackageReplaced(context, pkgName, uid);
            } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                String pkgName = packageName.getSchemeSpecificPart();
                Integer uid = intent.getIntExtra(Intent.EXTRA_UID, 0);
                Boolean removeData = intent.getBooleanExtra(Intent.EXTRA_DATA_REMOVED, false);
                Boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
                Logger2.info(TAG, "Remove: pkgname=" + pkgName + " Uid="+uid + 
                        "removeData=" + removeData + " repalcing=" + replacing);
                // The application context is passed because the task keeps using it after
                // onReceive returns.
                startRemovedScan(context.getApplicationContext(),
                        pkgName, uid, removeData, replacing);
            }
        } catch (Throwable t) {
            Logger2.warn(TAG, "Unexpceted exception: " + t.toString());
        }
    }

    private void onPackageChanged(Context context, String packageName, Integer uid, String[] componentList, Boolean dontKillApp) {
        return;
    }

    private void onPackageReplaced(Context context, String packageName, Integer uid) {
        return;
    }

    /**
     * A removal flagged as replacing is part of an update, so no residual scan is run for it.
     */
    private void startRemovedScan(Context context, String packageName, Integer uid, Boolean removeData, Boolean replacing) {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        if (replacing) {
            return;
        }

        // if package scan not enabled, do nothing.
        if (!StorageScanManager.isPackageRemoveScanning(context)) {
            return;
        }

        new RemovedPackageJunkTask(context, packageName).execute();
    }

    /**
     * Both settings must be on, add scanning and auto-delete of installed APKs; with either one
     * off, no scan is started.
     */
    private boolean canScan(Context context) {
        if (!StorageScanManager.isPackageAddScanning(context)) {
            return false;
        }
        return StorageScanManager.isAutoDeleteInstalledApk(context);
    }

    private void startInstalledScan(Context context, String packageName) {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        if (TextUtils.isEmpty(packageName)) {
            return;
        }

        if (!canScan(context)) {
            return;
        }

        new InstalledPackageJunkTask(context, packageName).execute();
    }

    /**
     * Holds the residual item reported by the scanner in residualJunk. doInBackground writes it on
     * the worker thread, and onPostExecute reads it on the main thread afterwards.
     */
    static class RemovedPackageJunkTask extends
            AsyncTask<Void, Void, Boolean> {
        Context context;
        String packageName;
        JunkScanner scanner;
        ResidualItem residualJunk;

        RemovedPackageJunkTask(Context context, String packageName) {
            this.context = context;
            this.packageName = packageName;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            dex2jar0.b(dex2jar0.a() ? 1 : 0);
            // With no storage roots there is nothing to scan, and the task reports false.
            String[] roots = StorageUtils.getVolumePaths(context);
            if (roots == null || roots.length == 0) {
                return false;
            }

            // query local database to get residual file list by package name.
            ArrayList<String> residualFiles = CleanerDataManager.getInstance(context).queryDirs(packageName);
            // A null list ends the task. An empty list builds no scan items, so residualJunk stays
            // null and the task returns false.
            if (residualFiles == null) {
                return false;
            }
            // combine storage root with each residual file.
            ArrayList<ScanItem> scanItems = new ArrayList<ScanItem>();
            for (String r : roots) {
                for (String f : residualFiles) {
                    // No separator is added, so the root "/storage/a" and the entry "/x" give
                    // "/storage/a/x". With 2 roots and 3 entries, 6 scan items are built.
                    String path = r + f;
                    scanItems.add(new ScanItem(path));
                }
            }
            // scan these residual files.
            scanner = new JunkScanner(context, new ScanListener2() {
                @Override
                public void onScanItem(ScanItem item) {
                }

                @Override
                public void onJunkItem(JunkItem junk) {
                    dex2jar0.b(dex2jar0.a() ? 1 : 0);
                    // Only type 128 items are kept; a later one replaces an earlier one.
                    if (junk.getType() == 128) {
                        residualJunk = (ResidualItem) junk;
                    }
                }
            });
            long start = System.currentTimeMillis();
            try {
                // scan residual file and show dialog only.
                scanner.setScanFlags(128);
                scanner.setCacheOptions(false, false);
                scanner.scanPaths(scanItems);
            } catch (Exception e) {
                Logger2.warn(TAG, "Unexpected exception: " + e.toString());
            }
            long elapsed = System.currentTimeMillis() - start;
            Logger2.info(TAG, "Remove package: junk data" + residualJunk + " time elapsed: " + elapsed);
            // The time is measured from just before the scan starts. A scan of 8000 ms or more
            // returns false even when residual junk was found.
            if (elapsed >= 8000) {
                // scan took too long, do not show the dialog.
                return false;
            }

            // A found item with a size of zero also returns false, so no dialog is shown for it.
            return residualJunk != null && residualJunk.getSize() > 0;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            dex2jar0.b(dex2jar0.a() ? 1 : 0);
            boolean suc = result.booleanValue();
            // The launch is wrapped so that a failure in start2 is logged instead of being thrown
            // on the main thread.
            if (suc && residualJunk != null) {
                Logger2.info(TAG, "Junk Result: " + residualJunk);
                try {
                    PackageEventDialog.start2(context, residualJunk);
                } catch (Exception e) {
                    Logger2.warn(TAG, "Unexpected exception: " + e.toString());
                }
            } else {
                Logger2.warn(TAG, "residual file for package " + packageName + " not found.");
            }
        }
    }

    /**
     * Scans whole storage roots for an APK of the target package, asks the scanner to stop at the
     * first one, and keeps it in apkJunk for onPostExecute. Unlike the removal task, this one only
     * logs the elapsed time and applies no time limit.
     */
    static class InstalledPackageJunkTask extends
            AsyncTask<Void, Void, Boolean> {
        Context context;
        String packageName;
        ApkItem apkJunk;
        JunkScanner scanner;
        boolean cleaned;

        InstalledPackageJunkTask(Context context, String packageName) {
            this.context = context;
            this.packageName = packageName;
            cleaned = false;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            dex2jar0.b(dex2jar0.a() ? 1 : 0);
            long start = System.currentTimeMillis();
            String[] roots = StorageUtils.getVolumePaths(context);
            if (roots == null || roots.length == 0) {
                return false;
            }

            ArrayList<ScanItem> scanItems = new ArrayList<ScanItem>();
            for (String r : roots) {
                scanItems.add(new ScanItem(r));
            }

            scanner = new JunkScanner(context, new ScanListener2() {
                @Override
                public void onScanItem(ScanItem item) {
                }

                @Override
                public void onJunkItem(JunkItem junk) {
                    dex2jar0.b(dex2jar0.a() ? 1 : 0);
                    // Each type 8 item overwrites apkJunk and asks the scanner to cancel. The
                    // stored item is the last one reported before the scan stops.
                    if (junk.getType() == 8) {
                        ApkItem apk = (ApkItem) junk;
                        // For any status other than 129, the icon is read from the archive file.
                        // The archive's ApplicationInfo gets the file path as both source dirs
                        // before loadIcon is called.
                        if (apk.getStatus() != 129) {
                            // fix the icon for junk item.
                            PackageManager pm = context.getPackageManager();
                            if (pm != null) {
                                PackageInfo info = pm.getPackageArchiveInfo(junk.getPath(), 0);
                                if (info != null) {
                                    ApplicationInfo appInfo = info.applicationInfo;
                                    appInfo.sourceDir = junk.getPath();
                                    appInfo.publicSourceDir = junk.getPath();
                                    Drawable apk_icon = appInfo.loadIcon(pm);
                                    apk.setIcon(apk_icon);
                                }
                            }
                        }
                        apkJunk = apk;
                        scanner.cancel();
                    }
                }
            });
            try {
                scanner.setScanFlags(8);
                // Unlike the removal scan, which turns both cache options off, this scan enables
                // the first one.
                scanner.setCacheOptions(true, false);
                scanner.setTargetPackage(packageName);
                scanner.scanPaths(scanItems);
            } catch (Exception e) {
                Logger2.warn(TAG, "Unexpected exception: " + e.toString());
            }

            long elapsed = System.currentTimeMillis() - start;
            Logger2.info(TAG, "Install package: junk data " + apkJunk + " time elapsed: " + elapsed);

            // When auto-delete is on, the APK is deleted here on the worker thread. The task still
            // returns true, so the dialog is launched for the item in either case.
            if (apkJunk != null) {
                // If auto delete installed apk enabled, auto delete it.
                if (StorageScanManager.isAutoDeleteInstalledApk(context)) {
                    JunkCleaner cleaner = new JunkCleaner(context);
                    cleaner.deleteItem(apkJunk);
                    cleaned = true;
                }
                return true;
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            dex2jar0.b(dex2jar0.a() ? 1 : 0);
            boolean suc = result.booleanValue();
            // The dialog is launched with the application context that startInstalledScan passed
            // in. start2 adds the new-task flag that this context needs.
            if (suc && apkJunk!=null) {
                Logger2.info(TAG, "Junk Result: " + apkJunk);
                try {
                    PackageEventDialog.start2(context, apkJunk);
                } catch (Exception e) {
                    Logger2.warn(TAG, "Unexpected exception: " + e.toString());
                }
            } else {
                Logger2.warn(TAG, "apk file for package " + packageName + " not found.");
            }
        }
    }
}
