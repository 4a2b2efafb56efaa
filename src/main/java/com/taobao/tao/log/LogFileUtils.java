/*
 * Static helpers for the tlog writer. They build names of the form prefix_date.tlog, find those
 * files and order them by the date parsed from their names, and delete the oldest once a count is
 * exceeded, with that count taken from free space on the data partition. Paths and settings come
 * from LogConfig, so its log directory, context and file save strategy must be set before most
 * methods return anything but null. Other helpers parse per-module log level strings, classify the
 * active network, build the binary file header, estimate an entry's written size, and encrypt or
 * decrypt bytes through the SecurityGuard static data component.
 */
package com.taobao.tao.log;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.taobao.wireless.security.sdk.SecurityGuardManager;
import com.taobao.wireless.security.sdk.staticdataencrypt.IStaticDataEncryptComponent;

import java.io.File;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LogFileUtils {

    private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * Collects files in dir whose type equals one of types; the type is the text between the last
     * '_' and the last ".tlog", so "net_main.tlog" has type "main". With retBaseName the part
     * before that '_' is returned, with the escaped slash char turned back into '/'; otherwise the
     * absolute path is returned. Returns null for empty arguments or a missing or empty directory,
     * and an empty list when nothing matches.
     */
    public static List<String> findLogFiles(String dir, String[] types, boolean retBaseName) {
        if (TextUtils.isEmpty(dir)) {
            return null;
        }
        if ((types == null) || (types.length == 0)) {
            return null;
        }
        File dirFile = new File(dir);
        if (!dirFile.exists()) {
            return null;
        }
        File[] fileList = dirFile.listFiles();
        if ((fileList == null) || (fileList.length == 0)) {
            return null;
        }
        List<String> logFileList = new ArrayList<String>();
        int i = 0;
        while (i < fileList.length) {
            String fileName = fileList[i].getName();
            int extensionIdx = fileName.lastIndexOf(".tlog");
            int headerIdx = fileName.lastIndexOf("_");
            String logType;
            // A name without ".tlog", or one without '_' when retBaseName is set, gives a negative
            // substring bound; the exception is caught and that file is skipped.
            try {
                logType = fileName.substring(headerIdx + 1, extensionIdx);
                for (String type : types) {
                    if (type.equals(logType)) {
                        if (retBaseName) {
                            logFileList.add(fileName.substring(0, headerIdx).replace(LogFileHeader.ESCAPED_SLASH, '/'));
                        } else {
                            logFileList.add(fileList[i].getAbsolutePath());
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            i++;
        }
        return logFileList;
    }

    /**
     * Returns absolute paths in LogConfig's log directory whose names equal retPrefix or start
     * with it. With includePrefix, a file is kept only if its name contains one of those strings.
     * Without it, the list is ordered by insertion on the date from parseFileDate, smallest first.
     * Null means an empty prefix, no log directory, or a missing or empty one.
     */
    public static List<String> listLogFiles(String retPrefix, int maxNum, String[] includePrefix) {
        if (TextUtils.isEmpty(retPrefix)) {
            return null;
        }
        if (LogConfig.getLogDir() == null) {
            return null;
        }
        String cacheDir = LogConfig.getLogDir();

        File dir = new File(cacheDir);
        if (!dir.exists()) {
            return null;
        }
        File[] fileList = dir.listFiles();
        if ((fileList == null) || (fileList.length == 0)) {
            return null;
        }

        List<String> logFileList = new ArrayList<String>();
        for (int index = 0; index < fileList.length; ++index) {
            String fileName = fileList[index].getName();
            // An exact match is taken at once and bypasses the prefix and date handling.
            if (fileName.equals(retPrefix)) {
                logFileList.add(fileList[index].getAbsolutePath());
                continue;
            } else if (fileName.startsWith(retPrefix)) {
                if (includePrefix != null) {
                    for (String prefix : includePrefix) {
                        if (fileName.contains(prefix)) {
                            logFileList.add(fileList[index].getAbsolutePath());
                        }
                    }
                } else {
                    String curFileDate = parseFileDate(fileName);
                    // Insertion sort: the new file goes before the first entry whose date is not
                    // smaller, so dates D1, D3 then D2 end up as D1, D2, D3. Dates compare as
                    // strings, so digit stamps of equal length order chronologically. The first
                    // file, or one without a parsable date, is appended, and entries without a
                    // date are passed over.
                    if (curFileDate != null && logFileList.size() > 0) {
                        int count = logFileList.size();
                        for (int i = 0; i < count; ++i) {
                            String fileDate = new File(logFileList.get(i)).getName();
                            fileDate = parseFileDate(fileDate);
                            if (fileDate != null) {
                                if (curFileDate.compareTo(fileDate) <= 0) {
                                    logFileList.add(i, fileList[index].getAbsolutePath());
                                    break;
                                } else {
                                    // The last entry was reached with no later date found, so the
                                    // file goes at the end.
                                    if (i == count - 1) {
                                        logFileList.add(fileList[index].getAbsolutePath());
                                        break;
                                    }
                                }
                            } else if (i == count - 1) {
                                logFileList.add(fileList[index].getAbsolutePath());
                            }
                        }
                    } else {
                        logFileList.add(fileList[index].getAbsolutePath());
                    }
                }
            }
        }
        // Keeps the last maxNum entries by removing from the front, which in the date-sorted case
        // drops the earliest; 5 files with maxNum 3 lose the first 2. A maxNum of zero or less
        // keeps all.
        if (maxNum > 0) {
            if (logFileList != null && logFileList.size() > maxNum) {
                int removeNum = logFileList.size() - maxNum;
                for (int i = 0; i < removeNum; i++) {
                    logFileList.remove(0);
                }
            }
        }
        return logFileList;
    }

    /**
     * 查找外部存储目录中的日志文件
     *
     * @param retPrefix
     *            产生文件前缀
     * @param maxNum
     *            返回最大数量
     * @param includePrefix
     *            指定可检查前缀，未指定为通用前缀
     * @return 返回日志文件列表
     */
    public static List<String> listExternalLogFiles(String retPrefix, int maxNum, String[] includePrefix) {
        // Same scan, filtering, date ordering and trimming as listLogFiles, but over the tnetlogs
        // folder in the app's external files directory; LogConfig's log directory is only checked
        // for null here, not scanned.
        if (TextUtils.isEmpty(retPrefix)) {
            return null;
        }
        if (LogConfig.getLogDir() == null) {
            return null;
        }
        String cacheDir = null;
        // 文件夹名称
        if (LogConfig.getContext() != null && LogConfig.getContext().getExternalFilesDir(null) != null) {
            cacheDir = LogConfig.getContext().getExternalFilesDir(null).getAbsolutePath() + File.separator
                    + "tnetlogs";
        }
        // Null when the context or its external files directory is unavailable.
        if (cacheDir == null)
            return null;
        File dir = new File(cacheDir);
        if (!dir.exists()) {
            return null;
        }
        File[] fileList = dir.listFiles();
        if ((fileList == null) || (fileList.length == 0)) {
            return null;
        }

        List<String> logFileList = new ArrayList<String>();
        for (int index = 0; index < fileList.length; ++index) {
            String fileName = fileList[index].getName();
            if (fileName.equals(retPrefix)) {
                logFileList.add(fileList[index].getAbsolutePath());
                continue;
            } else if (fileName.startsWith(retPrefix)) {
                if (includePrefix != null) {
                    for (String prefix : includePrefix) {
                        if (fileName.contains(prefix)) {
                            logFileList.add(fileList[index].getAbsolutePath());
                        }
                    }
                } else {
                    String curFileDate = parseFileDate(fileName);
                    if (curFileDate != null && logFileList.size() > 0) {
                        int count = logFileList.size();
                        for (int i = 0; i < count; ++i) {
                            String fileDate = new File(logFileList.get(i)).getName();
                            fileDate = parseFileDate(fileDate);
                            if (fileDate != null) {
                                if (curFileDate.compareTo(fileDate) <= 0) {
                                    logFileList.add(i, fileList[index].getAbsolutePath());
                                    break;
                                } else {
                                    if (i == count - 1) {
                                        logFileList.add(fileList[index].getAbsolutePath());
                                        break;
                                    }
                                }
                            } else if (i == count - 1) {
                                logFileList.add(fileList[index].getAbsolutePath());
                            }
                        }
                    } else {
                        logFileList.add(fileList[index].getAbsolutePath());
                    }
                }
            }
        }
        if (maxNum > 0) {
            if (logFileList != null && logFileList.size() > maxNum) {
                int removeNum = logFileList.size() - maxNum;
                for (int i = 0; i < removeNum; i++) {
                    logFileList.remove(0);
                }
            }
        }
        return logFileList;
    }

    /**
     * Takes the date from a name split on '_'. With three parts it is the middle one, so "a_D_b"
     * gives "D"; with two parts it is the second up to its first '.'. Any other count, or two
     * parts with no '.', gives null; fileName must not be null.
     */
    public static String parseFileDate(String fileName) {
        String fileDate = null;
        String[] aStr = fileName.split("_");
        if (aStr != null && aStr.length == 3) {
            fileDate = aStr[1];
        } else if (aStr != null && aStr.length == 2) {
            // 例：tlog_20150408.tlog
            String dateAndSuffix = aStr[1];
            int dot = dateAndSuffix.indexOf(".");
            if (dot != -1) {
                fileDate = dateAndSuffix.substring(0, dot);
            }
        }
        return fileDate;
    }

    /**
     * 清理日志文件
     */
    public static void cleanHistoryFiles(String mLogSuffix) {
        // Trims files starting with mLogSuffix in the log directory down to the count from
        // getDiskSpaceLevel, so with 100 MiB or less free every matching file is deleted and above
        // 1000 MiB seven are kept.
        trimLogFiles(LogConfig.getLogDir(), mLogSuffix, getDiskSpaceLevel(LogConfig.getContext()));
    }

    /**
     * 清理某文件夹下的日志缓存
     *
     * @param fileDir
     *            日志文件夹
     * @param retPrefix
     *            日志前缀
     * @param maxFileNum
     *            最大文件数量
     */
    public static void trimLogFiles(String fileDir, String retPrefix, int maxFileNum) {
        if (TextUtils.isEmpty(retPrefix))
            retPrefix = LogFileHeader.DEFAULT_PREFIX;
        if (maxFileNum < 0 || TextUtils.isEmpty(fileDir))
            return;
        File dir = new File(fileDir);
        if (!dir.exists()) {
            return;
        }
        File[] fileList = dir.listFiles();
        // The early return counts every file in the folder, not just prefix matches, so trimming
        // starts only when the whole folder holds more than maxFileNum entries.
        if (fileList == null || (fileList.length <= maxFileNum)) {
            return;
        }
        List<File> existFileList = new ArrayList<File>();
        for (int i = 0; i < fileList.length; ++i) {
            File curFile = fileList[i];
            if (!curFile.getName().startsWith(retPrefix)) {
                continue;
            }
            // Builds existFileList sorted by name, largest first: each file goes before the first
            // entry with a smaller name, otherwise at the end. With the date-stamped names from
            // buildLogFileName, the newest file comes first.
            if (existFileList.size() == 0) {
                existFileList.add(curFile);
            } else {
                int count = existFileList.size();
                for (int j = 0; j < count; ++j) {
                    if (curFile.getName().compareTo(existFileList.get(j).getName()) > 0) {
                        existFileList.add(j, curFile);
                        break;
                    } else {
                        if (j == count - 1)
                            existFileList.add(curFile);
                    }
                }
            }
        }
        // Deletes from the tail, where the smallest names are, until maxFileNum remain; names
        // P_D1, P_D2, P_D3 with maxFileNum 1 delete P_D1 and then P_D2. The entry leaves the list
        // whether or not delete succeeds, so the loop always ends.
        if (existFileList.size() > maxFileNum) {
            while (existFileList.size() > maxFileNum) {


                    Log.i("CHECK_FILE","the delete file name is : " + existFileList.get(existFileList.size() - 1).getName());
                existFileList.get(existFileList.size() - 1).delete();
                existFileList.remove(existFileList.size() - 1);
            }
        }
    }

    /**
     * 构造文件名称
     */
    public static String buildLogFileName(String retPrefix) {
        // Produces prefix_stamp.tlog, using DEFAULT_PREFIX when retPrefix is empty and the stamp
        // from getFileSuffix; parseFileDate and the name ordering in trimLogFiles read this layout
        // back.
        StringBuilder rst = new StringBuilder();
        if (TextUtils.isEmpty(retPrefix)) {
            rst.append(LogFileHeader.DEFAULT_PREFIX);
        } else {
            rst.append(retPrefix);
        }
        rst.append("_");
        rst.append(getFileSuffix());
        rst.append(".tlog");
        return rst.toString();
    }

    /**
     * 获得日志结尾格式
     */
    public static String getFileSuffix() {
        // Formats the current time as yyyyMMdd for ONEFILE and by default, or as yyyyMMddHHmm for
        // MOREFILE, so MOREFILE yields a new name each minute. Any exception, such as a null
        // strategy reaching the switch, yields a fixed literal in a different pattern instead; a
        // NumberFormatException from format leaves null.
        String strDate = null;
        try {
            long currentTimeStamp = System.currentTimeMillis();
            String dataFormat = "yyyyMMdd";
            switch (LogConfig.getFileSaveStrategy()) {
            case ONEFILE:
                dataFormat = "yyyyMMdd";
                break;
            case MOREFILE:
                dataFormat = "yyyyMMddHHmm";
                break;
            default:
                dataFormat = "yyyyMMdd";
            }
            SimpleDateFormat dateFormatter = new SimpleDateFormat(dataFormat);
            try {
                strDate = dateFormatter.format(new Date(currentTimeStamp));
            } catch (NumberFormatException e) {
            }
        } catch (Exception e) {
            strDate = "2015-01-01";
        }
        return strDate;
    }

    /**
     * Get the process Name by the pid
     *
     * @param context
     * @return the name of a process
     */
    private static String getCurrentProcessName(Context context) {
        // Finds the running process whose pid matches this one. Null when the context, the
        // ActivityManager or the process list is missing, when no entry matches, or when a call
        // throws.
        if (context == null) {
            return null;
        }
        try {
            int pid = android.os.Process.myPid();
            ActivityManager activityManager = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            if (activityManager == null) {
                return null;
            }
            List<ActivityManager.RunningAppProcessInfo> processInfoList = activityManager
                    .getRunningAppProcesses();
            if (processInfoList == null || processInfoList.size() == 0) {
                return null;
            }
            for (ActivityManager.RunningAppProcessInfo processInfo : processInfoList) {
                if (processInfo.pid == pid) {
                    return processInfo.processName;
                }
            }
        } catch (Exception e) {
        	return null;
        }
        return null;
    }

    /**
     * Joins LogConfig's log directory and a name from buildLogFileName. An empty suffix is
     * replaced by the process suffix, which is "" in the main process, so buildLogFileName then
     * falls back to DEFAULT_PREFIX. Null when mContext or the log directory is null.
     */
    public static String getNewFilePath(Context mContext, String mLogSuffix){
        String rst = null;
        if (mContext != null) {
            String dir = LogConfig.getLogDir();
            String fileName = null;
            if (TextUtils.isEmpty(mLogSuffix)){
                mLogSuffix = LogFileUtils.getProcessSuffix(mContext);
                fileName = LogFileUtils.buildLogFileName(mLogSuffix);
            } else {
                fileName = LogFileUtils.buildLogFileName(mLogSuffix);
            }
            if(dir != null && fileName != null){
                rst = dir+File.separator+fileName;
            }
        }
        return rst;
    }

    /**
     * Returns the upper-cased part of the process name after the package name plus one separator
     * char, so package "pkg" and process "pkg:push" give "PUSH". Gives "" when either name is
     * empty, when they are equal, or when the process name is not longer; gives null only for a
     * null context.
     */
    public static String getProcessSuffix(Context context){
        String rst = null;
        if (context != null) {
            String packageName = context.getPackageName();
            Log.i("TLogUtils", "packageName : " + packageName);
            String processName = getCurrentProcessName(context);
            if(TextUtils.isEmpty(packageName) || TextUtils.isEmpty(processName) || packageName.equals(processName)
                    || processName.length() <= packageName.length()){
                rst = "";
            } else{
                rst = processName.substring(packageName.length()+1);
                if(!TextUtils.isEmpty(rst))
                    rst = rst.toUpperCase();
            }
        }
        return rst;
    }

    /**
     * Text before the first '_'. For a name without '_', substring throws and the exception is
     * caught, so null is returned, as it is for an empty name.
     */
    public static String getBaseName(String fileName) {
        String name = null;
        try {
            if(!TextUtils.isEmpty(fileName))
                name = fileName.substring(0, fileName.indexOf("_"));
        } catch (IndexOutOfBoundsException ex) {
        }
        return name;
    }

    /**
     * 可用磁盘空间
     */
    public static long getAvailableDiskSpaceMb(Context c) {
        // Free space on the data partition in MiB: block size times available blocks, divided by
        // 1024*1024, so 4096 * 262144 = 1073741824 bytes gives 1024. The context is only checked,
        // and a null one gives -1.
        if (c == null)
            return -1;
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        long sdSize = (blockSize * availableBlocks) / (1024 * 1024);
        return sdSize;
    }

    /**
     * 磁盘空间简单状态
     */
    public static int getDiskSpaceLevel(Context c) {
        // Used by cleanHistoryFiles as maxFileNum. A null context gives 1 without reading disk
        // space, and the upper bounds are inclusive, so exactly 500 MiB gives 3.
        int level = 1;
        if (c == null)
            return level;
        long diskSpace= getAvailableDiskSpaceMb(c);
        if (diskSpace <= 100) {
            // 剩余空间不足100M则不保留日志文件
            level = 0;
        } else if (diskSpace> 100 && diskSpace<= 500) {
            // 剩余空间在100M-500M保留3个日志文件
            level = 3;
        } else if (diskSpace> 500 && diskSpace<= 1000) {
            // 剩余空间在500M-1000M保留5个日志文件
            level = 5;
        } else {
            // 剩余空间在1000M以上保留7个日志文件
            level = 7;
        }
        return level;
    }

    /**
     * Size limit in bytes chosen from free space. 1 << 21 is 2 MiB, which is also the result for a
     * null context; 1 << 22 is 4 MiB; 5 * (1 << 20) is 5 MiB; and 100 MiB or less free gives -1.
     */
    public static long getMaxFileSize(Context c) {
        long maxSize = 1 << 21;
        if (c != null) {
            long diskSpace = getAvailableDiskSpaceMb(c);
            if (diskSpace <= 100) {
                maxSize = -1;
            } else if (diskSpace> 100 && diskSpace<= 500) {
                maxSize = 1 << 21;
            } else if (diskSpace> 500 && diskSpace<= 1000) {
                maxSize = 1 << 22;
            } else {
                maxSize = 5 * (1 << 20);
            }
        }
        return maxSize;
    }
    
    
    /**
     * versionName of the app's own package; any failure, including a null context, is swallowed
     * and gives null.
     */
    public static String getVersionName(Context context) {
        String versionName = null;
        try {
            PackageManager manager = context.getPackageManager();
            try {
                PackageInfo info = manager.getPackageInfo(
                        context.getPackageName(), 0);
                versionName = info.versionName;
            } catch (PackageManager.NameNotFoundException e) {
            }
        } catch (Throwable e) {
        }
        return versionName;
    }

    /**
     * Parses comma-separated module@LEVEL entries into a map keyed by lower-cased module name, so
     * "Net@debug,ui" maps net to D and ui to E. Entries with more than one '@' are skipped, and a
     * repeated module keeps its last level. Null for an empty string or for "off" in any case.
     */
    public static Map<String, LogLevel> parseLogLevels(String levelStr) {
        Map<String, LogLevel> levels = null;
        if(!TextUtils.isEmpty(levelStr) && !levelStr.equalsIgnoreCase("off")) {
            String[] moduleLevels = levelStr.split(",");
            if(moduleLevels != null) {
                levels = new HashMap<String, LogLevel>();
                 for(String moduleLevel : moduleLevels) {
                     String[] levelPair = moduleLevel.split("@");
                     if(levelPair != null && levelPair.length > 0) {
                         if(levelPair.length == 1) {
        					 // 默认是错误级别

            					levels.put(levelPair[0].toLowerCase(), LogLevel.E);
                         } else if(levelPair.length == 2) {
                             levels.put(levelPair[0].toLowerCase(), parseLogLevel(levelPair[1]));
                         }
                     }
                 }
            }
        }
        return levels;
    }

    /**
     * Case-insensitive match of ERROR, WARN, INFO, DEBUG and VERBOSE to E, W, I, D and V; anything
     * else, null included, gives L.
     */
    public static LogLevel parseLogLevel(String levelStr) {
        LogLevel level = LogLevel.L;
        if("ERROR".equalsIgnoreCase(levelStr)) {
            level = LogLevel.E;
        } else if("WARN".equalsIgnoreCase(levelStr)) {
            level = LogLevel.W;
        } else if("INFO".equalsIgnoreCase(levelStr)) {
            level = LogLevel.I;
        } else if("DEBUG".equalsIgnoreCase(levelStr)) {
            level = LogLevel.D;
        } else if("VerBose".equalsIgnoreCase(levelStr)) {
            level = LogLevel.V;
        }
        return level;
    }

    /**
     * 获取当前网络类型
     */
    public static String getNetworkType(Context context) {
        // Returns "NOT_NETWORK" when there is no connected network, "WIFI", or for mobile "2G",
        // "3G" or "4G" by subtype. Other mobile subtypes and other connection types leave null, so
        // callers must handle a null result; context must not be null.
        String netType = null;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            netType = "NOT_NETWORK";
        } else {
            int nType = info.getType();
            if (nType == ConnectivityManager.TYPE_MOBILE) {
                int subType = info.getSubtype();
                switch (subType) {
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                    netType = "2G";
                    break;
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    netType = "3G";
                    break;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    netType = "4G";
                    break;
                default:
                    break;
                }
            } else if (nType == ConnectivityManager.TYPE_WIFI) {
                netType = "WIFI";
            }
        }
        return netType;
    }
    
    /**
     * Next local midnight in epoch millis: setting HOUR_OF_DAY to 24 on the lenient default
     * Calendar rolls over to 00:00 of the following day, and the smaller fields are zeroed.
     */
    public static long getExpireTime() {
        Calendar calDate = Calendar.getInstance();
        calDate.set(Calendar.HOUR_OF_DAY, 24);
        calDate.set(Calendar.SECOND, 0);
        calDate.set(Calendar.MINUTE, 0);
        calDate.set(Calendar.MILLISECOND, 0);
        return calDate.getTimeInMillis();
    }

    /**
     * Encrypts the string's default-charset bytes with encryptBytes and builds a String from the
     * result with the default charset. Null for null input or when encryptBytes returns null.
     */
    public static String encodeData(String str) {
        String result = null;
        if (str != null) {
            byte[] encodedBytes = encryptBytes(str.getBytes());
            if (encodedBytes != null) {
                result = new String(encodedBytes);
            }
        }
        return result;
    }

    /**
     * Passes the data to the SecurityGuard static data encryption component with the constant 3
     * and the key name "t_remote_debugger", using LogConfig's context. Null when the input,
     * manager, component or result is null. Both decrypt methods below use the same constant and
     * key name.
     */
    public static byte[] encryptBytes(byte[] enData) {
        byte[] result = null;
        if (enData != null) {
            SecurityGuardManager securityGuard = SecurityGuardManager
                    .getInstance(LogConfig.getContext());
            if (securityGuard != null) {
                IStaticDataEncryptComponent component = securityGuard
                        .getStaticDataEncryptComp();
                if (component != null && enData != null) {
                    byte[] tmpResult = component.staticBinarySafeEncrypt(3,
                            "t_remote_debugger", enData);
                    if (tmpResult != null) {
                        result = tmpResult;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Same lookup and null handling as encryptBytes, but calls staticBinarySafeDecryptNoB64.
     */
    public static byte[] decryptBytesNoB64(byte[] enData) {
        byte[] result = null;
        if (enData != null) {
            SecurityGuardManager securityGuard = SecurityGuardManager
                    .getInstance(LogConfig.getContext());
            if (securityGuard != null) {
                IStaticDataEncryptComponent component = securityGuard
                        .getStaticDataEncryptComp();
                if (component != null && enData != null) {
                    byte[] tmpResult = component.staticBinarySafeDecryptNoB64(
                            3, "t_remote_debugger", enData);
                    if (tmpResult != null) {
                        result = tmpResult;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Reverse path of encodeData: default-charset bytes go through decryptBytes, then become a
     * String; null on null input or a null decryption result.
     */
    public static String decodeData(String str) {
        String result = null;
        if (str != null) {
            byte[] bytes = decryptBytes(str.getBytes());
            if (bytes != null) {
                result = new String(bytes);
            }
        }
        return result;
    }

    /**
     * Same as decryptBytesNoB64 but calls staticBinarySafeDecrypt.
     */
    public static byte[] decryptBytes(byte[] enData) {
        byte[] result = null;
        if (enData != null) {
            SecurityGuardManager securityGuard = SecurityGuardManager
                    .getInstance(LogConfig.getContext());
            if (securityGuard != null) {
                IStaticDataEncryptComponent component = securityGuard
                        .getStaticDataEncryptComp();
                if (component != null && enData != null) {
                    byte[] tmpResult = component.staticBinarySafeDecrypt(3,
                            "t_remote_debugger", enData);
                    if (tmpResult != null) {
                        result = tmpResult;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Deletes only the direct children of f, without recursing, so a non-empty subdirectory fails
     * to delete. Every child is attempted even after a failure. Returns true only if f is a
     * directory and every child was deleted, which includes an empty directory; returns false for
     * anything that is not a directory.
     */
    public static boolean deleteFilesInDir(File f) {
        boolean deleted = false;
        if (f.isDirectory()) {
            File[] files = f.listFiles();
            deleted = true;
            for (File file : files) {
                boolean fdel = file.delete();
                deleted = deleted & fdel;
            }
        }
        return deleted;
    }

    /**
     * int到byte[] 由高位到低位
     * @param i 需要转换为byte数组的整行值。
     * @return byte数组
     */
    public static byte[] intToBytes(int i) {
        // Big-endian order: 0x01020304 gives {1, 2, 3, 4}, and -1 gives four 0xFF bytes.
        byte[] result = new byte[4];
        result[0] = (byte)((i >> 24) & 0xFF);
        result[1] = (byte)((i >> 16) & 0xFF);
        result[2] = (byte)((i >> 8) & 0xFF);
        result[3] = (byte)(i & 0xFF);
        return result;
    }

    /**
     * Builds the header bytes: LogFileHeader.HEADER_MAGIC, the byte 4, then, if an app key is set,
     * its byte length in one byte followed by its bytes, and finally two bytes of 1. With a magic
     * of m bytes and an 8-byte key the result is m + 1 + 1 + 8 + 2 bytes. The total must fit the
     * 128-byte buffer, or put throws BufferOverflowException.
     */
    public static byte[] getFileHeader(){
        ByteBuffer buffer = ByteBuffer.allocate(128);
        buffer.put(LogFileHeader.HEADER_MAGIC);

        buffer.put((byte)4);

        String appKey = LogConfig.getAppKey();
        if(appKey != null) {
            byte appKeyLength = (byte) appKey.getBytes().length;
            byte[] appKeyBytes = appKey.getBytes();
            buffer.put(appKeyLength);
            buffer.put(appKeyBytes);
        }

        buffer.put((byte)1);
        buffer.put((byte)1);

        // Copies out just position() bytes, dropping the unused tail of the 128-byte backing
        // array.
        byte[] send = new byte[buffer.position()];
        byte[] tmp = buffer.array();
        for (int k = 0; k < send.length; k++) {
            send[k] = tmp[k];
        }
        return send;
    }

    /**
     * Estimated written length in chars: content length + 8 + tag and module lengths + extra
     * length if present + 13 + an estimate for the args. A String arg counts its length; a
     * Character, Boolean or Byte counts 1; any other value, null included, counts 4. Content of
     * 20, tag of 3, module of 4, no extra and args {"ab", 5} give 20+8+7+13+2+4 = 54. A null entry
     * gives 0; content must not be null.
     */
    public static int estimateLogSize(LogEntry logEntry) {
        if (logEntry != null) {
            int estimateSize = 0;

            int moduleLength = TextUtils.isEmpty(logEntry.module) ? 0 : logEntry.module.length();
            int tagLength = TextUtils.isEmpty(logEntry.tag) ? 0 : logEntry.tag.length();
            int msgLength = 0;
            for (int i = 0; logEntry.args != null && i < logEntry.args.length; i++) {
                Object o = logEntry.args[i];
                if (o instanceof String) {
                    msgLength += ((String) o).length();
                } else if (o instanceof Character) {
                    msgLength += 1;
                } else if (o instanceof Boolean) {
                    msgLength += 1;
                }else if(o instanceof Byte){
                    msgLength += 1;
                } else {
                    msgLength += 4;
                }
            }

            final int trackLogLength = 7 + 1;
            int d = tagLength + moduleLength;
            // rate is 1.0, so the double arithmetic yields the plain sum before the int cast.
            double rate = 1.0f;
            if(TextUtils.isEmpty(logEntry.extra)){
                estimateSize = (int)(logEntry.content.length() + trackLogLength + d * rate + "1111111111111".length() + msgLength);
            } else{
                estimateSize = (int)(logEntry.content.length() + trackLogLength + d * rate + logEntry.extra.length() + "1111111111111".length() + msgLength);
            }
            return estimateSize;
        }
        return 0;
    }
}
