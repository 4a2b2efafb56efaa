package com.alibaba.mobile.applock.config;

public class AppConfig {

    /**
     * The key SecurityUtils encrypts stored values (the security question answer) with.
     */
    public static class CryptoKeyProvider {
        public static String getKey() {
            return "applock.prefs.crypto.key";
        }
    }
}
