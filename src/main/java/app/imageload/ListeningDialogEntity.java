package app.imageload;

/**
 * The headers of a response.
 */
public interface ListeningDialogEntity {
    /**
     * The HTTP status code.
     */
    int code();
}
