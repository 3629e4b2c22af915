/*
 * AudioCover is a Glide model keyed by a file path: Factory builds a Loader, the Loader pairs each
 * model with a cache key and a Fetcher, and the Fetcher reads the embedded picture with
 * MediaMetadataRetriever and hands its bytes to Glide as a stream. equals and hashCode compare
 * only the path, so two AudioCover objects for the same file share one cache entry.
 */
package com.android.libary.mediapicker.glide;

import android.media.MediaMetadataRetriever;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Glide model for the cover picture embedded in an audio file. A file without one fails the load,
 * so the request shows its error drawable.
 */
public class AudioCover {

    private final String path;

    public AudioCover(String path) {
        this.path = path;
    }

    public String getPath() {
        return this.path;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AudioCover)) {
            return false;
        }
        String other = ((AudioCover) o).path;
        // Two models with null paths count as equal, matching hashCode's 0 for null.
        return this.path == null ? other == null : this.path.equals(other);
    }

    @Override
    public int hashCode() {
        return this.path == null ? 0 : this.path.hashCode();
    }

    static class Factory implements ModelLoaderFactory<AudioCover, InputStream> {
        @Override
        public ModelLoader<AudioCover, InputStream> build(MultiModelLoaderFactory multiFactory) {
            return new Loader();
        }

        @Override
        public void teardown() {
        }
    }

    static class Loader implements ModelLoader<AudioCover, InputStream> {
        @Override
        public LoadData<InputStream> buildLoadData(AudioCover model, int width, int height, Options options) {
            // ObjectKey uses the model's equals and hashCode, so the cache key is in effect the
            // path.
            return new LoadData<>(new ObjectKey(model), new Fetcher(model));
        }

        @Override
        public boolean handles(AudioCover model) {
            // Every AudioCover is accepted; a file without a cover fails later, in the fetcher.
            return true;
        }
    }

    static class Fetcher implements DataFetcher<InputStream> {
        private final AudioCover model;

        Fetcher(AudioCover model) {
            this.model = model;
        }

        @Override
        public void loadData(Priority priority, DataCallback<? super InputStream> callback) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(this.model.getPath());
                byte[] picture = retriever.getEmbeddedPicture();
                if (picture == null) {
                    // The failure lets the request fall back to its error drawable.
                    callback.onLoadFailed(new FileNotFoundException("No cover in " + this.model.getPath()));
                } else {
                    callback.onDataReady(new ByteArrayInputStream(picture));
                }
            } catch (Exception e) {
                // An unreadable or missing path makes setDataSource throw, which is reported as a
                // failed load.
                callback.onLoadFailed(e);
            } finally {
                try {
                    // Release runs on every path; the returned stream wraps its own byte array and
                    // does not need the retriever.
                    retriever.release();
                } catch (Exception ignored) {
                }
            }
        }

        /**
         * There is nothing to close: the stream holds only a byte array in memory.
         */
        @Override
        public void cleanup() {
        }

        @Override
        public void cancel() {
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
}
