/*
 * Wraps a single EncryptionEngine behind a process-wide singleton. Each failed encrypt or decrypt
 * is reported as a statistics event carrying the paths and the numeric result code. The
 * three-argument decryptFile also accepts files that are not encrypted and copies them as they
 * are.
 */
package com.alibaba.master.mediavault.encrypt;

import android.content.ContentValues;

import com.alibaba.mobile.security.common.statistics.Statistics;
import com.alibaba.mobile.security.common.util.FileUtils2;

import java.io.File;
import java.util.HashMap;

public class VaultEncryptor {
    /**
     * One map is reused for every error event; each failure replaces its desc entry before the
     * event is sent.
     */
    private HashMap<String, String> errorParams = new HashMap<String, String>(2);

    private VaultEncryptor() {
    }

    /**
     * The instance is built when InstanceHolder is first loaded, which happens on the first call
     * here.
     */
    public static VaultEncryptor getInstance() {
        return InstanceHolder.instance;
    }

    private EncryptionEngine engine = new XorFileEncryptor();

    public EncryptResult encryptFile(String srcPath, String destPath, boolean deleteSrc, ContentValues contentValues) {
        EncryptResult encryptResult = engine.encryptFile(srcPath, destPath, deleteSrc, contentValues);

        if (encryptResult.getResultCode() != ResultCode.OK) {
            String desc = "src_path = " + srcPath + " dest_path=" + destPath + " result_code=" + encryptResult.getResultCode().getCode();
            errorParams.put("desc", desc);
            Statistics.onEvent("vault_encrypt_file_err", errorParams);
        }
        return encryptResult;
    }

    /**
     * Unlike the three-argument form, this never deletes the source and does not check isEncrypted
     * first.
     */
    public EncryptResult decryptFile(String srcPath, String destPath) {
        EncryptResult encryptResult = engine.decryptFile(srcPath, destPath, false);

        if (encryptResult.getResultCode() != ResultCode.OK) {
            String desc = "src_path = " + srcPath + " dest_path=" + destPath + " result_code=" + encryptResult.getResultCode().getCode();
            errorParams.put("desc", desc);
            Statistics.onEvent("vault_decrypt_file_err", errorParams);
        }
        return encryptResult;
    }

    public EncryptResult decryptFile(String srcPath, String destPath, boolean deleteSrc) {

        // Plain files are copied instead. The result is OK or UNKNOWN and carries the destination
        // path but no header, and no statistics event is sent.
        if (!engine.isEncrypted(srcPath)) {
            boolean ret = FileUtils2.copyFile(srcPath, destPath);
            if (ret && deleteSrc) {
                // The source is removed only after a successful copy, so a failed copy keeps the
                // original.
                new File(srcPath).delete();
            }
            ResultCode code = ret ? ResultCode.OK : ResultCode.UNKNOWN;
            EncryptResult result = new EncryptResult(code);
            result.setDestPath(destPath);
            return result;
        } else {
            EncryptResult encryptResult = engine.decryptFile(srcPath, destPath, deleteSrc);
            if (encryptResult.getResultCode() != ResultCode.OK) {
                String desc = "src_path = " + srcPath + " dest_path=" + destPath + " result_code=" + encryptResult.getResultCode().getCode();
                errorParams.put("desc", desc);
                Statistics.onEvent("vault_decrypt_file_err", errorParams);
            }
            return encryptResult;
        }
    }

    public byte[] getDecryptedBytes(String file) {
        return engine.readDecrypted(file);
    }

    public EncryptHeader getHeader(String path) {
        return engine.getHeader(path);
    }

    public boolean isEncrypted(String file) {
        return engine.isEncrypted(file);
    }

    private static class InstanceHolder {
        static VaultEncryptor instance = new VaultEncryptor();
    }
}
