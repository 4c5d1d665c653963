package app.stream;

/**
 * A piece of data handed to a Consumer, which takes some or all of it.
 */
public interface Chunk {
    /**
     * The number of bytes not yet taken.
     */
    int remaining();
}
