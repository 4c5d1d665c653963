package app.stream.callback;

/**
 * The context of one fetch, passed to Fetcher.fetch and set on its Consumer.
 */
public interface FetchContext {
}
