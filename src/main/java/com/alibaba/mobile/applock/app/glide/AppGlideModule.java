/*
 * Registers a two-step Glide path for ApplicationInfo models: a model loader hands the
 * ApplicationInfo through unchanged as the data, then AppIconDecoder turns that data into the
 * app's icon Drawable. Both are appended after Glide's existing registrations.
 */
package com.alibaba.mobile.applock.app.glide;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.module.LibraryGlideModule;

/**
 * Glide module that registers the ApplicationInfo icon loaders.
 */
@GlideModule
public class AppGlideModule extends LibraryGlideModule {

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        // The factory builds a new AppInfoModelLoader for each request to build a loader.
        registry.append(ApplicationInfo.class, ApplicationInfo.class, new ModelLoaderFactory<ApplicationInfo, ApplicationInfo>() {
            @Override
            public ModelLoader<ApplicationInfo, ApplicationInfo> build(MultiModelLoaderFactory multiFactory) {
                return new AppInfoModelLoader();
            }

            // Nothing to release, since the loaders hold no state.
            @Override
            public void teardown() {
            }
        }).append(ApplicationInfo.class, Drawable.class, new AppIconDecoder(context));
    }

}
