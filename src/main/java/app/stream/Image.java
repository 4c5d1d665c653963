package app.stream;

/**
 * The data of an image as a cache request delivers it.
 */
public interface Image {
}
