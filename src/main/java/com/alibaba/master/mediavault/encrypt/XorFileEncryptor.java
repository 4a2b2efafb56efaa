/*
 * Scrambles media files into a vault format and restores them. Each encrypted file holds a fixed
 * marker string, then a 4-byte length, then a Base64-encoded Parcel of EncryptHeader carrying the
 * source path, the extras and an MD5 of the first 1024 plaintext bytes, then the payload. The
 * payload's first 64 KB are XORed with a position-based mask and the remainder is copied
 * unchanged. encryptFile writes that layout. decryptFile, readDecrypted and getHeader each parse
 * the header by seeking past the marker, while isEncrypted only compares the marker. Failures are
 * printed and reported through Statistics using the shared descParams map.
 */
package com.alibaba.master.mediavault.encrypt;

import android.content.ContentValues;
import android.os.Parcel;
import android.text.TextUtils;
import android.util.Base64;

import com.alibaba.mobile.security.common.statistics.Statistics;
import com.alibaba.mobile.security.common.util.HashUtils2;
import com.alibaba.mobile.security.common.util.Logger2;
import com.alibaba.mobile.security.common.util.StreamUtils;
import com.pnf.dex2jar0;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.HashMap;

public class XorFileEncryptor implements EncryptionEngine {

    /**
     * Reused by every error path: the single "desc" entry is overwritten with the latest message
     * before each Statistics event, so the map holds one key at most.
     */
    private HashMap<String, String> descParams = new HashMap<String, String>(1);

    @Override
    public EncryptResult encryptFile(String srcPath, String destPath, boolean delSrc, ContentValues extras) {
        RandomAccessFile srcRaf = null;
        RandomAccessFile destRaf = null;
        FileChannel srcFc = null, targetFc = null;

        long start = System.currentTimeMillis();
        // Starts as OK with the destination set; each failure replaces the whole object, so a
        // failed result carries neither the destination path nor the header.
        EncryptResult result = new EncryptResult(ResultCode.OK);
        result.setDestPath(destPath);

        try {
            // 确保目标目录存在
            File targetFile = new File(destPath);
            File targetParent = targetFile.getParentFile();
            // mkdirs is attempted only when the parent is missing; a bare file name has a null
            // parent and skips the check.
            if (targetParent != null && !targetParent.exists()) {
                if (!targetParent.mkdirs()) {
                    result = new EncryptResult(ResultCode.ERR_CREATE_PARENT_DIR_FAILED);
                    return result;
                }
            }

            srcRaf = new RandomAccessFile(srcPath, "rw");
            srcFc = srcRaf.getChannel();

            destRaf = new RandomAccessFile(destPath, "rw");
            targetFc = destRaf.getChannel();

            // 计算文件前1024字节的MD5
            byte[] buf = new byte[1 << 10];
            // The hash covers a fixed 1024-byte buffer, and decryptFile hashes the restored file
            // with the same buffer size, so both sides must keep this size for the comparison to
            // match.
            srcRaf.read(buf);
            String md5 = HashUtils2.md5Hex(buf);

            // Rewinds so the XOR pass below starts at byte 0 of the source rather than after the
            // hashed block.
            srcRaf.seek(0);

            // 写文件头信息
            EncryptHeader header = new EncryptHeader();
            Parcel parcel = Parcel.obtain();
            // The MD5 is stored in the target-path field; decryptFile compares against
            // getTargetPath().
            header.setTargetPath(md5);
            header.setSourcePath(srcPath);
            header.setExtras(extras);
            header.writeToParcel(parcel, 0);
            Logger2.debug("XorEncryptor", "File encrypt header size:" + parcel.dataCapacity());

            byte[] out = Base64.encode(parcel.marshall(), Base64.DEFAULT);
            // Writes the marker bytes, then a 4-byte big-endian length via writeInt, then the
            // Base64 text. Readers seek past the marker's length and call readInt, so this order
            // and marker must match theirs.
            destRaf.write("@)!%!(@".getBytes());
            destRaf.writeInt(out.length);
            destRaf.write(out);
            result.setHeader(header);

            // 前64KB做异或"加密"
            byte[] srcBuffer = new byte[64 << 10];
            // A single read takes at most 64 KB; an empty source returns -1, which is clamped to 0
            // so nothing is XORed or written.
            int read = srcRaf.read(srcBuffer);
            if (read < 0) {
                read = 0;
            }
            Logger2.debug("XorEncryptor", "File encrypt length:" + read);
            xorBytes(srcBuffer, read);
            destRaf.write(srcBuffer, 0, read);
            Logger2.debug("XorEncryptor", "File encrypt done. Consume:" + (System.currentTimeMillis() - start));

            // 拷贝文件剩余部分
            if (srcFc.size() > read) {
                // A RandomAccessFile shares its position with its channel, so srcFc already sits
                // past the XORed block and targetFc.position() sits right after it; the rest is
                // appended raw. Example: a 100000-byte source XORs 65536 bytes and transfers the
                // remaining 34464.
                targetFc.transferFrom(srcFc, targetFc.position(), srcFc.size() - read);
            }
            // Flushes the written content to storage before the source may be deleted below.
            targetFc.force(false);

            if (delSrc) {
                Logger2.debug("XorEncryptor", "Delete source file done:" + new File(srcPath).delete());
            }
            Logger2.debug("XorEncryptor", "File size >= 64k, write other done. Consume:" + (System.currentTimeMillis() - start));
            parcel.recycle();
        } catch (Exception e) {
            e.printStackTrace();
            String desc = "src_path = " + srcPath + " dest_path="  + destPath  + "encrypt exception=" + e.getMessage();
            descParams.put("desc", desc);
            Statistics.onEvent("vault_encrypt_file_err", descParams);
            result = new EncryptResult(ResultCode.ERR_EXCEPTION);
        } finally {
            StreamUtils.closeQuietly(targetFc);
            StreamUtils.closeQuietly(srcFc);

            StreamUtils.closeQuietly(srcRaf);
            StreamUtils.closeQuietly(destRaf);
        }

        return result;
    }

