package com.alibaba.motu.crashreporter;

/**
 * Stand-in for the crash SDK's VM hook (not available), which turns off the Dalvik JIT below
 * API 21. The host runs no Dalvik, so it does nothing.
 */
public class InstalledAppScanner {

    public static final InstalledAppScanner instance = new InstalledAppScanner();

    public void disableJitCompilation() {
    }
}
