/*
 * Robolectric tests of image loading. A RegionDecodeRequest receives an HTTP file response,
 * decodes it, and completes the waiters registered for its key in the pipeline's pendingRequests.
 * The load helper registers a waiter, feeds in a response and blocks for the result. The tests
 * cover PNG, GIF, error and undecodable responses, and a request superseded for its key. They also
 * cover ProgressReportingFetcher, which forwards fetch calls and reports bytes received against
 * the length.
 */
package app.imageload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;

import com.koushikdutta.async.http.AsyncHttpRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import app.bitmap.DecodedImage;
import app.request.body.Fetcher;
import app.storage.DiskCache;
import app.stream.Chunk;
import app.stream.Consumer;
import app.stream.ProducerContext;
import app.stream.callback.FetchContext;
import app.stream.callback.RequestEvent;

/**
 * NATIVE graphics mode lets Bitmap compress and decode real pixels, which the PNG and GIF tests
 * need.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoadTest {
    private static final byte[] GIF = {'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, (byte) 0x80, 0, 0, (byte) 0xff, (byte) 0xff, (byte) 0xff, 0, 0, 0,
            '!', (byte) 0xf9, 4, 1, 0, 0, 0, 0, ',', 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 'D', 1, 0, ';'};

    /**
     * Every request below is built over this pipeline. As the replaced-request test shows,
     * constructing a request makes it the one registered for its key.
     */
    private final ImagePipeline pipeline = new ImagePipeline();

    /** Hands the response to the request and waits for what its waiters get: the image, or the exception. */
    private Object load(RegionDecodeRequest request, Exception e, HttpResponse<File> response) throws Exception {
        CompletableFuture<Object> result = new CompletableFuture<>();
        // The waiter gets either an error or an image, so completing with whichever is non-null
        // lets one future carry both outcomes.
        pipeline.pendingRequests.addWaiter(request.key, (error, image) -> result.complete(error != null ? error : image));
        request.onCompleted(e, response);
        // The ten-second limit turns a request that never completes its waiters into a
        // TimeoutException instead of a hung test.
        Object got = result.get(10, TimeUnit.SECONDS);
        // Completion must also remove the request from pendingRequests.
        assertNull(pipeline.pendingRequests.getRequest(request.key));
        return got;
    }

    private static HttpResponse<File> response(File file) {
        return new HttpResponse<File>(null, LoadSource.LOADED_FROM_NETWORK, null, null, file);
    }

    private static File file(String name, byte[] data) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(file.toPath(), data);
        return file;
    }

    private static File png() throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "downloaded.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank 3 by 2 bitmap encoded at quality 100, which gives a real PNG whose size the
            // first test checks.
            Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void fileResponseBecomesARegionDecodedImageOverTheCachedCopyWhenACacheIsGiven() throws Exception {
        File png = png();
        DiskCache cache = new DiskCache(new File(RuntimeEnvironment.getApplication().getCacheDir(), "images"));
        DecodedImage image = (DecodedImage) load(new RegionDecodeRequest(pipeline, "http://img/a.png", true, cache), null, response(png));
        assertEquals("image/png", image.mimeType);
        assertEquals(new Point(3, 2), image.size);
        assertEquals(3, image.bitmap.getWidth());
        assertEquals(2, image.regionDecoder.getHeight());
        // With a cache, the image file is the cached copy for the URL rather than the download
        // itself, and it matches the downloaded PNG byte for byte.
        assertEquals(cache.get("http://img/a.png"), image.file);
        assertArrayEquals(Files.readAllBytes(png.toPath()), Files.readAllBytes(image.file.toPath()));
        assertSame(LoadSource.LOADED_FROM_NETWORK, image.source);

        // Without a cache, the decoded image points straight at the downloaded file but still gets
        // a region decoder.
        image = (DecodedImage) load(new RegionDecodeRequest(pipeline, "http://img/b.png", true, null), null, response(png));
        assertEquals(png, image.file);
        assertNotNull(image.regionDecoder);
    }

    @Test
    public void gifGivesItsFirstFrameAndItsDecoderWithOrWithoutACache() throws Exception {
        DiskCache cache = new DiskCache(new File(RuntimeEnvironment.getApplication().getCacheDir(), "images"));
        for (DiskCache given : new DiskCache[]{cache, null}) {
            DecodedImage image = (DecodedImage) load(new RegionDecodeRequest(pipeline, "http://img/a.gif", true, given), null, response(file("a.gif", GIF)));
            assertEquals("image/gif", image.mimeType);
            assertEquals(new Point(1, 1), image.size);
            assertEquals(1, image.bitmap.getWidth());
            assertNotNull(image.gifDecoder);
            // A GIF gets the GIF decoder and no region decoder, the reverse of the PNG case.
            assertNull(image.regionDecoder);
        }
    }

    @Test
    public void errorResponseOrFailedDecodeCompletesWithTheException() throws Exception {
        Exception failed = new IOException("connection reset");
        // A transport exception passed to onCompleted reaches the waiter as the same object, and
        // an exception carried inside the response does the same.
        assertSame(failed, load(new RegionDecodeRequest(pipeline, "k", true, null), failed, null));
        Exception status = new IOException("404");
        assertSame(status, load(new RegionDecodeRequest(pipeline, "k", true, null),
                null, new HttpResponse<File>(null, LoadSource.LOADED_FROM_NETWORK, null, status, null)));
        // These three bytes are not an image, so decoding fails, yet the waiter still completes
        // with some exception.
        assertTrue(load(new RegionDecodeRequest(pipeline, "k", true, null), null, response(file("not-an-image", new byte[]{1, 2, 3}))) instanceof Exception);
    }

    @Test
    public void requestNoLongerRegisteredForItsKeyIsDropped() throws Exception {
        RegionDecodeRequest replaced = new RegionDecodeRequest(pipeline, "k", true, null);
        RegionDecodeRequest latest = new RegionDecodeRequest(pipeline, "k", true, null);
        List<Object> told = new ArrayList<>();
        // This waiter belongs to the key, which now maps to the latest request, so the replaced
        // request's completion must not reach it.
        pipeline.pendingRequests.addWaiter("k", (error, image) -> told.add(image));
        replaced.onCompleted(null, response(png()));
        // Waits for an empty task on the decode executor, which gives work queued before it a
        // chance to finish before the checks.
        ImagePipeline.getDecodeExecutor().submit(() -> null).get(10, TimeUnit.SECONDS);
        assertEquals(0, told.size());
        assertSame(latest, pipeline.pendingRequests.getRequest("k"));
    }

    @Test
    public void progressFetcherForwardsEveryCallAndReportsTheRunningTotalAfterEachChunk() {
        List<String> calls = new ArrayList<>();
        AsyncHttpRequest key = new AsyncHttpRequest(Uri.parse("http://host.example/image.png"), "GET");
        FetchContext context = new FetchContext() { };
        ProducerContext producer = new ProducerContext() { };
        RequestEvent event = new RequestEvent() { };
        // Bytes left in the chunk. The taker's write takes at most 4, so the first write takes 4
        // (2 left) and the second takes 2. After the refill, the third write takes 4, giving
        // running totals of 4, 6 and 10 against a length of 10.
        int[] left = {6};
        Chunk chunk = () -> left[0];
        Fetcher network = new Fetcher() {
            public String getName() {
                return "network";
            }

            public void fetch(AsyncHttpRequest k, Consumer consumer, FetchContext c) {
                calls.add("fetch " + (k == key) + " " + (c == context));
                consumer.setFetchContext(c);
                consumer.setRequestEvent(event);
                calls.add("producer " + (consumer.getProducerContext() == producer));
                consumer.write(chunk);
                consumer.write(chunk);
                // Refills the chunk so the third write brings the total to the full length of 10.
                left[0] = 4;
                consumer.write(chunk);
                consumer.end();
            }

            public int length() {
                return 10;
            }
        };
        Consumer taker = new Consumer() {
            public ProducerContext getProducerContext() {
                return producer;
            }

            public void setRequestEvent(RequestEvent r) {
                calls.add("event " + (r == event));
            }

            public void setFetchContext(FetchContext c) {
                calls.add("context " + (c == context));
            }

            public void write(Chunk c) {
                left[0] -= Math.min(4, left[0]);
            }

            public void end() {
                calls.add("end");
            }
        };
        ProgressReportingFetcher fetcher = new ProgressReportingFetcher(network, (bytes, total) -> calls.add(bytes + "/" + total));
        assertEquals("network", fetcher.getName());
        assertEquals(10, fetcher.length());
        fetcher.fetch(key, taker, context);
        // The order shows that the wrapper passes the context and event through to the taker
        // before any write, and that it reports after each write and before end.
        assertEquals("[fetch true true, context true, event true, producer true, 4/10, 6/10, 10/10, end]", calls.toString());
    }
}
