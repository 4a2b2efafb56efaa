/*
 * Glide application module that caps the in-memory resource cache at 20 MiB and registers two
 * loaders, one reading VaultFileSource models as InputStreams and one opening VaultTempFile models
 * as ParcelFileDescriptors.
 */
package com.alibaba.mobile.security;

import android.content.Context;
import android.os.ParcelFileDescriptor;

import com.alibaba.master.mediavault.loader.ParcelFileDescriptorLoader;
import com.alibaba.master.mediavault.loader.VaultFileSource;
import com.alibaba.master.mediavault.loader.VaultModelLoader;
import com.alibaba.master.mediavault.loader.VaultTempFile;
import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.module.AppGlideModule;

import java.io.InputStream;

@GlideModule
public class MainGlideModule extends AppGlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // 20 * 1024 * 1024 = 20,971,520 bytes.
        builder.setMemoryCache(new LruResourceCache(20*1024*1024)); // 20m
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        // append places these loaders after any already registered for the same model and data
        // types, so those are tried first.
        registry.append(VaultFileSource.class, InputStream.class, new VaultModelLoader.VaultStreamLoaderFactory());
        registry.append(VaultTempFile.class, ParcelFileDescriptor.class, new ParcelFileDescriptorLoader.ParcelDescriptorLoaderFactory());
    }
}
