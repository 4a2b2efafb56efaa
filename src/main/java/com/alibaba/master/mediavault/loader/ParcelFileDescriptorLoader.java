package com.alibaba.master.mediavault.loader;

import android.os.ParcelFileDescriptor;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.a.b;
import com.bumptech.glide.load.b.n;
import com.bumptech.glide.load.b.o;
import com.bumptech.glide.load.b.r;
import com.bumptech.glide.load.e;

import java.io.File;

public class ParcelFileDescriptorLoader implements n<VaultTempFile, ParcelFileDescriptor> {

    @Override
    public n.a_2<ParcelFileDescriptor> a(final VaultTempFile model, int width, int height, e options) {
        return new n.a_2<>(new VaultCacheKey(model.getSourcePath()), new ParcelDescriptorFetcher(model));
    }

    @Override
    public boolean a(VaultTempFile model) {
        return true;
    }

    /** Factory for loading {@link ParcelFileDescriptor}s from {@link VaultTempFile}s. */
    public static class ParcelDescriptorLoaderFactory implements o<VaultTempFile, ParcelFileDescriptor> {

        @Override
        public n<VaultTempFile, ParcelFileDescriptor> a(r multiFactory) {
            return new ParcelFileDescriptorLoader();
        }
    }

    private static class ParcelDescriptorFetcher implements b<ParcelFileDescriptor> {
        private final VaultTempFile model;

        ParcelDescriptorFetcher(VaultTempFile model) {
            this.model = model;
        }

        @Override
        public void a(Priority priority, b.a_2<? super ParcelFileDescriptor> callback) {
            try {
                callback.a(ParcelFileDescriptor.open(new File(model.getReadablePath()), ParcelFileDescriptor.MODE_READ_ONLY));
            } catch (Exception e) {
                e.printStackTrace();
                callback.a(e);
            }
        }

        @Override
        public void a() {
            try {
                model.deleteTemp();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void b() {
            // Do nothing.
        }

        @Override
        public Class<ParcelFileDescriptor> c() {
            return ParcelFileDescriptor.class;
        }

        @Override
        public DataSource d() {
            return DataSource.MEMORY_CACHE;
        }
    }

}
