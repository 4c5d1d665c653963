/*
 * Receives a running byte count and a total during fetches.
 */
package app.imageload;

public interface ProgressListener {
    void onProgress(long bytes, long total);
}
