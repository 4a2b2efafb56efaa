/*
 * Plugs VaultTempFile models into Glide as read-only ParcelFileDescriptors. The factory builds a
 * loader, and the loader pairs a cache key made from the source path with a fetcher. The fetcher
 * opens the readable path, decrypting to a temporary file when needed. In cleanup it closes the
 * descriptor and deletes that file.
 */
package com.alibaba.master.mediavault.loader;

import android.os.ParcelFileDescriptor;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.io.File;

public class ParcelFileDescriptorLoader implements ModelLoader<VaultTempFile, ParcelFileDescriptor> {

    @Override
    public LoadData<ParcelFileDescriptor> buildLoadData(final VaultTempFile model, int width, int height, Options options) {
        // Keying on the source path rather than the temp path lets repeated loads of one vault
        // file share a cache entry, even though each VaultTempFile gets a new temp path.
        return new LoadData<>(new VaultCacheKey(model.getSourcePath()), new ParcelDescriptorFetcher(model));
    }

    @Override
    public boolean handles(VaultTempFile model) {
        // Accepts every VaultTempFile, so this loader is tried for all of them.
        return true;
    }

    /** Factory for loading {@link ParcelFileDescriptor}s from {@link VaultTempFile}s. */
    public static class ParcelDescriptorLoaderFactory implements ModelLoaderFactory<VaultTempFile, ParcelFileDescriptor> {

        @Override
        public ModelLoader<VaultTempFile, ParcelFileDescriptor> build(MultiModelLoaderFactory multiFactory) {
            return new ParcelFileDescriptorLoader();
        }

        @Override
        public void teardown() {
        }
    }

    private static class ParcelDescriptorFetcher implements DataFetcher<ParcelFileDescriptor> {
        private final VaultTempFile model;
        private ParcelFileDescriptor descriptor;

        ParcelDescriptorFetcher(VaultTempFile model) {
            this.model = model;
        }

        @Override
        public void loadData(Priority priority, DataCallback<? super ParcelFileDescriptor> callback) {
            try {
                // Any exception, including a missing file, goes to onLoadFailed instead of
                // propagating.
                descriptor = ParcelFileDescriptor.open(new File(model.getReadablePath()), ParcelFileDescriptor.MODE_READ_ONLY);
                callback.onDataReady(descriptor);
            } catch (Exception e) {
                e.printStackTrace();
                callback.onLoadFailed(e);
            }
        }

        @Override
        public void cleanup() {
            try {
                if (descriptor != null) {
                    descriptor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Kept in its own try, so a failure while closing the descriptor still lets the temp
            // file be deleted.
            try {
                model.deleteTemp();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void cancel() {
            // Do nothing.
        }

        @Override
        public Class<ParcelFileDescriptor> getDataClass() {
            return ParcelFileDescriptor.class;
        }

        @Override
        public DataSource getDataSource() {
            return DataSource.MEMORY_CACHE;
        }
    }

}
