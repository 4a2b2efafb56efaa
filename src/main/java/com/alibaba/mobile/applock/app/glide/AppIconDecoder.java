package com.alibaba.mobile.applock.app.glide;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.f.i;
import com.bumptech.glide.load.e;
import com.bumptech.glide.load.engine.q;
import com.bumptech.glide.load.f;

import java.io.IOException;

/**
 * Load and transform ApplicationInfo to Drawable.
 */
class AppIconDecoder implements f<ApplicationInfo, Drawable> {

    private final Context context;

    public AppIconDecoder(Context context) {
        this.context = context;
    }

    @Override
    public q<Drawable> a(final ApplicationInfo source, int width, int height, e options) throws IOException {
        // The icon is loaded synchronously from PackageManager at decode time. width, height and
        // options are ignored.
        final Drawable drawable = source.loadIcon(context.getPackageManager());
        return new com.bumptech.glide.load.resource.b.b<Drawable>(drawable) {
            @Override
            public Class<Drawable> a() {
                return Drawable.class;
            }

            @Override
            public int b() {
                // Non-bitmap drawables report a fixed 1.
                if (b instanceof BitmapDrawable) {
                    return i.a(((BitmapDrawable) b).getBitmap());
                } else {
                    return 1;
                }
            }

            @Override
            public void c() {

            }

        };
    }

    @Override
    public boolean a(ApplicationInfo source, e options) throws IOException {
        return true;
    }

}
