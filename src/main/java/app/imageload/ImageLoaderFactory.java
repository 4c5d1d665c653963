/*
 * Declares the operations an image pipeline uses to build a request, a typed response fetcher, a
 * decoded-image request and a cache request, each returned as a future tied to an ImagePipeline.
 * The cache request reports through a FutureCallback of LoadResult, which carries the data stream
 * together with its timestamp, source, headers and request key.
 */
package app.imageload;

import android.content.Context;

import app.bitmap.DecodedImage;
import com.koushikdutta.async.DataEmitter;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.async.http.AsyncHttpRequest;
import com.koushikdutta.ion.HeadersResponse;
import com.koushikdutta.ion.future.ResponseFuture;

import java.lang.reflect.Type;

public interface ImageLoaderFactory {
    Future<AsyncHttpRequest> createRequest(Context getContext, ImagePipeline imagePipeline, AsyncHttpRequest key);

    <T> ResponseFuture<T> createFetcher(ImagePipeline imagePipeline, AsyncHttpRequest imageKey, Type type);

    Future<DecodedImage> createImageRequest(Context context, ImagePipeline p, String key,String extension, int desiredWidth, int desiredHeight, boolean isCircle);

    /**
     * The returned future yields the DataEmitter, while the callback receives the same stream
     * wrapped in a LoadResult with its metadata.
     */
    Future<DataEmitter> createCacheRequest(ImagePipeline imagePipeline, AsyncHttpRequest key, FutureCallback<LoadResult> callback);

    /**
     * Being nested in an interface, this class is implicitly static, so it can be built without
     * any implementing instance; its fields are package-private and read through the getters.
     */
    public class LoadResult {
        long timestamp;
        DataEmitter image;
        HeadersResponse headers;
        AsyncHttpRequest key;
        LoadSource source;

        public LoadResult(DataEmitter image, long timestamp, LoadSource source, HeadersResponse headers, AsyncHttpRequest key) {
            this.timestamp = timestamp;
            this.image = image;
            this.source = source;
            this.headers = headers;
            this.key = key;
        }

        public DataEmitter getImage() {
            return image;
        }

        public HeadersResponse getHeaders() {
            return headers;
        }

        public AsyncHttpRequest getKey() {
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
