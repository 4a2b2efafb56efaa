package com.alibaba.mobile.applock.app.glide;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Registry;
import com.bumptech.glide.c.d;
import com.bumptech.glide.e_2;
import com.bumptech.glide.load.b.n;
import com.bumptech.glide.load.b.o;
import com.bumptech.glide.load.b.r;

/**
 * Glide module that registers the ApplicationInfo icon loaders.
 */
public class AppGlideModule extends d {

    @Override
    public void a(Context context, e_2 glide, Registry registry) {
        // ApplicationInfo passes through unchanged via AppInfoModelLoader, and AppIconDecoder then
        // turns it into a Drawable using the context given here. The factory builds a new
        // stateless loader on each call.
        registry.a(ApplicationInfo.class, ApplicationInfo.class, new o<ApplicationInfo, ApplicationInfo>() {
            @Override
            public n<ApplicationInfo, ApplicationInfo> a(r multiFactory) {
                return new AppInfoModelLoader();
            }
        }).a(ApplicationInfo.class, Drawable.class, new AppIconDecoder(context));
    }

}
