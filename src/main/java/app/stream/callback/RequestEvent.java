package app.stream.callback;

/**
 * An event of the request that a Consumer is told about.
 */
public interface RequestEvent {
}
