/*
 * Helpers for path strings, file and directory sizes, recursive deletion, zip extraction, copying
 * files and assets, MD5-based file names and readable byte sizes. Size queries call a native
 * routine first when NativeLibLoader reports the library loaded, and fall back to a Java walk of
 * the tree if that call throws anything. The size walk and the delete use an explicit list of
 * pending directories rather than recursion, so deep trees do not grow the call stack. Stream
 * copies close their streams inline and again in finally through closeQuietly, so a failed write
 * still releases both streams.
 */
package com.ali.money.shield.alicleanerlib.utils;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.mobile.security.common.util.Logger2;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class FileUtils {
    public static long getFileSize(String filePath) {
        long fileSize = 0;
        // A null or empty path is reported as size 0 without touching the file system.
        if (TextUtils.isEmpty(filePath))
            return fileSize;

        // Any Throwable from the native call, such as a link error, is swallowed so the Java walk
        // below supplies the result instead.
        if (NativeLibLoader.isLoaded()) {
            try {
                fileSize = getFileSizeNative(filePath);
                return fileSize;
            } catch (Throwable e) {
            }
        }
        File file = new File(filePath);
        // A path that does not exist yields 0 here, because computeSize checks existence.
        fileSize = computeSize(file);
        return fileSize;

    }

    public static long getFileSize(File file) {
        long fileSize = 0;
        if (file == null)
            return fileSize;
        if (NativeLibLoader.isLoaded()) {
            try {
                fileSize = getFileSizeNative(file.getAbsolutePath());
                return fileSize;
            } catch (Throwable e) {
            }
        }
        fileSize = computeSize(file);
        return fileSize;

    }


    /**
     * Gives the length of a plain file, the summed length of every file under a directory, and 0
     * for null, missing or failing targets; an exception thrown during the walk leaves the result
     * at 0 rather than a partial sum.
     */
    private static long computeSize(File target) {
        long size = 0;

        if (target != null) {
            try {
                if (target.exists()) {
                    if (target.isDirectory()) {
                        List<File> directories = new LinkedList<File>();
                        directories.add(target);
                        size = sumSizes(directories);
                    } else {
                        size = target.length();
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        return size;
    }

    /**
     * Breadth-first walk: the head of the list is examined, its subdirectories are appended to the
     * tail and its plain files are added to the total, then the head is removed. Directory entries
     * themselves add no bytes, and a directory whose list() returns null, such as an unreadable
     * one, adds nothing.
     */
    private static long sumSizes(List<File> directories) {
        long size = 0;

        while (!directories.isEmpty()) {
            File target = directories.get(0);
            if (target.isDirectory()) {
                String[] fileList = target.list();
                if (fileList != null) {
                    for (String child : fileList) {
                        File file = new File(target, child);

                        String name = file.getName();
                        if (name.equals(".") || name.equals("..")) {
                            continue;
                        }

                        if (file.isDirectory()) {
                            directories.add(file);
                        } else {
                            size += file.length();
                        }
                    }
                }
            } else {
                size += target.length();
            }
            // Removing the head only after its children are queued keeps the loop running until
            // every queued directory has been visited.
            directories.remove(0);
        }

        return size;
    }

    /**
     * Returns true when the file is null or already missing. It returns false on the first failed
     * delete or on any exception, and in that case part of a tree may already be gone.
     */
    public static boolean deleteFile(File file) {
        boolean ret = true;
        if (file != null && file.exists()) {
            try {
                List<File> files = new ArrayList<>();
                files.add(file);
                ret = deleteFiles(files);
            } catch (Throwable e) {
                ret = false;
                e.printStackTrace();
            }
        }
        return ret;

    }


    /**
     * Depth-first deletion over a stack kept at the end of the list. The top directory's plain
     * files are deleted and its subdirectories are pushed; the directory itself is deleted only on
     * a later visit that pushes nothing. Example: a/b/f starts as [a]; a pushes b, giving [a,b]; b
     * deletes f and then itself, leaving [a]; a is listed again, is empty, and is deleted.
     */
    private static boolean deleteFiles(List<File> directories) {

        while (!directories.isEmpty()) {
            int lastIndex = directories.size() - 1;
            File target = directories.get(lastIndex);
            if (target.isDirectory()) {
                String[] fileList = target.list();
                if (fileList != null && fileList.length > 0) {
                    for (String child : fileList) {
                        File file = new File(target, child);

                        String name = file.getName();
                        if (name.equals(".") || name.equals("..")) {
                            continue;
                        }

                        if (file.isDirectory()) {
                            directories.add(file);
                        } else {
                            if (!file.delete()) {
                                return false;
                            }
                        }
                    }
                }
                // If children were pushed, the parent must stay until they are removed. When it
                // comes back to the top, lastIndex points at it again and it is re-listed, by then
                // without the subdirectories.
                if (directories.size() > lastIndex + 1) {
                    continue;
                }
            }
            // Plain files and emptied directories both reach this delete; one failure aborts the
            // whole operation.
            if (!target.delete()) {
                return false;
            }
            directories.remove(lastIndex);
        }

        return true;
    }


    /**
     * 获取文件名
     *
     * @param fullPath      文件全路径
     * @param includeSuffix 是否包含后缀，true表示包含
     * @return 文件名称
     */
    public static String getFileName(String fullPath, boolean includeSuffix) {
        // Null gives an empty string instead of throwing.
        if (fullPath == null) {
            return "";
        }
        // beginIndex only decides whether the last dot lies after the last slash; the returned
        // text always starts just after the last slash.
        int beginIndex = fullPath.lastIndexOf('/');
        if (beginIndex < 0) {
            beginIndex = 0;
        }
        int endIndex = fullPath.length();
        if (!includeSuffix) {
            int dotIndex = fullPath.lastIndexOf('.');
            // Example: "/sdcard/test.apk" without suffix gives "test", while in "/a.d/file" the
            // dot comes before the slash, so the result is "file". With no slash, "a.txt" gives
            // "a", but ".txt" stays ".txt" because its dot is at index 0.
            if (dotIndex > beginIndex) {
                endIndex = dotIndex;
            }
        }
        return fullPath.substring(fullPath.lastIndexOf('/') + 1, endIndex);
    }

    /**
     * 获取文件名(包括扩展名)
     *
     * @param fullPath 文件全路径
     * @return 文件名
     */
    public static String getBaseName(String fullPath) {
        return getFileName(fullPath, true);
    }

    /**
     * 获取文件扩展名
     *
     * @param fullPath 文件全路径
     * @return 文件扩展名
     */
    public static String getExtension(String fullPath) {
        if (fullPath == null) {
            return "";
        }
        // The returned extension includes its dot, for example "/sdcard/test.apk" gives ".apk".
        int beginIndex = fullPath.lastIndexOf('/');
        if (beginIndex < 0) {
            beginIndex = 0;
        }
        int dotIndex = fullPath.lastIndexOf('.');
        // A dot at or before the last slash gives "", for example "/a.d/file"; with no slash at
        // all, a leading dot as in ".x" also gives "".
        if (dotIndex <= beginIndex) {
            return "";
        }
        return fullPath.substring(dotIndex);
    }

    /**
     * 判断一个路径是否是目录路径（如/sdcard和/sdcard/是目录路径,而/sdcards不是目录路径）。
     * 同时存在时，需要是childPath包括parentPath即parentPath是childPath的父目录。
     *
     * @param parentPath 目录路径
     * @param childPath  目录路径
     * @return childPath是否位于parentPath之下
     */
    public static boolean isChildPath(String parentPath, String childPath) {
        // The length check runs before charAt, so the index is always in range, and equal paths
        // give false. Examples: "/sdcard" with "/sdcard/a" gives true; "/sdcard" with "/sdcards"
        // gives false because the char at 7 is 's'; "/sdcard/" with "/sdcard/a" gives true through
        // endsWith.
        return parentPath != null && childPath != null && childPath.length() > parentPath.length() && (childPath.charAt(parentPath.length()) == '/' || parentPath.endsWith("/")) && childPath.startsWith(parentPath);
    }

    /**
     * 以index为起点，计算path中目录路径的层级
     *
     * @param path  路径
     * @param index 起始位置
     * @return 目录层级数
     */
    public static int countPathSegments(String path, int index) {
        // Counts the non-empty segments that begin at index. Empty pieces from doubled or trailing
        // slashes are skipped, for example "/sdcard//a/b.txt" from 0 gives 3.
        int count = 0;
        if (path == null) {
            return count;
        }
        if (path.length() <= index) {
            return count;
        }
        // When index is not on a slash, stepping back one makes the loop below start at index
        // itself, so the segment under index is counted.
        if (path.charAt(index) != '/') {
            --index;
        }
        for (int i = index + 1; i < path.length(); ) {
            int nextSplash = path.indexOf('/', i);
            if (nextSplash < 0) {
                // This check is always true inside the loop; it counts the final segment that has
                // no slash after it.
                if (i < path.length()) {
                    ++count;
                }
                break;
            }
            if (nextSplash > i) {
                ++count;
            }
            i = nextSplash + 1;
        }
        return count;
    }

    /**
     * 计算path中目录路径的层级
     *
     * @param path 路径
     * @return 目录层级数
     */
    public static int countPathSegments(String path) {
        return countPathSegments(path, 0);
    }

    /**
     * 获取文件路径的最后一个部分，路径可以是目录或文件路径（如/sdcard/test.apk的最后一个部分是test.apk；/sdcard/download的最后一个部分是download）
     *
     * @param path 目录或文件路径
     * @return 最后一个部分
     */
    public static String getLastSegment(String path) {
        // A trailing slash gives "", and a path with no slash comes back whole.
        return path == null ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * 获取目录路径的父目录path
     *
     * @param path 路径
     * @return 如果找不到父目录的时候返回null，其他时候都有值
     */
    public static String getParentPath(String path) {
        String parent = null;
        if (path != null) {
            int lastSlash = path.lastIndexOf('/');
            if (lastSlash >= 0) {
                // "/sdcard" gives "/", "/sdcard/" gives "/sdcard", and a path without any slash
                // gives null.
                parent = lastSlash == 0 ? "/" : path.substring(0, lastSlash);
            }
        }
        return parent;
    }

    public static String getHashedName(String url) {

        int suffixStart = url.lastIndexOf('?');
        String hashedName;
        if (suffixStart > 1) {
            // If no dot comes before the '?', lastIndexOf returns -1 and everything up to the '?'
            // becomes the suffix.
            hashedName = url.substring(url.lastIndexOf('.', suffixStart) + 1, suffixStart);
        } else {
            hashedName = url.substring(url.lastIndexOf('.') + 1);
        }
        String path = hashMd5(url) + '.' + hashedName;
        return path;
    }

    //hash url
    private static String hashMd5(String str) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(str.getBytes(Charset.forName("UTF-8")));
            return bytesToHex(messageDigest.digest());
        } catch (NoSuchAlgorithmException e) {
        }

        return String.valueOf(str.hashCode());
    }

    private static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int index = 0; index < bytes.length; index++) {
            // Masking with 0xFF stops negative bytes from sign-extending, and single-digit values
            // are zero-padded, for example 0x0a becomes "0a".
            String hexByte = Integer.toHexString(bytes[index] & 0xFF);
            if (hexByte.length() == 1) {
                sb.append('0');
            }
            sb.append(hexByte);
        }
        return sb.toString();
    }

    /**
     * 检查文件或目录是否存在
     */
    public static boolean pathExists(String path) {
        File file = new File(path);
        return file.exists();
    }

    /**
     * Implemented in the library loaded by NativeLibLoader; the Java callers reach it only after
     * isLoaded() returns true.
     */
    private static native long getFileSizeNative(String path);

    /**
     * Returns how many files were written; directories are not counted. Each entry name is
     * appended directly to topath, so topath must end with a separator. Any exception stops
     * extraction and returns the count reached so far, and a file that fails partway is not
     * counted.
     */
    public static int unzip(String topath, String zipFileStr) {
        int count = 0;
        Logger2.info("FileUtils", "targetPath = " + topath + " zipFilePath = " + zipFileStr);
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(zipFileStr);
            Enumeration<? extends ZipEntry> enumeration = zipFile.entries();
            while (enumeration.hasMoreElements()) {
                ZipEntry entry = enumeration.nextElement();
                // Entries whose name contains "../" are skipped and not written.
                if (entry.getName().contains("../")) {
                    continue;
                }
                if (entry.isDirectory()) {
                    File target = new File(topath + entry.getName());
                    target.mkdirs();
                } else {
                    // The entry stream is opened before the inner try, and its finally closes it
                    // even if creating the target file fails.
                    BufferedInputStream zipin = new BufferedInputStream(zipFile.getInputStream(entry));
                    BufferedOutputStream bout = null;
                    try {
                        File target = new File(topath + entry.getName());
                        File targetDir = target.getParentFile();
                        if (targetDir != null && !targetDir.exists()) {
                            targetDir.mkdirs();
                        }
                        FileOutputStream fout = new FileOutputStream(target);
                        bout = new BufferedOutputStream(fout, 2048);
                        byte data[] = new byte[2048];
                        int read = 0;
                        while ((read = zipin.read(data, 0, 2048)) != -1) {
                            bout.write(data, 0, read);
                        }
                        bout.flush();
                        bout.close();
                        zipin.close();
                    } finally {
                        closeQuietly(bout);
                        closeQuietly(zipin);
                    }
                    count++;
                }
            }
            zipFile.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                }
            }
        }
        return count;
    }

    /**
     * Copies the asset of the same name to the app's database path only when that file does not
     * exist yet. The parent is created with mkdir, so only one missing level can be added.
     */
    public static void copyDatabaseFromAssets(Context context, String dbName) {

        File file = context.getDatabasePath(dbName);

        File dir = file.getParentFile();
        if (!dir.exists()) {
            dir.mkdir();
        }

        if (!file.exists()) {
            InputStream fis = null;
            FileOutputStream fos = null;
            try {
                fis = context.getAssets().open(dbName);
                fos = new FileOutputStream(file);
                int len = -1;
                byte[] bytes = new byte[1024];
                while ((len = fis.read(bytes)) > 0) {
                    fos.write(bytes, 0, len);
                }
                fos.flush();
                fos.close();
                fis.close();
            } catch (IOException e) {
                e.printStackTrace();
                // A partly written file is removed so that the next call finds nothing and copies
                // again.
                file.delete();
            } finally {
                closeQuietly(fis);
                closeQuietly(fos);
            }
        }
    }

    /**
     * <p>将src路径的文件拷贝到dest路径</p>
     *
     * @param src  源文件路径
     * @param dest 目标路径
     * @param del  如果dest已经存在是否删除
     * @return 拷贝成功返回true；不成功返回false
     */
    public static boolean copyFile(String src, String dest, boolean del) {
        // Copies only when src is a regular file. dest must be absent, or, when del is true, be a
        // regular file that deletes successfully; if dest is a directory the result is always
        // false. Any Throwable is printed and the method returns false.
        boolean rst = false;
        try {
            File srcFile = new File(src);
            if (srcFile.isFile()) {
                File destFile = new File(dest);
                if (!destFile.exists() || (destFile.isFile() && del && destFile.delete())) {
                    InputStream in = null;
                    FileOutputStream out = null;
                    try {
                        in = new FileInputStream(src);
                        out = new FileOutputStream(dest);
                        int read;
                        byte[] temp = new byte[4096];
                        while ((read = in.read(temp)) > 0) {
                            out.write(temp, 0, read);
                        }
                        out.flush();
                        out.close();
                        in.close();
                        // rst becomes true only after every byte is written and both streams close
                        // without error.
                        rst = true;
                    } finally {
                        closeQuietly(in);
                        closeQuietly(out);
                    }
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return rst;
    }

    /**
     * IOException on close is ignored, and calling it on an already closed stream is harmless for
     * the streams used here.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
            }
        }
    }


    /**
     * Decimal units: each step is 1000, not 1024.
     */
    public enum Size {
        B(1L), KB(1000L), MB(1000 * 1000L), GB(1000 * 1000 * 1000L);
        long divisor;

        private Size(long divisor) {
            this.divisor = divisor;
        }

        public double convert(long bytes) {
            // Dividing by a power of ten always terminates, so BigDecimal.divide without a scale
            // cannot throw here.
            BigDecimal decimal = new BigDecimal(bytes).divide(new BigDecimal(divisor));
            // Rounds half up to two decimals, for example KB.convert(1536) gives 1.536, which
            // becomes 1.54.
            decimal = decimal.setScale(2, BigDecimal.ROUND_HALF_UP);
            return decimal.doubleValue();
        }

        public static String format(long bytes) {
            Size viewSize;
            // Picks the largest unit not exceeding the value. Examples: 999 gives "999.0B", 1536
            // gives "1.54KB", 1500000 gives "1.5MB"; negative sizes fall into B.
            if (bytes < KB.divisor)
                viewSize = B;
            else if (bytes < MB.divisor)
                viewSize = KB;
            else if (bytes < GB.divisor)
                viewSize = MB;
            else
                viewSize = GB;
            return String.valueOf(viewSize.convert(bytes)) + viewSize.name();
        }
    }
}
