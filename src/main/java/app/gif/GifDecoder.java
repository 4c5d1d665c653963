package app.gif;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Holds a whole GIF file in memory and decodes its frames.
 */
public class GifDecoder {
    private final ByteBuffer data;

    public GifDecoder(ByteBuffer data) {
        this.data = data;
    }

    /**
     * Decodes the first frame through the platform's decoder.
     */
    public GifInfo decodeFrame() throws IOException {
        Bitmap frame = BitmapFactory.decodeByteArray(data.array(), data.arrayOffset() + data.position(), data.remaining());
        if (frame == null)
            throw new IOException("unable to decode gif");
        return new GifInfo(frame);
    }
}
