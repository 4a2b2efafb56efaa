package com.alibaba.master.mediavault.util;

import android.os.Environment;

/**
 * State of the external storage (sdcard).
 */
public class SdcardUtils {

    private static final long MIN_FREE_BYTES = 1024 * 1024;

    public static boolean hasSdcard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * True when the card is mounted but has less than 1 MB left.
     */
    public static boolean isSdcardFull() {
        return hasSdcard() && Environment.getExternalStorageDirectory().getUsableSpace() < MIN_FREE_BYTES;
    }

    /**
     * The card's root path, or null when no card is mounted.
     */
    public static String getSdcardPath() {
        return hasSdcard() ? Environment.getExternalStorageDirectory().getAbsolutePath() : null;
    }
}
