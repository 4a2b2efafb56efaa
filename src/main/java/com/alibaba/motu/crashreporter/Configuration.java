package com.alibaba.motu.crashreporter;

/**
 * Settings of the crash reporter, e.g. "Configuration.enableFinalizeFake" and
 * "Configuration.disableJitCompilation"; safe to read and write from any thread.
 */
public class Configuration extends ConfigStore<ConfigStore.ConfigEntry> {

    public Configuration() {
        super(true);
    }
}
