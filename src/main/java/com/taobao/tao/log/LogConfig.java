package com.taobao.tao.log;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.io.File;

/**
 * Settings of the log writer. Until init runs, the context and directories are null and the
 * writer drops its entries.
 */
public class LogConfig {

    private static Context context;
    private static String logDir;
    private static String memoryDir;
    private static String appKey;
    private static String appSecret;
    private static String appVersion;
    private static String deviceId;
    private static String user;
    private static Encryptor encryptor;
    private static TLogFileSaveStrategy fileSaveStrategy = TLogFileSaveStrategy.ONEFILE;
    private static long fileExpireTime;

    /**
     * Logs go to files/tlog, memory dumps to files/tlog_memory. Records are encrypted with the app
     * secret; ONEFILE files expire at the next midnight.
     */
    public static void init(Context ctx, String key, String secret, String device, String userName,
            TLogFileSaveStrategy strategy) {
        context = ctx.getApplicationContext();
        logDir = context.getFilesDir().getAbsolutePath() + File.separator + "tlog";
        memoryDir = context.getFilesDir().getAbsolutePath() + File.separator + "tlog_memory";
        appKey = key;
        appSecret = secret;
        appVersion = LogFileUtils.getVersionName(context);
        deviceId = device;
        user = userName;
        encryptor = new Encryptor(secret);
        fileSaveStrategy = strategy;
        fileExpireTime = LogFileUtils.getExpireTime();
    }

    public static Context getContext() {
        return context;
    }

    public static String getLogDir() {
        return logDir;
    }

    public static String getMemoryDir() {
        return memoryDir;
    }

    public static String getAppKey() {
        return appKey;
    }

    public static String getAppSecret() {
        return appSecret;
    }

    public static String getAppVersion() {
        return appVersion;
    }

    public static String getDeviceId() {
        return deviceId;
    }

    public static String getUtdid() {
        return deviceId;
    }

    public static String getUser() {
        return user;
    }

    public static Encryptor getEncryptor() {
        return encryptor;
    }

    public static TLogFileSaveStrategy getFileSaveStrategy() {
        return fileSaveStrategy;
    }

    public static long getFileExpireTime() {
        return fileExpireTime;
    }

    public static void setFileExpireTime(long time) {
        fileExpireTime = time;
    }

    public static boolean isDebug() {
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
