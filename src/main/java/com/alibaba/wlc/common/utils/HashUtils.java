/*
 * Computes message digests of files, zip entries and byte arrays and returns them as lowercase hex
 * strings. Each input is first read fully into memory. getDataHash then runs the named
 * MessageDigest algorithm once, and toHex turns the digest into two characters per byte.
 * getFileHash and getDataHash return null instead of throwing when the file cannot be read or the
 * algorithm is unknown.
 */
package com.alibaba.wlc.common.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class HashUtils {
    private static final char[] HEX = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    private static String getFileHash(String filePath, String algo) {
        String fileHash = null;
        InputStream in = null;
        try {
            in = new FileInputStream(new File(filePath));
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int bytesRead;
            while ((bytesRead = in.read(buffer, 0, buffer.length)) != -1) {
                baos.write(buffer, 0, bytesRead);
            }
            fileHash = getDataHash(baos.toByteArray(), algo);
        } catch (IOException localIOException1) {
        } finally {
            if (in != null)
                try {
                    in.close();
                } catch (IOException localIOException2) {
                }
        }
        // Null when the file could not be opened or read.
        return fileHash;
    }

    public static String getDataHash(byte[] data, String algo) {
        String dataHash = null;
        try {
            MessageDigest md = MessageDigest.getInstance(algo);
            md.update(data);
            dataHash = toHex(md.digest());
        } catch (NoSuchAlgorithmException localNoSuchAlgorithmException) {
        }
        return dataHash;
    }

    /**
     * Unlike getFileHash, an IOException from opening or reading the entry reaches the caller,
     * while an unknown algorithm still yields null.
     */
    public static String getZipEntryHash(ZipEntry zipEntry, ZipFile zipFile, String algo) throws IOException {
        InputStream in = null;
        String zipEntryHash = null;
        try {
            in = zipFile.getInputStream(zipEntry);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int bytesRead;
            while ((bytesRead = in.read(buffer, 0, buffer.length)) != -1) {
                baos.write(buffer, 0, bytesRead);
            }
            zipEntryHash = getDataHash(baos.toByteArray(), algo);
        } finally {
            if (in != null)
                in.close();
        }
        return zipEntryHash;
    }

    public static String getFileSha1(String filePath) {
        // SHA-1 yields 20 bytes, which is 40 hex characters; MD5 yields 16 bytes, which is 32
        // characters.
        return getFileHash(filePath, "SHA-1");
    }

    public static String getFileMD5(String filePath) {
        return getFileHash(filePath, "MD5");
    }

    public static String getDataSha1(byte[] data) {
        return getDataHash(data, "SHA-1");
    }

    public static String getDataMD5(byte[] data) {
        return getDataHash(data, "MD5");
    }

    private static String toHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF turns the signed byte into 0..255 before the shift. For example,
            // byte -1 becomes 255, which gives HEX[15] twice, "ff".
            int v = bytes[i] & 0xFF;
            hexChars[(i * 2)] = HEX[(v >>> 4)];
            hexChars[(i * 2 + 1)] = HEX[(v & 0xF)];
        }
        return new String(hexChars);
    }
}