    @Override
    public EncryptResult decryptFile(String srcPath, String destPath, boolean delSrc) {
        FileChannel srcFc = null;
        FileChannel targetFc = null;
        RandomAccessFile srcRaf = null;
        RandomAccessFile targetRaf = null;
        EncryptResult result = new EncryptResult(ResultCode.OK);

        try {
            srcRaf = new RandomAccessFile(srcPath, "rw");
            srcFc =  srcRaf.getChannel();

            // Skips the marker without checking it, so for a file not written by encryptFile the
            // length read next is whatever bytes lie there.
            srcRaf.seek("@)!%!(@".length());
            int len = srcRaf.readInt();
            // Lengths over 51200 are rejected before allocating; a negative length makes the array
            // allocation below throw, which the catch turns into ERR_EXCEPTION.
            if (len > 51200) {
                result = new EncryptResult(ResultCode.ERR_BAD_HEADER_LENGTH);
                return result;
            }

            byte[] out = new byte[len];
            srcRaf.read(out, 0, len);

            Parcel parcel = Parcel.obtain();
            byte[] decoded = Base64.decode(out, Base64.DEFAULT);
            parcel.unmarshall(decoded, 0, decoded.length);
            parcel.setDataPosition(0);

            // Read encrypt header.
            EncryptHeader header = new EncryptHeader(parcel);
            result.setHeader(header);
            // With no destination given, the file is restored to the source path recorded at
            // encryption time.
            if (TextUtils.isEmpty(destPath)) {
                result.setDestPath(header.getSourcePath());
                destPath = header.getSourcePath();
            } else {
                result.setDestPath(destPath);
            }

            // 确保目标目录存在
            File targetFile = new File(destPath);
            File targetParent = targetFile.getParentFile();
            if (targetParent != null && !targetParent.exists()) {
                if (!targetParent.mkdirs()) {
                    result = new EncryptResult(ResultCode.ERR_CREATE_PARENT_DIR_FAILED);
                    return result;
                }
            }

            targetRaf = new RandomAccessFile(destPath, "rw");
            targetFc = targetRaf.getChannel();

            // Decrypt the first 64KB.
            byte[] srcBuffer = new byte[64 << 10];
            // The file pointer sits right after the Base64 header, so this reads the start of the
            // payload; XOR with the same mask undoes encryption because (b ^ m) ^ m equals b.
            int read = srcRaf.read(srcBuffer);
            if (read < 0) {
                read = 0;
            }
            xorBytes(srcBuffer, read);
            Logger2.debug("XorEncryptor", "File xor done.");
            targetRaf.write(srcBuffer, 0, read);

            // Write rest file.
            if (srcFc.size() - srcRaf.getFilePointer() > 0) {
                targetFc.transferFrom(srcFc, targetFc.position(), srcFc.size() - srcRaf.getFilePointer());
            }
            targetFc.force(false);

            // Verify the MD5 of the first 1024 bytes of the decrypted file.
            byte[] buf = new byte[1 << 10];
            // Rereads the first 1024 bytes of the restored output and compares their MD5 with the
            // stored one; on mismatch the method returns before the delete below, so the source is
            // kept and the written output stays in place.
            targetRaf.seek(0);
            targetRaf.read(buf);
            String md5 = HashUtils2.md5Hex(buf);
            if (!md5.equals(header.getTargetPath())) {
                result = new EncryptResult(ResultCode.ERR_MD5_INCONSISTENT);
                return result;
            }

            if (delSrc) {
                Logger2.debug("XorEncryptor", "Delete source file done:" + new File(srcPath).delete());
            }

            parcel.recycle();
        } catch (Exception e) {
            e.printStackTrace();
            String desc = "src_path = " + srcPath + " dest_path="  + destPath  + "decrypt exception=" + e.getMessage();
            descParams.put("desc", desc);
            Statistics.onEvent("vault_decrypt_file_err", descParams);
            result = new EncryptResult(ResultCode.ERR_EXCEPTION);
        } finally {
            StreamUtils.closeQuietly(targetFc);
            StreamUtils.closeQuietly(srcFc);
            StreamUtils.closeQuietly(srcRaf);
            StreamUtils.closeQuietly(targetRaf);
        }

        return result;
    }

