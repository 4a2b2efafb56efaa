/*
 * Opens a file for reading, whether vault-encrypted or plain, and remembers the stream so it can
 * be closed later.
 */
package com.alibaba.master.mediavault.loader;

import com.alibaba.master.mediavault.encrypt.VaultEncryptor;
import com.alibaba.mobile.security.common.util.StreamUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class VaultFileSource{

    private String path;
    private InputStream stream;

    public VaultFileSource(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public InputStream openStream() {
        if (VaultEncryptor.getInstance().isEncrypted(path)) {
            // Encrypted files are decrypted whole into memory and served from a byte array.
            stream = new ByteArrayInputStream(VaultEncryptor.getInstance().getDecryptedBytes(path));
            return stream;
        }
        try {
            stream = new FileInputStream(new File(path));
            return stream;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // A missing plain file yields null.
        return null;
    }

    /**
     * Closes only the stream from the latest openStream call.
     */
    void close() {
        StreamUtils.closeQuietly(stream);
    }

}
