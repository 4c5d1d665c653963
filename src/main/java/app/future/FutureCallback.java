package app.future;

/**
 * Told once when a load ends: e is its error, or null and result is its value.
 */
public interface FutureCallback<T> {
    void onLoadComplete(Exception e, T result);
}
