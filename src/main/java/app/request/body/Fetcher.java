package app.request.body;

import com.koushikdutta.async.http.AsyncHttpRequest;
import app.stream.Consumer;
import app.stream.callback.FetchContext;

/**
 * Writes the data for a key, chunk by chunk, into a Consumer.
 */
public interface Fetcher {
    String getName();

    void fetch(AsyncHttpRequest key, Consumer consumer, FetchContext context);

    /**
     * The number of bytes fetch will write.
     */
    int length();
}
