/*
 * Gives a readable path for a vault file: encrypted sources are decrypted into a unique temporary
 * file, and plain sources are used in place. deleteTemp removes that temporary file afterwards.
 */
package com.alibaba.master.mediavault.loader;

import android.text.TextUtils;

import com.alibaba.master.mediavault.MediaVaultManager;
import com.alibaba.master.mediavault.encrypt.VaultEncryptor;

import java.io.File;
import java.util.UUID;

public class VaultTempFile {

    private String tempPath;
    private String sourcePath;

    public VaultTempFile(String sourcePath) {
        this.sourcePath = sourcePath;
        // The current time plus a random UUID gives each instance its own temp name. The directory
        // is joined by plain concatenation.
        tempPath = MediaVaultManager.getInstance().getTempDir() + System.currentTimeMillis() + "_" + UUID.randomUUID() + ".temp";
    }

    public String getSourcePath() {
        return sourcePath;
    }

    public String getReadablePath() {
        if (VaultEncryptor.getInstance().isEncrypted(sourcePath)) {
            VaultEncryptor.getInstance().decryptFile(sourcePath, tempPath);
            return tempPath;
        } else {
            return sourcePath;
        }
    }

    public void deleteTemp() {
        try {
            if (!TextUtils.isEmpty(tempPath)) {
                File temp = new File(tempPath);
                temp.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
