/*
 * Wraps another Fetcher and reports download progress without changing the data flow. fetch hands
 * the wrapped fetcher a consumer that forwards every call to the caller's consumer. After each
 * write it tells the listener how many bytes the downstream consumer has taken so far, measured
 * against the wrapped fetcher's length read once when fetch starts.
 */
package app.imageload;

import com.koushikdutta.async.http.AsyncHttpRequest;
import app.request.body.Fetcher;
import app.stream.Chunk;
import app.stream.Consumer;
import app.stream.ProducerContext;
import app.stream.callback.FetchContext;
import app.stream.callback.RequestEvent;

class ProgressReportingFetcher implements Fetcher {
    Fetcher fetcher;
    ProgressListener listener;
    public ProgressReportingFetcher(Fetcher fetcher, ProgressListener listener) {
        this.fetcher = fetcher;
        this.listener = listener;
    }

    @Override
    public String getName() {
        return fetcher.getName();
    }

    @Override
    public void fetch(AsyncHttpRequest key, final Consumer consumer, FetchContext context) {
        // The length is read once before fetching, so every progress report for this fetch uses
        // the same total.
        int length = fetcher.length();
         fetcher.fetch(key, new Consumer() {
            @Override
            public ProducerContext getProducerContext() {
                return consumer.getProducerContext();
            }

            @Override
            public void setRequestEvent(RequestEvent r) {
                consumer.setRequestEvent(r);
            }

            @Override
            public void setFetchContext(FetchContext context) {
                consumer.setFetchContext(context);
            }

            @Override
            public void end() {
                consumer.end();
            }

            // Lives in the anonymous consumer, so each fetch call starts its count at zero.
            int totalRead;
            @Override
            public void write(Chunk chunk) {
                // Bytes consumed are measured, not bytes offered: a chunk with 100 remaining that
                // the consumer leaves at 40 adds 60 to the total.
                int read = chunk.remaining();
                consumer.write(chunk);
                read -= chunk.remaining();
                totalRead += read;
                listener.onProgress(totalRead, length);
            }
        }, context);
    }

    @Override
    public int length() {
        return fetcher.length();
    }
}
