/*
 * Callback interface whose one method receives a String result on close.
 */
package listeners;

public interface LookupListener {
    void onClosed(String result);
}
