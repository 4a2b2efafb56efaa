/*
 * Downloads one URL into a file under a save directory and reports the outcome through a
 * DownloadCallback. run() first confirms the target stays inside the save directory. It then
 * streams the response body to disk in 4 KB chunks, reporting the running byte count after each
 * chunk. When an expected MD5 was given, it hashes the same bytes and compares the lowercase hex
 * digest. Any exception becomes an onError message, and the streams and connection are closed in
 * every case.
 */
package com.ali.money.shield.alicleanerlib.net;

import android.text.TextUtils;
import android.util.Log;

import com.pnf.dex2jar0;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

import javax.net.ssl.HttpsURLConnection;

public class DownloadTask implements Runnable {
    private static final String TAG = DownloadTask.class.getSimpleName();

    private String saveDir = null;
    private String fileName = null;

    private String url = null;
    private String md5 = null;

    private DownloadCallback callback = null;
    private String filePath = null;

    public String getUrl() {
        return url;
    }

    public DownloadTask(String name, String url, String md5, String savePath, DownloadCallback callback) {
        this.url = url;
        this.md5 = md5;
        this.saveDir = savePath;
        this.fileName = name;
        // The path is a plain string join, so a name holding '..' or separators can point
        // elsewhere; run() rejects that through isInsideSaveDir.
        this.filePath = savePath + File.separator + name;
        this.callback = callback;
    }

    private void notifyStart() {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        if (callback != null) {
            callback.onStart();
        } else {
            Log.i(TAG, "HttpTaskWrapper: onStart callback is null");
        }
    }

    /**
     * Reports saveDir and fileName; the savePath argument is not used.
     */
    private void notifySuccess(String savePath) {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        if (callback != null) {
            callback.onSuccess(saveDir, fileName);
        } else {
            Log.i(TAG, "HttpTaskWrapper: onSuccess callback is null");
        }
    }

    private void notifyError(String error) {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        if (callback != null) {
            if (error != null) {
                callback.onError(error);
            } else {
                callback.onError(null);
            }
        } else {
            Log.i(TAG, "HttpTaskWrapper: onError callback is null");
        }
    }

    /**
     * The total size and start offset are always passed as -1.
     */
    private void notifyProgress(long downloadSize) {
        if (callback != null) {
            callback.onProgress(-1, downloadSize, -1);
        }
    }

    @Override
    public void run() {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        HttpURLConnection connection = null;
        InputStream input = null;
        OutputStream output = null;

        // onStart fires before validation, so a rejected file name still produces a start followed
        // by an error.
        notifyStart();
        try {
            File file = new File(filePath);
            if (!isInsideSaveDir(file)) {
                notifyError("Download file failed: invalid file name " + fileName);
                return;
            }
            URL httpUrl = null;
            httpUrl = new URL(url);
            if (url.startsWith("https://")) {
                connection = (HttpsURLConnection) httpUrl.openConnection();
                // identity asks the server for an unencoded body, so the bytes written and hashed
                // are the file itself.
                connection.setRequestProperty("Accept-Encoding", "identity");
                input = connection.getInputStream();
            } else {
                connection = (HttpURLConnection) httpUrl.openConnection();
                connection.setRequestProperty("Accept-Encoding", "identity");
                input = connection.getInputStream();
            }
            // An existing file is deleted and recreated, so a previous download is replaced rather
            // than extended.
            if (file.exists()) {
                file.delete();
                file.createNewFile();
            }
            MessageDigest messageDigest = null;
            if (!TextUtils.isEmpty(md5)) {
                messageDigest = MessageDigest.getInstance("MD5");
            }
            output = new FileOutputStream(file);
            byte[] buffer = new byte[4096];
            int len = 0;
            long downloadSize = 0;
            while ((len = input.read(buffer)) > 0) {
                output.write(buffer, 0, len);
                if (messageDigest != null) {
                    messageDigest.update(buffer, 0, len);
                }
                downloadSize += len;
                notifyProgress(downloadSize);
            }
            output.flush();
            output.close();
            // Nulling output keeps the finally block from closing it a second time.
            output = null;

            if (messageDigest != null) {
                String hashVal = toHex(messageDigest.digest()).toLowerCase();
                // equals is case sensitive, so the expected md5 must be lowercase hex to match; a
                // mismatch reports an error after the file has already been written.
                if (md5.equals(hashVal)) {
                    notifySuccess(filePath);
                } else {
                    notifyError("string.plugin_md5_error");
                }
            } else {
                notifySuccess(filePath);
            }
        } catch (Exception e) {
            notifyError("Download file failed: " + e.toString());
        } finally {
            // 关闭流
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Resolves both paths canonically and requires a trailing separator on the base. With saveDir
     * /data/files, name a.zip gives /data/files/a.zip and passes, while ../a.zip gives /data/a.zip
     * and fails. An empty name also fails, because its canonical path /data/files lacks the
     * trailing separator. The separator also stops /data/files2/x from matching.
     */
    private boolean isInsideSaveDir(File file) throws IOException {
        String base = new File(saveDir + File.separator).getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * Writes two lowercase hex digits per byte, high nibble first. The masks act on the
     * int-promoted value, so byte 0xA5 (-91) yields indices 10 and 5, giving a5.
     */
    private String toHex(byte[] buffer) {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        char[] hex = "0123456789abcdef".toCharArray();
        StringBuilder str = new StringBuilder(buffer.length * 2);
        for (int i = 0; i < buffer.length; i++) {
            str.append(hex[(buffer[i] & 0xf0) >>> 4]);
            str.append(hex[buffer[i] & 0x0f]);
        }
        return str.toString();
    }
}
