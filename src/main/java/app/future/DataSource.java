package app.future;

/**
 * A pending result of type T.
 */
public interface DataSource<T> {
}
