/*
 * Sets up Glide for the app. The disk cache goes in the directory that ImageCacheDirs gives and is
 * capped at 20 MB. String models with the cleaner schemes are routed to SchemeModelLoader, which
 * gets app icons, APK icons and video thumbnails through ImgUtils.
 */
package com.ali.money.shield.AliCleaner.utils;

import android.content.Context;
import android.util.Log;

import com.alibaba.mobile.security.common.cache.ImageCacheDirs;
import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.module.GlideModule;
import com.pnf.dex2jar0;

import java.io.File;
import java.io.InputStream;

public class CustomGlideModule implements GlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        DiskLruCacheFactory.CacheDirectoryGetter cacheDirFactory = new DiskLruCacheFactory.CacheDirectoryGetter() {
            @Override
            public File getCacheDirectory() {
                dex2jar0.b(dex2jar0.a() ? 1 : 0);
                // Glide calls this lazily when it first builds the disk cache, not when
                // applyOptions runs, so the directory is resolved and logged at that later point.
                File cacheDir = ImageCacheDirs.getImageCacheDir();
                Log.i("CustomGlideModule", "cacheDir:" + cacheDir.getAbsolutePath());
                return cacheDir;
            }
        };
        // disk cache of 20 MB
        int diskCacheSize = 1024 * 1024 * 20;
        DiskLruCacheFactory diskCache = new DiskLruCacheFactory(cacheDirFactory, diskCacheSize);
        builder.setDiskCache(diskCache);
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        // Appended after Glide's built-in String loaders; SchemeModelLoader.handles limits it to
        // strings whose prefix ImgUtils.Scheme recognises.
        registry.append(String.class, InputStream.class,
                new SchemeModelLoader.StreamLoaderFactory(context));
    }
}
