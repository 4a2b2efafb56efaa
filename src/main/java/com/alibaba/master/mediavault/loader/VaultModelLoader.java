/*
 * Plugs VaultFileSource models into Glide as InputStreams. The factory builds a new loader on each
 * build call, and the loader keys data on the file path and hands the model to a fetcher. The
 * fetcher opens the stream in loadData and closes it through the model in cleanup.
 */
package com.alibaba.master.mediavault.loader;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.io.InputStream;

public class VaultModelLoader implements ModelLoader<VaultFileSource, InputStream> {
    
    @Override
    public LoadData<InputStream> buildLoadData(VaultFileSource model, int width, int height, Options options) {
        // The key is the file path, so two sources with the same path share cache entries.
        return new LoadData<>(new VaultCacheKey(model.getPath()), new VaultStreamFetcher(model));
    }

    @Override
    public boolean handles(VaultFileSource model) {
        return true;
    }


    private static class VaultStreamFetcher implements DataFetcher<InputStream> {
        private final VaultFileSource model;

        VaultStreamFetcher(VaultFileSource model) {
            this.model = model;
        }

        @Override
        public void loadData(Priority priority, DataCallback<? super InputStream> callback) {
            // Whatever openStream returns, including null for a missing plain file, goes straight
            // to onDataReady; this fetcher never calls onLoadFailed.
            callback.onDataReady(model.openStream());
        }

        @Override
        public void cleanup() {
            model.close();
        }

        @Override
        public void cancel() {
            // don't do anything
        }

        @Override
        public Class<InputStream> getDataClass() {
            return InputStream.class;
        }

        @Override
        public DataSource getDataSource() {
            return DataSource.LOCAL;
        }


    }

    /** Creates {@link VaultModelLoader}s for {@link VaultFileSource}s. */
    public static class VaultStreamLoaderFactory implements ModelLoaderFactory<VaultFileSource, InputStream> {

        @Override
        public ModelLoader<VaultFileSource, InputStream> build(MultiModelLoaderFactory multiFactory) {
            return new VaultModelLoader();
        }

        @Override
        public void teardown() {
        }
    }

}