    /**
     * Returns the whole decrypted payload in memory without writing a file, or null when the
     * header length exceeds 51200 or any exception occurs.
     */
    @Override
    public byte[] readDecrypted(String srcPath) {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
    	FileChannel srcFc = null;
        RandomAccessFile srcRaf = null;

        try {
            srcRaf = new RandomAccessFile(srcPath, "r");
            srcFc =  srcRaf.getChannel();
            
            srcRaf.seek("@)!%!(@".length());
            int len = srcRaf.readInt();
            if (len > 51200) {
                return null;
            }

            byte[] out = new byte[len];
            srcRaf.read(out, 0, len);

            Parcel parcel = Parcel.obtain();
            byte[] decoded = Base64.decode(out, Base64.DEFAULT);
            parcel.unmarshall(decoded, 0, decoded.length);
            parcel.setDataPosition(0);

            // Read encrypt header.
            EncryptHeader header = EncryptHeader.CREATOR.createFromParcel(parcel);
            // Sized to every byte after the header, so the buffer holds the full payload; the
            // XORed first block goes in first, then srcFc.read continues from the shared position
            // into the space left.
            ByteBuffer buffer = ByteBuffer.allocate((int)(srcFc.size() - srcRaf.getFilePointer()));

            byte[] srcBuffer = new byte[64 << 10];
            int read = srcRaf.read(srcBuffer);
            if (read < 0) {
                read = 0;
            }
            xorBytes(srcBuffer, read);
            Logger2.debug("XorEncryptor", "File xor decrypt done.");
            buffer.put(srcBuffer, 0, read);
            
            srcFc.read(buffer);
            parcel.recycle();

            // The backing array's length equals the payload size chosen at allocation.
            return buffer.array();
        } catch (Exception e) {
            e.printStackTrace();
            String desc = "src_path = " + srcPath + "decryptToByte exception=" + e.getMessage();
            descParams.put("desc", desc);
            Statistics.onEvent("vault_decrypt_file_err", descParams);
        } finally {
            StreamUtils.closeQuietly(srcFc);
            StreamUtils.closeQuietly(srcRaf);
        }
        return null;
    }

    /**
     * Reads only as many bytes as the marker has and compares them as a String; a shorter file
     * leaves zero bytes in the array and a missing file throws, and both give false.
     */
    @Override
    public boolean isEncrypted(String srcPath) {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        boolean encrypted = false;

        RandomAccessFile srcRaf = null;
        try {
            srcRaf = new RandomAccessFile(srcPath, "r");
            byte[] bytes = new byte["@)!%!(@".length()];
            srcRaf.read(bytes);
            encrypted = "@)!%!(@".equals(new String(bytes));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            StreamUtils.closeQuietly(srcRaf);
        }

        return encrypted;
    }

    /**
     * Parses the header the same way as readDecrypted and returns it without reading the payload;
     * an oversized length or any exception gives null.
     */
    @Override
    public EncryptHeader getHeader(String srcPath) {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
    	FileChannel srcFc = null;
        RandomAccessFile srcRaf = null;

        try {
            srcRaf = new RandomAccessFile(srcPath, "r");
            srcFc =  srcRaf.getChannel();
            
            srcRaf.seek("@)!%!(@".length());
            int len = srcRaf.readInt();
            if (len > 51200) {
                return null;
            }

            byte[] out = new byte[len];
            srcRaf.read(out, 0, len);

            Parcel parcel = Parcel.obtain();
            byte[] decoded = Base64.decode(out, Base64.DEFAULT);
            parcel.unmarshall(decoded, 0, decoded.length);
            parcel.setDataPosition(0);

            // Read encrypt header.
            EncryptHeader header = EncryptHeader.CREATOR.createFromParcel(parcel);
            parcel.recycle();

            return header;
        } catch (Exception e) {
            e.printStackTrace();
            String desc = "src_path = " + srcPath + " getHeader exception=" + e.getMessage();
            descParams.put("desc", desc);
            Statistics.onEvent("vault_decrypt_file_err", descParams);
        } finally {
            StreamUtils.closeQuietly(srcFc);
            StreamUtils.closeQuietly(srcRaf);
        }
        return null;
    }

    /**
     * XORs each of the first len bytes with its index modulo 128, so the mask repeats every 128
     * bytes; for example byte 130 is XORed with 2. Applying it twice restores the input, which is
     * why encryption and decryption both call it. The loop also stops at buf.length when len is
     * larger.
     */
    private void xorBytes(byte[] buf, int len) {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        for (int i = 0; i < buf.length && i < len; i++) {
            buf[i] = (byte) (buf[i] ^ (i % 128));
        }
    }
}
