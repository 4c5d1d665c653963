/*
 * Declares a one-method callback that receives a String result.
 */
package app.promo;

public interface TextCallback {
    void onResult(String text);
}
