package app.stream;

/**
 * What a Consumer is fed from.
 */
public interface ProducerContext {
}
