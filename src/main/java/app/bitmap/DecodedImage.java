package app.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Point;

import app.gif.GifDecoder;
import app.imageload.LoadSource;

import java.io.File;

/**
 * A decoded image: its bitmap and full size, and what more regions or frames can be cut from.
 */
public class DecodedImage {
    public final String key;
    public final String mimeType;
    public final Bitmap bitmap;
    public final Point size;
    public GifDecoder gifDecoder;
    public BitmapRegionDecoder regionDecoder;
    public File file;
    public LoadSource source;

    public DecodedImage(String key, String mimeType, Bitmap bitmap, Point size) {
        this.key = key;
        this.mimeType = mimeType;
        this.bitmap = bitmap;
        this.size = size;
    }
}
