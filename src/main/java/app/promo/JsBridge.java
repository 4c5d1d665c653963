/*
 * Exposes methods marked for JavaScript calls from a WebView: errors print to standard error and
 * log messages go to the verbose log under the tag "javascript".
 */
package app.promo;

import android.util.Log;
import android.webkit.JavascriptInterface;

public class JsBridge {
    @JavascriptInterface
    public void jsError(String log) {
        System.err.println("Javascript error: " + log);
    }

    @JavascriptInterface
    public void showLog(String log) {
        Log.v("javascript", log);
    }

    @JavascriptInterface
    public void jsSelectWord(String val) {
    }
}
