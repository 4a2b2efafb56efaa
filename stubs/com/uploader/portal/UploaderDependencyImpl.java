package com.uploader.portal;

import android.content.Context;

/**
 * Stand-in for the file uploader SDK (not available): the uploader's dependencies.
 */
public class UploaderDependencyImpl {

    public UploaderDependencyImpl(Context context, UploaderEnvironmentImpl environment) {
    }
}
