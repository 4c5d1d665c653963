package app.fetch;

/**
 * A pending load whose result is a T.
 */
public interface DataFetcher<T> {
}
