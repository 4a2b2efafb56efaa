package com.alibaba.master.mediavault.loader;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.a.b;
import com.bumptech.glide.load.b.n;
import com.bumptech.glide.load.b.o;
import com.bumptech.glide.load.b.r;
import com.bumptech.glide.load.e;

import java.io.InputStream;

public class VaultModelLoader implements n<VaultFileSource, InputStream> {
    
    @Override
    public n.a_2<InputStream> a(VaultFileSource model, int width, int height, e options) {
        return new n.a_2<>(new VaultCacheKey(model.getPath()), new VaultStreamFetcher(model));
    }

    @Override
    public boolean a(VaultFileSource model) {
        return true;
    }


    private static class VaultStreamFetcher implements b<InputStream> {
        private final VaultFileSource model;

        VaultStreamFetcher(VaultFileSource model) {
            this.model = model;
        }

        @Override
        public void a(Priority priority, b.a_2<? super InputStream> callback) {
            callback.a(model.openStream());
        }

        @Override
        public void a() {
            model.close();
        }

        @Override
        public void b() {
            // don't do anything
        }

        @Override
        public Class<InputStream> c() {
            return InputStream.class;
        }

        @Override
        public DataSource d() {
            return DataSource.LOCAL;
        }


    }

    /** Creates {@link VaultModelLoader}s for {@link VaultFileSource}s. */
    public static class VaultStreamLoaderFactory implements o<VaultFileSource, InputStream> {

        @Override
        public n<VaultFileSource, InputStream> a(r multiFactory) {
            return new VaultModelLoader();
        }
    }

}
