package app.request.body;

import app.request.ImageKey;
import app.stream.Consumer;
import app.stream.callback.FetchContext;

/**
 * Writes the data for a key, chunk by chunk, into a Consumer.
 */
public interface Fetcher {
    String getName();

    void fetch(ImageKey key, Consumer consumer, FetchContext context);

    /**
     * The number of bytes fetch will write.
     */
    int length();
}
