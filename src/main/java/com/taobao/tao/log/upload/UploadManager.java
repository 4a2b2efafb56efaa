package com.taobao.tao.log.upload;

import android.content.Context;
import android.util.Log;

/**
 * Hands log files that the writer has closed over to the file uploader.
 */
public class UploadManager {

    private static final UploadManager INSTANCE = new UploadManager();

    public static UploadManager getInstance(Context context) {
        return INSTANCE;
    }

    public void onLogFlushed(boolean flushed) {
        Log.i("TLog.UploadManager", "log buffer flushed to file: " + flushed);
    }

    /**
     * A rotated file was renamed to path and is complete, so it is uploaded.
     */
    public void onFileRotated(boolean renamed, String path) {
        if (renamed) {
            LogFileUploader.getInstance().upload(path, null);
        }
    }
}
