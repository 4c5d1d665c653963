/*
 * Finishes an image request from a downloaded file by decoding it away from the callback thread.
 * onCompleted turns a callback or response error into a failed completion, and it stops without
 * completing when the pipeline's pending request for this key is no longer this object. The decode
 * runs on the pipeline's decode executor: a GIF, when allowed, keeps a frame decoder, and any
 * other image keeps a BitmapRegionDecoder over the file. Both success and caught exceptions end in
 * complete.
 */
package app.imageload;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;

import app.bitmap.DecodedImage;
import com.koushikdutta.async.future.FutureCallback;
import app.gif.GifDecoder;
import app.gif.GifInfo;
import app.storage.DiskCache;
import com.koushikdutta.async.util.StreamUtility;

import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;

/**
 * ImageRequest that can decode regions from a File.
 */
@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
public class RegionDecodeRequest extends ImageRequest implements FutureCallback<HttpResponse<File>> {
    DiskCache diskCache;
    public RegionDecodeRequest(ImagePipeline pipeline, String key, boolean animateGifs, DiskCache diskCache) {
        super(pipeline, key, true, animateGifs);
        this.diskCache=diskCache;
    }

    @Override
    public void onCompleted(Exception e, final HttpResponse<File> r) {
        // An error passed to the callback takes precedence; the response is only read for its own
        // error when the callback error is null.
        if (e == null)
            e = r.getError();
        if (e != null) {
            complete(e, null);
            return;
        }

        final File imageFile = r.getValue();
        // Another request now owns this key, so this one returns without calling complete.
        if (pipeline.pendingRequests.getRequest(key) != RegionDecodeRequest.this)
            return;

        ImagePipeline.getDecodeExecutor().execute(new Runnable() {
            @Override
            public void run() {
                FileInputStream gifFis = null;
                try {
                    // when a disk cache is set, copy the file into it and decode the cached copy
                    File copiedImageFileInDiskCache = imageFile;
                    if (diskCache != null) {
                        diskCache.put(key, imageFile);
                        copiedImageFileInDiskCache = diskCache.get(key);
                    }

                    // These options supply the width, height and MIME type read below, and the
                    // same options are passed again to decodeRegion.
                    BitmapFactory.Options options = pipeline.getBitmapDecoder().prepareOptions(copiedImageFileInDiskCache, 0, 0);
                    final Point size = new Point(options.outWidth, options.outHeight);
                    if (allowGif && TextUtils.equals("image/gif", options.outMimeType)) {
                        gifFis = new FileInputStream(copiedImageFileInDiskCache);
                        
                        // The whole GIF file is read into one byte array, so memory use grows with
                        // file size; only the first frame is decoded here and the decoder is
                        // attached to the result.
                        GifDecoder gifDecoder = new GifDecoder(ByteBuffer.wrap(StreamUtility.readToEndAsArray(gifFis)));
                        GifInfo gifInfo = gifDecoder.decodeFrame();
                        DecodedImage di = new DecodedImage(key, options.outMimeType, gifInfo.firstFrame, size);
                        di.gifDecoder = gifDecoder;
                        complete(null, di);
                        return;
                    }

                    // The rectangle spans the full image, so a 4000x3000 file is decoded as
                    // Rect(0, 0, 4000, 3000) with the options' settings applied.
                    BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(copiedImageFileInDiskCache.toString(), false);
                    Bitmap bmp = decoder.decodeRegion(new Rect(0, 0, size.x, size.y), options);
                    // A null bitmap is turned into an exception, so the request completes with an
                    // error instead of a null image; the decoder is released first.
                    if (bmp == null) {
                        decoder.recycle();
                        throw new Exception("unable to load decoder");
                    }
                    DecodedImage di = new DecodedImage(key, options.outMimeType, bmp, size);
                    // The open decoder, the file it reads and the load source taken from the
                    // response are stored on the image.
                    di.regionDecoder = decoder;
                    di.file = copiedImageFileInDiskCache;
                    di.source = r.getSource();

                    RegionDecodeRequest.this.complete(null, di);
                }
                catch (Exception e) {
                    // Any failure while copying, reading or decoding becomes a failed completion.
                    RegionDecodeRequest.this.complete(e, null);
                }
                finally {
                    // gifFis is opened only on the GIF branch; it is closed here after complete
                    // has already run.
                    StreamUtility.closeQuietly(gifFis);
                }
            }
        });
    }

}
