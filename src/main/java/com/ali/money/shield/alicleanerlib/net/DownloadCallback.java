/*
 * Abstract listener for one download: onStart, then any onProgress calls, then either onError with
 * a message or onSuccess with the directory and file name.
 */
package com.ali.money.shield.alicleanerlib.net;

public abstract class DownloadCallback {

    private String tag = null;

    public DownloadCallback(String tag) {
        this.tag = tag;
    }

    public abstract void onStart();

    public abstract void onProgress(long totalSize, long downloadSize, long startFrom);

    public abstract void onError(String errorCode);

    public abstract void onSuccess(String savePath, String fileName);
}
