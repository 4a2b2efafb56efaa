package com.alibaba.mobile.security.common.cache;

import com.alibaba.mobile.security.common.AppContext;

import java.io.File;

public class ImageCacheDirs {

    /** The folder in the app's cache dir that holds the image disk cache; created if missing. */
    public static File getImageCacheDir() {
        File dir = new File(AppContext.getContext().getCacheDir(), "image_cache");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
