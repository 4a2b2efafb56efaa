package com.uploader.portal;

import android.content.Context;

/**
 * Stand-in for the file uploader SDK (not available): the uploader's environment settings.
 */
public class UploaderEnvironmentImpl {

    public UploaderEnvironmentImpl(Context context) {
    }

    public boolean isDebug() {
        return false;
    }

    public String getAppKey() {
        return null;
    }

    public String getAppSecret() {
        return null;
    }

    public boolean isInternationalEnv() {
        return false;
    }
}
