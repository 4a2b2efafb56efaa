/*
 * Static helpers for recording files: splitting paths, measuring sizes and formatting them in
 * 1024-based units, reading audio duration through MediaPlayer, and preparing a storage directory
 * with a .nomedia marker and asset copies. Most methods catch I/O errors and fall back to null, 0,
 * false or an untouched target instead of throwing.
 */
package com.alibaba.mobile.callrecorder.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 文件工具类
 */

public class FileUtils2 {

    /**
     * Binary units: 1024, 1,048,576 and 1,073,741,824 bytes, used as the thresholds in
     * formatFileSize and formatSize.
     */
    public static long KB_SIZE = 1024;
    public static long MB_SIZE = 1024 * KB_SIZE;
    public static long GB_SIZE = 1024 * MB_SIZE;

    //支持的文件格式：mp3, aac, m4a, amr, awb, flac, ogg, ape
    static String[] AUDIO_EXTENSIONS = new String[]{"mp3", "aac", "m4a", "amr", "awb", "flac", "ogg", "ape"};

    /**
     * 根据文件路径提取文件名
     */
    public static String getFileName(String filePath) {
        String fileName = null;
        if (!TextUtils.isEmpty(filePath)) {
            // Only "/" separates parts, for example "/sdcard/rec/a.amr" gives "a.amr"; a non-empty
            // path without a slash gives null.
            int pos = filePath.lastIndexOf("/");
            if (pos != -1) {
                fileName = filePath.substring(pos + 1);
            }
        }
        return fileName;
    }

    /**
     * 删除文件扩展名
     */
    public static String removeExtension(String fileName) {
        String dest = null;
        if (!TextUtils.isEmpty(fileName)) {
            int pos = fileName.lastIndexOf(".");
            // pos must be greater than 0, so names without a dot and dot-files such as ".nomedia"
            // give null, while "a.b.amr" gives "a.b".
            if (pos > 0) {
                dest = fileName.substring(0, pos);
            }
        }
        return dest;
    }


    /**
     * 格式化文件的大小，单位B，K，M，G
     */
    public static String formatFileSize(File file) {
        // Stays 0 when the file is missing or the stream fails, which formats as "0B".
        long fileSize = 0;
        try {
            if (file.exists()) {
                FileInputStream fis = new FileInputStream(file);
                try {
                    fileSize = fis.available();
                } finally {
                    fis.close();
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        String returnedFileSize;
        // Integer division truncates, so 1536 bytes gives "1K" and 5,000,000 bytes gives "4M".
        if (fileSize < KB_SIZE) {
            returnedFileSize = "" + fileSize + "B";
        } else if (fileSize < MB_SIZE) {
            returnedFileSize = "" + (fileSize / KB_SIZE) + "K";
        } else if (fileSize < GB_SIZE) {
            returnedFileSize = "" + (fileSize / MB_SIZE) + "M";
        } else {
            returnedFileSize = "" + (fileSize / GB_SIZE) + "G";
        }
        return returnedFileSize;
    }

    /**
     * 获取文件的大小，单位B
     */
    public static int getFileLength(String filePath) {
        // Returns 0 for an empty path, a missing file or an I/O error; the length is the stream's
        // available() count.
        int length = 0;
        if (!TextUtils.isEmpty(filePath)) {
            try {
                File file = new File(filePath);
                if (file.exists()) {
                    FileInputStream fis = new FileInputStream(file);
                    try {
                        length = fis.available();
                    } finally {
                        fis.close();
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return length;
    }

    public static String formatSize(int size) {
        String returnedFileSize;
        // Widened to long before comparing; a negative size falls into the first branch, for
        // example -5 gives "-5B".
        long fileSize = size;
        if (fileSize < KB_SIZE) {
            returnedFileSize = "" + fileSize + "B";
        } else if (fileSize < MB_SIZE) {
            returnedFileSize = "" + (fileSize / KB_SIZE) + "K";
        } else if (fileSize < GB_SIZE) {
            returnedFileSize = "" + (fileSize / MB_SIZE) + "M";
        } else {
            returnedFileSize = "" + (fileSize / GB_SIZE) + "G";
        }
        return returnedFileSize;
    }

    /**
     * 根据文件名后缀判断是否是音频文件
     */
    public static boolean isAudioFile(String fileName) {
        boolean isAudioFile = false;
        if (!TextUtils.isEmpty(fileName)) {
            String[] extensions = AUDIO_EXTENSIONS;
            for (String ext : extensions) {
                if (ext.equals(fileName)) {
                    isAudioFile = true;
                    break;
                }
            }
        }
        return isAudioFile;
    }

    /**
     * 获取音频的时长，单位毫秒
     */
    public static int getAudioDuration(String filePath) {
        // prepare() runs synchronously and blocks until the file is parsed; the player is released
        // in finally, and 0 is returned on an IOException.
        int duration = 0;
        if (!TextUtils.isEmpty(filePath)) {
            MediaPlayer mp = new MediaPlayer();
            try {
                mp.setDataSource(filePath);
                mp.prepare();
                duration = mp.getDuration();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                mp.release();
            }
        }
        return duration;
    }

    public static boolean createNoMediaDir(String dirName) {
        File dir = new File(dirName);
        boolean result = false;
        // An existing directory counts as success and gets no .nomedia file; the marker is only
        // written right after mkdirs creates the directory, and a failure to write it does not
        // change the result.
        if (dir.exists()) {
            result = true;
        } else {
            result = dir.mkdirs();
            if (result) {
                try {
                    File nomedia = new File(dirName + "/.nomedia");
                    nomedia.createNewFile();
                } catch (Exception e) {
                }
            }
        }
        return result;
    }

    public static void copyAsset(Context context, String dirName, String assetName) {
        try {
            File destFile = new File(dirName + "/" + assetName);
            // An existing copy is never overwritten. The target directory must already exist,
            // because FileOutputStream does not create parents, so call createNoMediaDir first.
            if (destFile.exists()) {
                return;
            }
            InputStream inputStream = context.getAssets().open(assetName);
            try {
                FileOutputStream outputStream = new FileOutputStream(destFile);
                try {
                    int len = 0;
                    // Copies in 1 KB chunks until read returns -1, then flushes before both
                    // streams are closed in reverse order of opening.
                    byte[] buffer = new byte[1024];
                    while ((len = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, len);
                    }
                    outputStream.flush();
                } finally {
                    outputStream.close();
                }
            } finally {
                inputStream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
