/*
 * Receives a fetch: setters give it the fetch context and request event, write hands it chunks,
 * and end marks the close.
 */
package app.stream;

import app.stream.callback.FetchContext;
import app.stream.callback.RequestEvent;

/**
 * Where a Fetcher writes its data.
 */
public interface Consumer {
    ProducerContext getProducerContext();

    void setRequestEvent(RequestEvent r);

    void setFetchContext(FetchContext context);

    void write(Chunk chunk);

    void end();
}
