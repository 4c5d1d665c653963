package app.imageload;

import android.graphics.BitmapFactory;

import app.bitmap.DecodedImage;
import com.koushikdutta.async.future.FutureCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Holds the image requests in flight, keyed by their key, and decodes on one shared thread.
 */
public class ImagePipeline {
    private static final ExecutorService decodeExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "image-decode");
            thread.setDaemon(true);
            return thread;
        }
    });

    final PendingRequests pendingRequests = new PendingRequests();
    private final BitmapDecoder bitmapDecoder = new BitmapDecoder();

    public static ExecutorService getDecodeExecutor() {
        return decodeExecutor;
    }

    public BitmapDecoder getBitmapDecoder() {
        return bitmapDecoder;
    }

    /**
     * The request registered for each key (the latest one wins) and the callbacks waiting for
     * that key's image.
     */
    public static class PendingRequests {
        private final HashMap<String, ImageRequest> requests = new HashMap<String, ImageRequest>();
        private final HashMap<String, List<FutureCallback<DecodedImage>>> waiters = new HashMap<String, List<FutureCallback<DecodedImage>>>();

        synchronized void register(String key, ImageRequest request) {
            requests.put(key, request);
        }

        public synchronized ImageRequest getRequest(String key) {
            return requests.get(key);
        }

        public synchronized void addWaiter(String key, FutureCallback<DecodedImage> waiter) {
            List<FutureCallback<DecodedImage>> list = waiters.get(key);
            if (list == null)
                waiters.put(key, list = new ArrayList<FutureCallback<DecodedImage>>());
            list.add(waiter);
        }

        /**
         * Ends the key's registration and returns its waiters.
         */
        synchronized List<FutureCallback<DecodedImage>> remove(String key) {
            requests.remove(key);
            List<FutureCallback<DecodedImage>> list = waiters.remove(key);
            return list != null ? list : new ArrayList<FutureCallback<DecodedImage>>();
        }
    }

    public static class BitmapDecoder {
        /**
         * Reads the file's bounds and mime type into outWidth, outHeight and outMimeType. The
         * returned options decode the whole image, scaled down by a whole factor towards
         * width x height when both are above 0.
         */
        public BitmapFactory.Options prepareOptions(File file, int width, int height) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.toString(), options);
            options.inJustDecodeBounds = false;
            if (width > 0 && height > 0)
                options.inSampleSize = Math.max(1, Math.min(options.outWidth / width, options.outHeight / height));
            return options;
        }
    }
}
