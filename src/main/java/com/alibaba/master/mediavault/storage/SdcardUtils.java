package com.alibaba.master.mediavault.storage;

import android.content.Context;
import android.os.Environment;

import com.ali.money.shield.alicleanerlib.utils.StorageUtils;

/**
 * Storage roots for the vault: the primary volume, every mounted volume, and the app's own
 * folder for decrypted copies.
 */
public class SdcardUtils {

    public static String getPrimaryStoragePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * May return null when the platform does not list its volumes.
     */
    public static String[] getVolumePaths(Context context) {
        return StorageUtils.getVolumePaths(context);
    }

    /**
     * The cache dir: decrypted copies are written here and swept by MediaVaultManager.
     */
    public static String getAppStorageDir(Context context) {
        return context.getCacheDir().getAbsolutePath();
    }
}
