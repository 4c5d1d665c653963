package app.gif;

import android.graphics.Bitmap;

/**
 * What GifDecoder.decodeFrame gives: the first frame.
 */
public class GifInfo {
    public final Bitmap firstFrame;

    public GifInfo(Bitmap firstFrame) {
        this.firstFrame = firstFrame;
    }
}
