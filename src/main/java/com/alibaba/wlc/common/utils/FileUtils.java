/*
 * Static helpers that collect files by name suffix from a tree of folders and that read, write or
 * delete whole files. listFiles walks the given files and folders depth-first and adds each
 * non-directory file accepted by SuffixFileFilter to the caller's list once. It stops descending
 * past a fixed depth. readFile and writeFile move whole byte arrays, close their stream in finally
 * and let IOExceptions reach the caller.
 */
package com.alibaba.wlc.common.utils;

import com.alibaba.wlc.common.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

public class FileUtils {
    private static final String TAG = "FileUtils";
    private static final int MAX_FOLDER_DEPTH = 10;

    public static void listFiles(List<File> allFiles, List<File> matchedFiles, SuffixFileFilter filter) {
        listFiles(allFiles, matchedFiles, filter, 0);
    }

    private static void listFiles(List<File> allFiles, List<File> matchedFiles, SuffixFileFilter filter, int depth) {
        // The starting list is depth 0 and each folder's contents sit one level deeper. A list at
        // depth 11 returns at once, so files more than ten folders below a root are never
        // collected, and the debug message goes nowhere because Logger.debug is empty.
        if (depth > 10) {
            Logger.debug(TAG, "exceeds max folder depth, return");
            return;
        }
        depth++;
        for (File file : allFiles) {
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                // Folders that cannot be listed give null and empty folders give a zero-length
                // array; both are skipped.
                if ((files != null) && (files.length > 0)) {
                    listFiles(Arrays.asList(files), matchedFiles, filter, depth);
                }
            } else if (filter.accept(file)) {
                // contains relies on File.equals, so a path reached twice is added only once.
                if (matchedFiles.contains(file))
                    continue;
                matchedFiles.add(file);
            }
        }
    }

    public static byte[] readFile(String filePath) throws IOException {
        File source = new File(filePath);
        InputStream is = null;
        try {
            is = new FileInputStream(source);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int bytesRead;
            while ((bytesRead = is.read(buffer, 0, buffer.length)) != -1) {
                baos.write(buffer, 0, bytesRead);
            }
            return baos.toByteArray();
        } finally {
            if (is != null)
                is.close();
        }
    }

    public static boolean deleteFile(String filePath) {
        File targetFile = new File(filePath);
        // Returns false without deleting anything when the path is missing or is a directory.
        return (targetFile.exists()) && (targetFile.isFile()) && (targetFile.delete());
    }

    public static void writeFile(String destPath, byte[] data) throws IOException {
        FileOutputStream fos = null;
        try {
            // Creates the file or truncates an existing one; the parent folder must already exist.
            fos = new FileOutputStream(destPath);
            fos.write(data);
        } finally {
            if (fos != null)
                fos.close();
        }
    }

    public static class SuffixFileFilter implements FileFilter {
        private String[] suffixFilter;

        public SuffixFileFilter(String[] suffixFilter) {
            this.suffixFilter = suffixFilter;
        }

        @Override
        public boolean accept(File pathname) {
            boolean ret = false;
            for (String suffix : this.suffixFilter) {
                // Only the file name is lower-cased, so the suffixes must be lower case. For
                // example, ".apk" matches "App.APK", but ".APK" matches nothing.
                if (pathname.getName().toLowerCase().endsWith(suffix)) {
                    ret = true;
                    break;
                }
            }
            return ret;
        }
    }
}
