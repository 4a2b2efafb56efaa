package com.alibaba.mobile.applock.app.glide;

import android.content.pm.ApplicationInfo;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.b.n;
import com.bumptech.glide.load.e;

/**
 * Load ApplicationInfo as the model.
 */
class AppInfoModelLoader implements n<ApplicationInfo, ApplicationInfo> {

    @Override
    public n.a_2<ApplicationInfo> a(final ApplicationInfo model, int width, int height, e options) {
        return new n.a_2<>(new com.bumptech.glide.e.b(model), new com.bumptech.glide.load.a.b<ApplicationInfo>() {
            @Override
            public void a(Priority priority, com.bumptech.glide.load.a.b.a_2<? super ApplicationInfo> callback) {
                // Hands the model straight back with no I/O, leaving the icon load to
                // AppIconDecoder.
                callback.a(model);
            }

            @Override
            public void a() {

            }

            @Override
            public void b() {

            }

            @Override
            public Class<ApplicationInfo> c() {
                return ApplicationInfo.class;
            }

            @Override
            public DataSource d() {
                // Reported as local, since nothing is fetched.
                return DataSource.LOCAL;
            }
        });
    }

    @Override
    public boolean a(ApplicationInfo model) {
        return true;
    }
}
