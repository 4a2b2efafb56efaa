package com.taobao.wireless.security.sdk;

import android.content.Context;
import android.util.Base64;

import com.alibaba.wlc.common.utils.XXTEA;
import com.taobao.wireless.security.sdk.staticdataencrypt.IStaticDataEncryptComponent;

/**
 * Stand-in for the security guard SDK (not available). Static encryption is XXTEA under the named
 * key, Base64-wrapped where the SDK does so; the server stand-in uses the same component.
 */
public class SecurityGuardManager {

    private static final SecurityGuardManager INSTANCE = new SecurityGuardManager();

    private final IStaticDataEncryptComponent component = new IStaticDataEncryptComponent() {
        @Override
        public byte[] staticBinarySafeEncrypt(int mode, String key, byte[] data) {
            return Base64.encode(XXTEA.encrypt(data, key.getBytes()), Base64.NO_WRAP);
        }

        @Override
        public byte[] staticBinarySafeDecrypt(int mode, String key, byte[] data) {
            return XXTEA.decrypt(Base64.decode(data, Base64.NO_WRAP), key.getBytes());
        }

        @Override
        public byte[] staticBinarySafeDecryptNoB64(int mode, String key, byte[] data) {
            return XXTEA.decrypt(data, key.getBytes());
        }
    };

    public static SecurityGuardManager getInstance(Context context) {
        return INSTANCE;
    }

    public IStaticDataEncryptComponent getStaticDataEncryptComp() {
        return component;
    }
}
