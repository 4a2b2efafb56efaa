/*
 * Installs a downloaded package-cache database from an update directory into the app's database
 * directory, through one shared DbUpdater instance. The updater looks for pkgcache_all.db under
 * the given directory. If no installed copy exists, that file becomes the installed database and
 * is registered with CleanerProvider; otherwise it is copied beside the installed one as
 * pkgcache.tmp. The source file is deleted afterwards whether or not the copy worked, and the
 * copy's result is returned.
 */
package com.ali.money.shield.alicleanerlib.update;

import android.content.Context;

import com.ali.money.shield.alicleanerlib.provider.CleanerProvider;
import com.ali.money.shield.alicleanerlib.utils.FileUtils;
import com.ali.money.shield.alicleanerlib.utils.LogTagUtils;
import com.alibaba.mobile.security.common.util.Logger2;
import com.pnf.dex2jar0;

import java.io.File;

public class PkgCacheUpdater {
    private static final String TAG = LogTagUtils.getTag(PkgCacheUpdater.class);
    public static final DbUpdater pkgCacheUpdater = new DbUpdater() {
        @Override
        public boolean updateDatabase(Context context, String newDatabaseDir, int newDatabaseVersion) {
            dex2jar0.mark(dex2jar0.check() ? 1 : 0);
            boolean updated = false;
            String updateDbFileFullName = newDatabaseDir
                    + File.separator + "pkgcache_all.db";
            // The temporary name is used only when an installed database already exists, so the
            // live pkgcache_all.db is never overwritten here; this method does not move the .tmp
            // file into place.
            String downloadDbFileFullName = context.getDatabasePath(
                    "pkgcache.tmp").toString();
            String formalDbFileFullName = context.getDatabasePath(
                    "pkgcache_all.db").toString();

            // 检查升级目录下是否有升级包：pkgcache_all.db
            if (FileUtils.pathExists(updateDbFileFullName)) {
                // 先检测本地是否有正式库，没有的话,就把升级包移动到正式路径下；反之，将升级包存为临时库
                if (FileUtils.pathExists(formalDbFileFullName)) {
                    updated = FileUtils.copyFile(updateDbFileFullName, downloadDbFileFullName,
                            false);
                } else {
                    updated = FileUtils.copyFile(updateDbFileFullName, formalDbFileFullName,
                            false);
                    // Registration happens only on a first install that succeeded; a failed copy
                    // skips it and the method returns false.
                    if (updated) {
                        // 注册大包
                        CleanerProvider.registerBigCache(context);
                    }
                }
                // delete the update package file
                final File scanFile = new File(updateDbFileFullName);
                // The package is removed even after a failed copy, so a later retry needs a fresh
                // file in newDatabaseDir.
                FileUtils.deleteFile(scanFile);

                Logger2.debug(TAG, "UpdateScheduleReceiver-> Pkg cache big database update result = "
                        + updated);
            } else {
                Logger2.debug(TAG,
                        "UpdateScheduleReceiver-> Pkg cache big database update result = false");
            }
            // False both when no package was found and when the copy failed.
            return updated;
        }
    };

    /**
     * Contract for installing a database found in newDatabaseDir; the result reports whether the
     * new file was put in place.
     */
    public interface DbUpdater {
        boolean updateDatabase(Context context, String newDatabaseDir, int newDatabaseVersion);
    }
}
