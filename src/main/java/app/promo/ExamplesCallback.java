/*
 * Handles the lookup API's JSON reply to a forwarded page, working through the WordLookup held by
 * the GlosbeCallback. On an "ok" reply with meanings or examples, it renders them with showResults
 * and copies the resulting JSON into the stored word, if there is one. It then applies the US and
 * UK pronunciations and reveals their rows. An "ok" reply with both arrays empty shows the
 * no-result view and tries nothing further. All shared state lives in WordLookup fields, so
 * showResults must fill them before they are copied into the saved word.
 */
package app.promo;

import android.util.Log;
import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonArray;
import com.koushikdutta.async.future.FutureCallback;

class ExamplesCallback implements FutureCallback<JsonObject> {

    /**
     * Supplies the stored word and the WordLookup whose fields and dialog views this callback
     * fills.
     */
    final GlosbeCallback glosbeCallback;

    ExamplesCallback(GlosbeCallback glosbeCallback) {
        this.glosbeCallback = glosbeCallback;
    }

    @Override
    public void onCompleted(Exception e, JsonObject json) {
        try {
            // Any exception below, including one from a reply without a "result" member, is logged
            // and still reaches the final hide of the loading view.
            glosbeCallback.wordLookup.hideKeyboardSafely();

            if (json != null && json.get("result").getAsString().equals("ok")) {
                JsonArray tucs = json.getAsJsonArray("tuc");
                JsonArray examples = json.getAsJsonArray("examples");

                // Both arrays empty: the no-result view replaces the loading view and the method
                // returns, with no further fallback after this reply.
                if ((tucs == null || tucs.isJsonNull() || tucs.size() <= 0) &&
                    (examples == null || examples.isJsonNull() || examples.size() <= 0)) {

                    glosbeCallback.wordLookup.dialog.findViewById(R.id.loading_layout).setVisibility(View.GONE);
                    glosbeCallback.wordLookup.dialog.findViewById(R.id.no_result).setVisibility(View.VISIBLE);
                    return;
                } else {
                    glosbeCallback.wordLookup.saveButton.setVisibility(View.VISIBLE);

                    // Must run before the copy below, because showResults is what sets
                    // meaningsJson and examplesJson.
                    glosbeCallback.wordLookup.showResults(tucs, examples);

                    if (glosbeCallback.savedWord != null) {
                        glosbeCallback.savedWord.setMeanings(glosbeCallback.wordLookup.meaningsJson);
                        glosbeCallback.savedWord.setExamples(glosbeCallback.wordLookup.examplesJson);
                        glosbeCallback.wordLookup.vocabularyDao.update(glosbeCallback.savedWord);
                    }

                    // Each pronunciation is applied only when its phonetic string is non-empty,
                    // wrapped in slashes (e.g. "abc" becomes "/abc/"), and each one updates the
                    // stored row again.
                    if (json.get("en_us_pro") != null
                        && !json.get("en_us_pro").isJsonNull()
                        && json.get("en_us_pro").getAsString().length() > 0
                            ) {

                        glosbeCallback.wordLookup.usPhonetic = "/" + json.get("en_us_pro").getAsString() + "/";
                        glosbeCallback.wordLookup.usAudio = json.get("en_us_audio").getAsString();

                        if (glosbeCallback.savedWord != null) {
                            glosbeCallback.savedWord.setUsPhonetic(glosbeCallback.wordLookup.usPhonetic);
                            glosbeCallback.savedWord.setUsAudio(glosbeCallback.wordLookup.usAudio);
                            glosbeCallback.wordLookup.vocabularyDao.update(glosbeCallback.savedWord);
                        }
                        glosbeCallback.wordLookup.showUsPronunciation();
                    }

                    if (json.get("en_uk_pro") != null
                        && !json.get("en_uk_pro").isJsonNull()
                        && json.get("en_uk_pro").getAsString().length() > 0
                            ) {

                        glosbeCallback.wordLookup.ukPhonetic = "/" + json.get("en_uk_pro").getAsString() + "/";
                        glosbeCallback.wordLookup.ukAudio = json.get("en_uk_audio").getAsString();

                        if (glosbeCallback.savedWord != null) {
                            glosbeCallback.savedWord.setUkPhonetic(glosbeCallback.wordLookup.ukPhonetic);
                            glosbeCallback.savedWord.setUkAudio(glosbeCallback.wordLookup.ukAudio);
                            glosbeCallback.wordLookup.vocabularyDao.update(glosbeCallback.savedWord);
                        }
                        glosbeCallback.wordLookup.showUkPronunciation();
                    }
                }
            }
        } catch (Exception ex) {
            Log.v("error", ex.getMessage());
        }
        // Reached on every path except the empty-result return, which hides the loading view
        // itself.
        glosbeCallback.wordLookup.dialog.findViewById(R.id.loading_layout).setVisibility(View.GONE);
    }
}
