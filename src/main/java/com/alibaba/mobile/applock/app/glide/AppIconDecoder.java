/*
 * Glide decoder that turns ApplicationInfo data into the app's icon by asking the PackageManager
 * of the stored context. The requested width, height and options are ignored, and handles accepts
 * every source, so every ApplicationInfo reaching this path is decoded this way.
 */
package com.alibaba.mobile.applock.app.glide;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.drawable.DrawableResource;
import com.bumptech.glide.util.Util;

import java.io.IOException;

/**
 * Load and transform ApplicationInfo to Drawable.
 */
class AppIconDecoder implements ResourceDecoder<ApplicationInfo, Drawable> {

    private final Context context;

    public AppIconDecoder(Context context) {
        this.context = context;
    }

    @Override
    public Resource<Drawable> decode(final ApplicationInfo source, int width, int height, Options options) throws IOException {
        // loadIcon does the actual icon lookup through the package manager; no resizing to the
        // requested size is done.
        final Drawable drawable = source.loadIcon(context.getPackageManager());
        return new DrawableResource<Drawable>(drawable) {
            @Override
            public Class<Drawable> getResourceClass() {
                return Drawable.class;
            }

            // Gives Glide the bitmap's byte size for cache accounting when the icon is a
            // BitmapDrawable; any other drawable counts as 1 byte.
            @Override
            public int getSize() {
                if (drawable instanceof BitmapDrawable) {
                    return Util.getBitmapByteSize(((BitmapDrawable) drawable).getBitmap());
                } else {
                    return 1;
                }
            }

            // Empty, so Glide neither frees nor reuses the icon when the resource is released.
            @Override
            public void recycle() {

            }

        };
    }

    @Override
    public boolean handles(ApplicationInfo source, Options options) throws IOException {
        return true;
    }

}
