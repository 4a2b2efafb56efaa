/*
 * Connects cleaner-scheme strings to Glide. StreamLoaderFactory builds a SchemeModelLoader around
 * a resource loader that gets its stream from ImgUtils.loadIconStream. For each request,
 * buildLoadData pairs an ObjectKey of the string with a SchemeDataFetcher. Glide calls handles
 * first, then the fetcher's loadData, then cleanup after decoding, which closes the stream held in
 * the fetcher's data field. The type parameter is the resource type, and the factory fixes it to
 * InputStream.
 */
package com.ali.money.shield.AliCleaner.utils;

import android.content.Context;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;
import com.pnf.dex2jar0;

import java.io.InputStream;

public final class SchemeModelLoader<ImageScheme> implements ModelLoader<String, ImageScheme> {
    private final SchemeResourceLoader<ImageScheme> schemeSource;

    public SchemeModelLoader(SchemeResourceLoader<ImageScheme> source) {
        this.schemeSource = source;
    }

    public static final class StreamLoaderFactory implements ModelLoaderFactory<String, InputStream> {
        private final SchemeResourceLoader<InputStream> sourceLoader;
        private final Context appContext;

        public StreamLoaderFactory(Context context) {
            // Keeps the application context so the loader holds no reference to an activity.
            this.appContext = context.getApplicationContext();
            // The anonymous loader uses the raw type, so loadResource and closeResource take
            // Object and cast; openStream and closeStream are the typed helpers behind them.
            this.sourceLoader = new SchemeResourceLoader() {
                @Override
                public Object loadResource(String uriString) throws Exception {
                    return this.openStream(uriString);
                }

                @Override
                public void closeResource(Object is) throws Exception {
                    closeStream((InputStream) is);
                }

                public InputStream openStream(String uriString) throws Exception {
                    return ImgUtils.loadIconStream(appContext, uriString);
                }

                public void closeStream(InputStream is) throws Exception {
                    // loadIconStream can return null, in which case there is nothing to close.
                    if (is != null) {
                        is.close();
                    }
                }

                @Override
                public Class<InputStream> getResourceClass() {
                    return InputStream.class;
                }
            };
        }

        @Override
        public final ModelLoader<String, InputStream> build(MultiModelLoaderFactory multiFactory) {
            dex2jar0.b(dex2jar0.a() ? 1 : 0);
            // Each build returns a new loader that shares this single resource loader; teardown
            // has nothing to release.
            return new SchemeModelLoader<>(this.sourceLoader);
        }

        @Override
        public void teardown() {
        }
    }

    public static interface SchemeResourceLoader<ImageScheme> {
        ImageScheme loadResource(String uriString) throws Exception;

        void closeResource(ImageScheme imageScheme) throws Exception;

        Class<ImageScheme> getResourceClass();
    }

    private final class SchemeDataFetcher<ImageScheme> implements DataFetcher<ImageScheme> {
        private final String uri;
        private final SchemeModelLoader.SchemeResourceLoader<ImageScheme> source;
        /**
         * Set in loadData and read in cleanup; it stays null if loading threw.
         */
        private ImageScheme data;

        public SchemeDataFetcher(String uri, SchemeModelLoader.SchemeResourceLoader<ImageScheme> source) {
            this.uri = uri;
            this.source = source;
        }

        @Override
        public void loadData(Priority priority, DataCallback<? super ImageScheme> callback) {
            dex2jar0.b(dex2jar0.a() ? 1 : 0);

            try {
                // Runs synchronously on the thread Glide calls it on. A null stream from
                // loadIconStream is passed to onDataReady as it is, not reported through
                // onLoadFailed.
                this.data = this.source.loadResource(this.uri);
                callback.onDataReady(this.data);
            } catch (Exception e) {
                callback.onLoadFailed(e);
            }
        }

        @Override
        public void cleanup() {
            dex2jar0.b(dex2jar0.a() ? 1 : 0);

            try {
                // Errors on close are ignored, and closeStream skips a null stream.
                this.source.closeResource(this.data);
            } catch (Exception e) {
            }
        }

        @Override
        public void cancel() {
        }

        @Override
        public Class<ImageScheme> getDataClass() {
            return this.source.getResourceClass();
        }

        @Override
        public DataSource getDataSource() {
            // LOCAL tells Glide the data came from the device, not from a remote source or a
            // cache.
            return DataSource.LOCAL;
        }
    }

    @Override
    public LoadData<ImageScheme> buildLoadData(String model, int width, int height, Options options) {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        // The whole string is the cache key, so the same URI reuses cached results; width, height
        // and options are not used.
        return new LoadData<>(new ObjectKey(model), new SchemeDataFetcher<>(model, this.schemeSource));
    }

    @Override
    public boolean handles(String model) {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        // Claims only strings with a recognised cleaner prefix, leaving all others to Glide's
        // other String loaders.
        return ImgUtils.Scheme.fromUri(model) != ImgUtils.Scheme.UNKNOWN;
    }
}
