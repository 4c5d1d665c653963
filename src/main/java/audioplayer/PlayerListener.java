/*
 * Callbacks the audio player view sends for progress, pause and finish.
 */
package audioplayer;

public interface PlayerListener {
    void onProgress(int currentPosition);

    void onPause();
    void onFinished();
}
