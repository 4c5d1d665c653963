package app.imageload;

import app.bitmap.DecodedImage;
import com.koushikdutta.async.future.FutureCallback;

/**
 * One image load for a key. It registers itself in the pipeline's pendingRequests under its key
 * (replacing an earlier request for that key) until complete is called.
 */
public class ImageRequest {
    ImagePipeline pipeline;
    String key;
    boolean allowGif;

    /**
     * put asks that the result be kept in a memory cache; this pipeline keeps none, so it is not
     * read. animateGifs lets a GIF be decoded with its GifDecoder.
     */
    public ImageRequest(ImagePipeline pipeline, String key, boolean put, boolean animateGifs) {
        this.pipeline = pipeline;
        this.key = key;
        this.allowGif = animateGifs;
        pipeline.pendingRequests.register(key, this);
    }

    /**
     * Ends the key's registration and hands the error or the image to everyone waiting for the
     * key, on the calling thread.
     */
    void complete(Exception e, DecodedImage image) {
        for (FutureCallback<DecodedImage> waiter : pipeline.pendingRequests.remove(key))
            waiter.onCompleted(e, image);
    }
}
