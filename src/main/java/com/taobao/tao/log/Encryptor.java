package com.taobao.tao.log;

import com.alibaba.wlc.common.utils.XXTEA;

/**
 * Encrypts log records with XXTEA under the app secret.
 */
public class Encryptor {

    private final byte[] key;

    public Encryptor(String key) {
        this.key = key.getBytes();
    }

    public byte[] encrypt(byte[] data) {
        return XXTEA.encrypt(data, key);
    }
}
