package app.request;

/**
 * Identifies what an image load asks for; carried by HttpResponse and LoadResult and handed to a
 * Fetcher.
 */
public interface ImageKey {
}
