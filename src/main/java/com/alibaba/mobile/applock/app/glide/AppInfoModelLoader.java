/*
 * Identity Glide model loader: the ApplicationInfo model is itself the data, delivered at once to
 * the next stage (AppIconDecoder). The cache key wraps the model object, and handles accepts every
 * model.
 */
package com.alibaba.mobile.applock.app.glide;

import android.content.pm.ApplicationInfo;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.signature.ObjectKey;

/**
 * Load ApplicationInfo as the model.
 */
class AppInfoModelLoader implements ModelLoader<ApplicationInfo, ApplicationInfo> {

    @Override
    public LoadData<ApplicationInfo> buildLoadData(final ApplicationInfo model, int width, int height, Options options) {
        return new LoadData<>(new ObjectKey(model), new DataFetcher<ApplicationInfo>() {
            @Override
            public void loadData(Priority priority, DataCallback<? super ApplicationInfo> callback) {
                // The data is handed back at once on the calling thread, so there is no work to
                // clean up or cancel.
                callback.onDataReady(model);
            }

            @Override
            public void cleanup() {

            }

            @Override
            public void cancel() {

            }

            @Override
            public Class<ApplicationInfo> getDataClass() {
                return ApplicationInfo.class;
            }

            @Override
            public DataSource getDataSource() {
                // LOCAL tells Glide the data comes from the device, not the network.
                return DataSource.LOCAL;
            }
        });
    }

    @Override
    public boolean handles(ApplicationInfo model) {
        return true;
    }
}
