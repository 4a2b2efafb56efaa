/*
 * Encrypts and decrypts text with AES in CBC mode with PKCS5 padding, deriving the key and IV from
 * an app secret and carrying ciphertext as unwrapped Base64. Both methods log and return null on a
 * cipher failure, so callers must check for null.
 */
package com.alibaba.mobile.security.common.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {

    public static String decrypt(String encrypted, String appSecret) {
        // The key is the first 16 hex characters of the secret's MD5, giving 16 bytes for AES-128;
        // the same bytes are the IV, so both methods must derive them identically. An empty or
        // null secret makes md5HexOfString return null, and substring then throws before the try
        // block.
        String key = HashUtils2.md5HexOfString(appSecret).substring(0, 16);
        SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes(), "AES");
        String cleartext = null;
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(key.getBytes()));
            byte[] decrypted = cipher.doFinal(Base64.decode(encrypted, Base64.NO_WRAP));
            cleartext = new String(decrypted, "UTF-8");
        } catch (Exception ex) {
            Logger2.error("CipherUtils", "decrypt failed, data：" + encrypted);
        }
        return cleartext;
    }

    public static String encrypt(String clear, String appSecret) {
        String key = HashUtils2.md5HexOfString(appSecret).substring(0, 16);

        String encrypted = null;
        try {
            SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(key.getBytes()));
            encrypted = Base64.encodeToString(cipher.doFinal(clear.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception ex) {
            Logger2.error("CipherUtils", "encrypt failed");
        }
        return encrypted;
    }
}
