/*
 * Holds the outcome of one load: the request that keys it, where the data came from, the response
 * headers, and either an error or a typed value. Each field is set once in the constructor and
 * then only read through getters.
 */
package app.imageload;

import com.koushikdutta.async.http.AsyncHttpRequest;
import com.koushikdutta.ion.HeadersResponse;

public class HttpResponse<T> {
    private Exception error;
    private HeadersResponse headers;
    private AsyncHttpRequest key;
    private T value;

    private LoadSource source;

    public HttpResponse(AsyncHttpRequest imageKey, LoadSource loadSource, HeadersResponse headers, Exception error, T value) {
        this.key = imageKey;
        this.source=loadSource;
        this.headers = headers;
        this.error = error;
        this.value = value;
    }

    public Exception getError() {
        return error;
    }

    public HeadersResponse getHeaders() {
        return headers;
    }

    public AsyncHttpRequest getKey() {
        return key;
    }

    public T getValue() {
        return value;
    }

    public LoadSource getSource() {
        return source;
    }
}
