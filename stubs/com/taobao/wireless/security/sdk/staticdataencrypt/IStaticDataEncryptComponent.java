package com.taobao.wireless.security.sdk.staticdataencrypt;

/**
 * Stand-in for the security guard SDK (not available): static-key data encryption.
 */
public interface IStaticDataEncryptComponent {

    /** Returns the Base64 text (as bytes) of the cipher. */
    byte[] staticBinarySafeEncrypt(int mode, String key, byte[] data);

    /** Takes Base64 text (as bytes) of the cipher. */
    byte[] staticBinarySafeDecrypt(int mode, String key, byte[] data);

    /** Takes the raw cipher bytes. */
    byte[] staticBinarySafeDecryptNoB64(int mode, String key, byte[] data);
}
