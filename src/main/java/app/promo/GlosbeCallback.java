package app.promo;

import android.net.Uri;
import android.util.Base64;
import android.view.View;

import java.io.UnsupportedEncodingException;

import data.SavedWord;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.koushikdutta.async.future.FutureCallback;

/**
 * Handles the fallback page fetch. When result.getHeaders().code() is 200, the page text is sent to the lookup
 * API as "html". Anything else, including a null result, shows no result and stops the loading
 * indicator.
 */
class GlosbeCallback implements FutureCallback<Response<String>> {
    final WordLookup wordLookup;
    final String word;
    final String lang;
    final SavedWord savedWord;

    GlosbeCallback(
        WordLookup wordLookup,
        String word,
        String lang,
        SavedWord savedWord
    ) {
        this.wordLookup = wordLookup;
        this.word = word;
        this.lang = lang;
        this.savedWord = savedWord;
    }


    @Override
    public void onCompleted(Exception e, Response<String> result) {
        if (result != null && result.getHeaders().code() == 200) {

            // Starts empty so bytes is set on every path; UTF-8 is a charset every Java platform
            // must support.
            byte[] bytes = new byte[0];
            try {
                bytes = result.getResult().getBytes("UTF-8");
            } catch (UnsupportedEncodingException e1) {
                wordLookup.dialog.findViewById(R.id.loading_layout).setVisibility(View.GONE);
                wordLookup.dialog.findViewById(R.id.no_result).setVisibility(View.VISIBLE);
                e1.printStackTrace();
            }

            // Base64.DEFAULT wraps lines, so the posted value contains line breaks.
            String codedHtml = Base64.encodeToString(bytes, Base64.DEFAULT);

            // Forwards the fetched page, Base64-encoded, to the lookup API
            Ion.with(wordLookup.activity)
                .load(wordLookup.lookupUrl + Uri.encode(word.trim()) + "&lang=" + lang)
                .setBodyParameter("html", codedHtml)
                .asJsonObject()
                .setCallback(new ExamplesCallback(this));
        } else {
            wordLookup.dialog.findViewById(R.id.no_result).setVisibility(View.VISIBLE);
            wordLookup.dialog.findViewById(R.id.loading_layout).setVisibility(View.GONE);
        }
    }
}
