package app.imageload;

import android.content.Context;

import app.bitmap.DecodedImage;
import app.fetch.DataFetcher;
import app.future.DataSource;
import app.future.FutureCallback;
import app.request.ImageKey;
import app.stream.Image;

import java.lang.reflect.Type;

/**
 * Creates requests, fetchers and cache lookups for an ImagePipeline.
 */
public interface ImageLoaderFactory {
    DataSource<ImageKey> createRequest(Context getContext, ImagePipeline imagePipeline, ImageKey key);

    <T> DataFetcher<T> createFetcher(ImagePipeline imagePipeline, ImageKey imageKey, Type type);

    DataSource<DecodedImage> createImageRequest(Context context, ImagePipeline p, String key,String extension, int desiredWidth, int desiredHeight, boolean isCircle);

    /**
     * The callback receives the LoadResult, which carries the image's source, headers and
     * timestamp.
     */
    DataSource<Image> createCacheRequest(ImagePipeline imagePipeline, ImageKey key, FutureCallback<LoadResult> callback);

    /**
     * The result of one load. Fields are set only by the constructor shown here and are read
     * through getters.
     */
    public class LoadResult {
        long timestamp;
        Image image;
        ListeningDialogEntity headers;
        ImageKey key;
        LoadSource source;

        /**
         * The argument order is image, timestamp, source, headers, key, which differs from the
         * field order.
         */
        public LoadResult(Image image, long timestamp, LoadSource source, ListeningDialogEntity headers, ImageKey key) {
            this.timestamp = timestamp;
            this.image = image;
            this.source = source;
            this.headers = headers;
            this.key = key;
        }

        public Image getImage() {
            return image;
        }

        public ListeningDialogEntity getHeaders() {
            return headers;
        }

        public ImageKey getKey() {
            return key;
        }

        public LoadSource getSource() {
            return source;
        }

        public long getTimestamp() {
            return timestamp;
        }
    }
}
