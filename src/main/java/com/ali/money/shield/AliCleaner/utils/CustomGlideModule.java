package com.ali.money.shield.AliCleaner.utils;

import android.content.Context;
import android.util.Log;

import com.alibaba.mobile.security.common.cache.ImageCacheDirs;
import com.bumptech.glide.Registry;
import com.bumptech.glide.c.c;
import com.bumptech.glide.e_2;
import com.bumptech.glide.f_2;
import com.bumptech.glide.load.engine.a.d;
import com.pnf.dex2jar0;

import java.io.File;
import java.io.InputStream;

/**
 * Registers the cleaner-scheme loader with Glide and gives Glide its own disk cache directory and
 * size.
 */
public class CustomGlideModule implements c {
    @Override
    public void a(Context context, f_2 builder) {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        d.a_2 cacheDirFactory = new d.a_2() {
            @Override
            public File a() {
                dex2jar0.b(dex2jar0.a() ? 1 : 0);
                // The directory is looked up only when this factory method is called, not when the
                // module is set up.
                File cacheDir = ImageCacheDirs.getImageCacheDir();
                Log.i("CustomGlideModule", "cacheDir:" + cacheDir.getAbsolutePath());
                return cacheDir;
            }
        };
        // disk cache of 20 MB
        int diskCacheSize = 1024 * 1024 * 20;
        // 1024 * 1024 * 20 = 20,971,520 bytes, which fits in an int.
        d diskCache = new d(cacheDirFactory, diskCacheSize);
        builder.a(diskCache);
    }

    @Override
    public void a(Context context, e_2 glide, Registry registry) {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        // Lets String models with a cleaner scheme be opened as InputStreams through
        // SchemeModelLoader.
        registry.a(String.class, InputStream.class,
                new SchemeModelLoader.StreamLoaderFactory(context));
    }
}
