package com.alibaba.motu.crashreporter;

/* Stand-in for the crash-report SDK (Motu crash reporter), which only sends reports away: no-op. */
public class ReporterConfigure {
    public boolean enableDeduplication;

    public void setEnableDebug(boolean enable) {
    }

    public void setEnableDumpSysLog(boolean enable) {
    }

    public void setEnableDumpRadioLog(boolean enable) {
    }

    public void setEnableDumpEventsLog(boolean enable) {
    }

    public void setEnableCatchANRException(boolean enable) {
    }

    public void setEnableANRMainThreadOnly(boolean enable) {
    }

    public void setEnableDumpAllThread(boolean enable) {
    }
}
