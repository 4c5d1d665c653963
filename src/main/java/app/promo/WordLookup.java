/*
 * Drives a word lookup dialog. A word from the input, a linked example word or a caller of search
 * goes through lookup, which either renders a stored SavedWord from the vocabulary database or
 * calls the lookup API. When the API returns nothing, it falls back to fetching a page whose text
 * GlosbeCallback forwards to the same API. Results reach showResults and the two pronunciation
 * rows, and the shown JSON and audio are kept in fields that the save button copies into a new row
 * or that a reply copies into an existing one. lookup resets those fields before each query,
 * because the callbacks and the save button read whatever they last hold. Favourite changes go
 * through saveWord, which also syncs with the server when a token is stored.
 */
package app.promo;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.welvotor.dictionarylibrary.ListVocDicActivity;
import com.welvotor.dictionarylibrary.entities.VocabularyDao;
import com.rey.material.app.Dialog;
import com.rey.material.widget.EditText;

import java.io.IOException;
import java.util.Arrays;
import java.util.Locale;

import data.SavedWord;
import dictionary.WordLinkHelper;
import data.WordDatabase;
import listeners.LookupListener;
import listeners.SaveWordListener;
import com.koushikdutta.async.future.FutureCallback;
import views.MeaningView;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Passed as the callback to WordLinkHelper for example text; onResult routes any reported word
 * into search.
 */
public class WordLookup implements TextCallback {

    /**
     * Set by lookup to the number of stored rows for lastWord, and by the save button to the
     * inserted row id or back to zero; any value above zero means the word is stored.
     */
    long savedWordId = 0;
    /**
     * Word of the current query; search compares against it to reopen the dialog without a
     * request, and dismissal resets it to empty so the same word is looked up again.
     */
    String lastWord = "";

    AppHelper preferences;
    Activity activity;
    Dialog dialog;
    EditText searchInput;
    /**
     * JSON text of the meanings and examples last shown by showResults; lookup empties them and
     * the save button copies them into a new SavedWord.
     */
    String meaningsJson = "";
    String examplesJson = "";
    /**
     * Phonetic strings are kept wrapped in slashes; audio strings are used as MediaPlayer data
     * sources. Both come from an API reply or a stored row.
     */
    String usPhonetic = "";
    String usAudio = "";
    String ukPhonetic = "";
    String ukAudio = "";
    /**
     * Hidden at the start of each lookup and shown again once there are results or a stored row.
     */
    ImageView saveButton;

    WordDatabase db;
    VocabularyDao vocabularyDao;

    LookupListener lookupListener;
    Spinner langSpinner;
    /**
     * The URI-encoded word is appended directly, followed by "&lang=" and the language code, so
     * this base must end with the word query key.
     */
    String lookupUrl = "https://apps.dictionary.example/api/looked-up?word=";
    /**
     * Handed to each MeaningView that showResults adds.
     */
    SaveWordListener saveWordListener;
    boolean autoPlay = true;

    /**
     * Opens the vocabulary database session and builds the dialog here, so every view field set in
     * setupDialog exists before search or lookup runs.
     */
    public WordLookup(Activity activity) {
        this.activity = activity;
        preferences = new AppHelper(activity);
        db = new VocabularyDb(activity).getSession();
        vocabularyDao = db.getVocabularyDao();

        setupDialog();
    }

    /**
     * Requests the page for the word under the language path as text together with its response,
     * so GlosbeCallback can check the status code before forwarding the body.
     */
    private void fetchFromGlosbe(SavedWord savedWord, String word, String lang) {
        Ion.with(activity)
                .load("https://glosbe.com/en/" + lang + "/" + Uri.encode(word.trim()))
                .asString()
                .withResponse()
                .setCallback(new GlosbeCallback(this, word, lang, savedWord));
    }

    /**
     * Shows the UK row only when a phonetic string is present, otherwise hides it; the click
     * handler reads ukAudio at tap time, not at bind time, so it plays whatever the field holds
     * then.
     */
    void showUkPronunciation() {
        if (ukPhonetic != null && ukPhonetic.length() > 0) {
            dialog.findViewById(R.id.uk_layout).setVisibility(View.VISIBLE);
            ((TextView) dialog.findViewById(R.id.uk_phonetic)).setText(ukPhonetic);

            dialog.findViewById(R.id.uk_play).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {

                            // Audio is streamed from its source, so without a network only a toast
                            // is shown.
                            if (!preferences.isNetworkAvailable()) {
                                preferences.showToast("Please connect to internet for the audio!");
                            } else {
                                final ImageView imageView = (ImageView) view;
                                // A new player is created per tap; the button shows the pause icon
                                // until playback completes or preparing fails, then the play icon
                                // returns and the player is released.
                                final MediaPlayer mediaPlayer = new MediaPlayer();
                                imageView.setImageResource(R.drawable.ic_pause_circle_outline_black_24dp);
                                try {
                                    Log.v("playMp3Uk", ukAudio);
                                    mediaPlayer.setDataSource(ukAudio);

                                    // Preparation is asynchronous, so playback starts in
                                    // onPrepared rather than here.
                                    mediaPlayer.prepareAsync();
                                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                        @Override
                                        public void onPrepared(MediaPlayer mp) {
                                            mediaPlayer.start();
                                        }
                                    });

                                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                        @Override
                                        public void onCompletion(MediaPlayer mp) {
                                            imageView.setImageResource(R.drawable.ic_play_circle_outline_black_24dp);
                                            mediaPlayer.release();
                                        }
                                    });
                                } catch (IOException e) {
                                    // When the data source fails, the player is released and the
                                    // play icon restored, so the button can be tapped again.
                                    e.printStackTrace();
                                    mediaPlayer.release();
                                    imageView.setImageResource(R.drawable.ic_play_circle_outline_black_24dp);
                                }
                            }
                        }
                    });
        } else {
            dialog.findViewById(R.id.uk_layout).setVisibility(View.GONE);
        }
    }

    /**
     * Same flow as showUkPronunciation, for the US row and usAudio.
     */
    void showUsPronunciation() {
        if (usPhonetic != null && usPhonetic.length() > 0) {
            dialog.findViewById(R.id.us_layout).setVisibility(View.VISIBLE);
            ((TextView) dialog.findViewById(R.id.us_phonetic)).setText(usPhonetic);

            dialog.findViewById(R.id.us_play).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            if (!preferences.isNetworkAvailable()) {
                                preferences.showToast("Please connect to internet for the audio!");
                            } else {
                                final ImageView imageView = (ImageView) view;
                                final MediaPlayer mediaPlayer = new MediaPlayer();
                                imageView.setImageResource(R.drawable.ic_pause_circle_outline_black_24dp);
                                try {
                                    mediaPlayer.setDataSource(usAudio);

                                    mediaPlayer.prepareAsync();
                                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                        @Override
                                        public void onPrepared(MediaPlayer mp) {
                                            mediaPlayer.start();
                                        }
                                    });

                                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                        @Override
                                        public void onCompletion(MediaPlayer mp) {
                                            imageView.setImageResource(R.drawable.ic_play_circle_outline_black_24dp);
                                            mediaPlayer.release();
                                        }
                                    });
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    mediaPlayer.release();
                                    imageView.setImageResource(R.drawable.ic_play_circle_outline_black_24dp);
                                }
                            }
                        }
                    });
        } else {
            dialog.findViewById(R.id.us_layout).setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds both panels from the arrays. Each meaning entry with a "phrase" or "meanings"
     * member becomes a MeaningView, and each example becomes a pair of text views; the tab state
     * and the look-up counter are updated at the end.
     */
    void showResults(JsonArray meanings, JsonArray examples) {
        hideKeyboardSafely();

        // Null meanings count as zero, which leads to the lowercase retry or the no-result view
        // below.
        int countMeanings = meanings == null ? 0 : meanings.size();

        LinearLayout panel = (LinearLayout) dialog.findViewById(R.id.panel_meaning);

        // Cleared first so a repeated call never stacks views from an earlier word.
        panel.removeAllViews();
        if (countMeanings > 0) {

            // Entries without a phrase are capped per run, because count resets at each phrase
            // entry. Example: a phrase, then six plain entries: count goes 0,1,2,3,4 over the
            // first four, and entries five and six are skipped since 4 > 3.
            int count = 0;
            for (int i = 0; i < countMeanings; i++) {

                MeaningView meaningsPanel = new MeaningView(activity);

                // Entries with neither member are skipped without touching count.
                if (meanings.get(i).getAsJsonObject().get("phrase") != null
                    || meanings.get(i).getAsJsonObject().get("meanings") != null) {
                    if (meanings.get(i).getAsJsonObject().get("phrase") != null) {
                        meaningsPanel.bind(
                            meanings.get(i).getAsJsonObject().get("phrase").getAsJsonObject(),
                            meanings.get(i).getAsJsonObject().get("meanings"),
                            this
                        );
                        count = 0;
                    } else {
                        if (count > 3) {
                            continue;
                        }
                        meaningsPanel.bind(null,
                            meanings.get(i).getAsJsonObject().get("meanings"),
                            this
                        );
                        count++;
                    }
                    panel.addView(meaningsPanel);
                    meaningsPanel.setSaveWordListenner(saveWordListener);
                }
            }

            // The whole array is stored, including entries that were skipped for display, so a
            // saved word keeps them all.
            meaningsJson = meanings.toString();
            Log.v("word", lastWord + " " + meaningsJson);
        } else {
            // No meanings for a word containing capitals retries once in lowercase and returns
            // before the examples panel is touched. Example: "Paris" finds no meanings, so
            // search("paris") runs; "paris" equals its lowercase, so a second miss falls through
            // to the no-result view.
            if (!lastWord.toLowerCase().equals(lastWord)) {
                search(lastWord.toLowerCase());
                return;
            }

            dialog.findViewById(R.id.no_result).setVisibility(View.VISIBLE);
        }

        // The same variable now refers to the examples panel.
        panel = (LinearLayout) dialog.findViewById(R.id.panel_examples);
        panel.removeAllViews();

        if (examples != null) {
            // Each example needs string members "first" and "second", both parsed as HTML; the
            // first is passed to WordLinkHelper with this lookup as the callback.
            for (int i = 0; i < examples.size(); i++) {
                TextView example = new TextView(activity);
                TextView exampleTo = new TextView(activity);

                example.setText(
                    Html.fromHtml(
                        examples.get(i).getAsJsonObject().get("first").getAsString()
                    )
                );

                WordLinkHelper.linkWords(example, this);
                panel.addView(example);

                exampleTo.setBackgroundResource(R.drawable.bottom_line);
                // The second text is shown after an arrow in italics, over a bottom-line
                // background that separates the pairs.
                exampleTo.setText(
                    Html.fromHtml("-> <i>" + examples.get(i).getAsJsonObject().get("second").getAsString() + "</i>")
                );
                panel.addView(exampleTo);
            }
        }

        // Shows a placeholder when there are no examples. The tab bar appears, and examplesJson is
        // set, only when both meanings and examples exist; with examples but no meanings,
        // examplesJson keeps the value lookup gave it.
        if (examples == null || examples.size() == 0) {
            TextView example = new TextView(activity);
            example.setText("No example found!");
            panel.addView(example);
        } else if (countMeanings > 0) {
            dialog.findViewById(R.id.center_tabs).setVisibility(View.VISIBLE);

            examplesJson = examples.toString();
        }

        // The pressed tab follows whichever content is visible, since the examples tab may have
        // hidden the meanings view earlier.
        if (dialog.findViewById(R.id.meanings).getVisibility() == View.VISIBLE) {
            dialog.findViewById(R.id.tab_meanings).setPressed(true);
            dialog.findViewById(R.id.tab_examples).setPressed(false);
        } else {
            dialog.findViewById(R.id.tab_meanings).setPressed(false);
            dialog.findViewById(R.id.tab_examples).setPressed(true);
        }

        // Counts every call that reaches the end; the lowercase retry returns before this, so only
        // its own later rendering is counted.
        int counter = preferences.getIntPref("count_looked_up", 0) + 1;
        preferences.putIntPref(
            "count_looked_up",
            counter
        );
    }


    /**
     * Any exception from hideKeyboard is swallowed, so the network callbacks that call this still
     * go on to render results.
     */
    void hideKeyboardSafely() {
        try {
            hideKeyboard(activity);
        } catch (Exception e) {
        }
    }

    /**
     * The dialog and its view wiring are built only on the first call, while the show listener is
     * set again on every call.
     */
    private void setupDialog() {
        if (dialog == null) {
            dialog = new Dialog(activity);
            // Dismissal clears the input and lastWord, so reopening with the same word does a
            // fresh lookup; the listener, if set, is told "ok".
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    searchInput.setText("");
                    lastWord = "";
                    if (lookupListener != null) {
                        lookupListener.onClosed("ok");
                    }
                }
            });
            // Volume keys control the music stream while the dialog is in front.
            dialog.setVolumeControlStream(AudioManager.STREAM_MUSIC);

            dialog.title(R.string.value)
                    .positiveAction("Translate English into...")
                    .contentView(R.layout.translator)
                    .cancelable(true);

            dialog.findViewById(R.id.list_word).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent myIntent = new Intent(activity, ListVocDicActivity.class);
                    activity.startActivity(myIntent);
                }
            });

            langSpinner = (Spinner) dialog.findViewById(R.id.spinner);
            // A stored position of -1 means no language has been chosen yet.
            int langPos = preferences.getIntPref("langPos", -1);
            if (langPos != -1) {
                langSpinner.setSelection(langPos);
            }

            langSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, final View selectedView, int position, long id) {

                    // Before a first choice is stored, the selected row's background runs through
                    // a colour sequence for 800 ms.
                    if (preferences.getIntPref("langPos", -1) == -1) {
                        ValueAnimator colorAnimation = ValueAnimator.ofInt(
                                Color.parseColor("#00ff00"),
                                Color.parseColor("#00fff0"),
                                Color.parseColor("#f0ff0f"),
                                Color.parseColor("#f0af0f"),
                                selectedView.getDrawingCacheBackgroundColor()
                        );

                        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                            @Override
                            public void onAnimationUpdate(ValueAnimator animator) {
                                selectedView.setBackgroundColor((Integer) animator.getAnimatedValue());
                            }

                        });
                        colorAnimation.setDuration(800);
                        colorAnimation.start();
                    }

                    // The position indexes the language code array, so the spinner entries and
                    // this array must share their order; both the code and the position are
                    // stored.
                    String[] langCodes = activity.getResources().getStringArray(R.array.value);
                    preferences.putStringPref("lang", langCodes[position]);
                    preferences.putIntPref("langPos", position);

                    // A changed language re-runs the current input with postUpdate false.
                    if (!searchInput.getText().toString().equals("")) {
                        lookup(searchInput.getText().toString(), false);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });

            dialog.findViewById(R.id.tab_meanings).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Returning false leaves the touch to the view's own handling; the tabs only
                    // switch pressed states and the meanings view's visibility.
                    dialog.findViewById(R.id.tab_meanings).setPressed(true);
                    dialog.findViewById(R.id.tab_examples).setPressed(false);
                    dialog.findViewById(R.id.meanings).setVisibility(View.VISIBLE);
                    return false;
                }
            });

            dialog.findViewById(R.id.tab_examples).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    dialog.findViewById(R.id.tab_meanings).setPressed(false);
                    dialog.findViewById(R.id.tab_examples).setPressed(true);
                    dialog.findViewById(R.id.meanings).setVisibility(View.GONE);
                    return false;
                }
            });

            searchInput = (EditText) dialog.findViewById(R.id.search_input);

            ImageView searchButton = (ImageView) dialog.findViewById(R.id.search_button);
            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The search button passes postUpdate true, so a stored word is fetched online
                    // again; the keyboard search action below passes false.
                    lookup(searchInput.getText().toString(), true);
                }
            });

            searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        lookup(searchInput.getText().toString(), false);
                        handled = true;
                    }
                    return handled;
                }
            });

            saveButton = (ImageView) dialog.findViewById(R.id.save_button);
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Toggles the favourite. An unstored word is inserted as a favourite built
                    // from the current fields, and savedWordId takes its row id. A stored one is
                    // read back by word, unmarked and passed to saveWord, which deletes it.
                    if (savedWordId <= 0) {
                        SavedWord savedWord = new SavedWord();
                        savedWord.setWord(lastWord);
                        savedWord.setMeanings(meaningsJson);
                        savedWord.setExamples(examplesJson);
                        savedWord.setUkPhonetic(ukPhonetic);
                        savedWord.setUkAudio(ukAudio);
                        savedWord.setUsAudio(usAudio);
                        savedWord.setUsPhonetic(usPhonetic);
                        savedWord.setFavorite(true);
                        savedWordId = vocabularyDao.insert(savedWord);

                        saveButton.setImageResource(R.drawable.ic_favorite_white_24dp);
                        saveWord(savedWord);
                    } else {
                        // Relies on a row for lastWord existing, as a savedWordId above zero
                        // indicates.
                        SavedWord savedWord = vocabularyDao.queryBuilder()
                                .where(VocabularyDao.Properties.Word.eq(lastWord))
                                .list()
                                .get(0);
                        savedWord.setFavorite(false);
                        saveWord(savedWord);
                        saveButton.setImageResource(R.drawable.ic_favorite_border_white_24dp);

                        // Reset at once rather than after the delete completes, so the next tap
                        // inserts again.
                        savedWordId = 0;
                        db.clear();
                    }
                }
            });
        }

        // With no stored language, picks the spinner row for the device language and opens the
        // spinner so a choice is made on first show.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                if (preferences.getIntPref("langPos", -1) == -1) {
                    // The three-letter code is cut to two letters, e.g. "eng" becomes "en", and
                    // then looked up in the code array.
                    String currentLanguage = Locale.getDefault().getISO3Language();
                    if (!currentLanguage.equals("")) {
                        currentLanguage = currentLanguage.substring(0, 2);
                    }

                    String[] langCodes = activity.getResources().getStringArray(R.array.value);
                    // A language missing from the array gives -1 from indexOf, which Math.max
                    // turns into the first row.
                    int position = Math.max(
                            preferences.getIntPref("langPos", Arrays.asList(langCodes).indexOf(currentLanguage)),
                            0
                    );
                    langSpinner.setSelection(position);

                    langSpinner.performClick();
                }
            }
        });
    }

    /**
     * The server is involved only when the stored api_token is longer than three characters. A
     * word that is no longer a favourite goes to vocabularyDao.delete and the session is cleared. With
     * a token this waits for the reply, failed or not; without one it happens at once. A favourite
     * gets no local step here.
     */
    private void saveWord(final SavedWord savedWord) {
        if (preferences.getStringPref("api_token", "").length() > 3) {

            Ion.with(activity)
                    .load("https://api.dictionary.example/api/looked-up/saveUserWord")
                    .setHeader("Accept", "application/json")
                    .setHeader("Connection", "close")
                    .setBodyParameter("api_token", preferences.getStringPref("api_token", ""))
                    .setBodyParameter("word", savedWord.getWord().trim())
                    .setBodyParameter("lang", preferences.getStringPrefOrNull("lang").trim())
                    .setBodyParameter("favorite", Boolean.toString(savedWord.getFavorite()))
                    .setBodyParameter("note", savedWord.getNote())
                    .asString()
                    .withResponse()
                    .setCallback(new FutureCallback<Response<String>>() {
                        @Override
                        public void onCompleted(Exception e, Response<String> result) {
                            if (e == null) {
                                Log.v("anserst", result.getHeaders().code() + " code");
                                Log.v("anserst", result.getResult());
                            }

                            if (!savedWord.getFavorite()) {
                                vocabularyDao.delete(savedWord);
                                db.clear();
                            }
                        }
                    });
        } else {
            if (!savedWord.getFavorite()) {
                vocabularyDao.delete(savedWord);
                db.clear();
            }
        }
    }

    /**
     * Queries the API for the word and language. An ok reply with content is rendered and copied
     * into savedWord when one is stored. An ok reply with both arrays empty may go to the page
     * fallback, and any other reply, or a null one, always goes to it.
     */
    private void lookupOnline(final SavedWord savedWord, final String word, final String lang) {

        Ion.with(activity)
                .load(lookupUrl + Uri.encode(word.trim()) + "&lang=" + lang)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject json) {
                        try {
                            hideKeyboardSafely();

                            // A reply without a "result" member throws here; the catch logs it and
                            // the loading view is hidden below.
                            if (json != null && json.get("result").getAsString().equals("ok")) {
                                JsonArray tucs = json.getAsJsonArray("tuc");
                                JsonArray examples = json.getAsJsonArray("examples");

                                if ((tucs == null || tucs.isJsonNull() || tucs.size() <= 0) &&
                                    (examples == null || examples.isJsonNull() || examples.size() <= 0)) {

                                    // A count below -5 ends the lookup with the no-result view;
                                    // any other count tries the fallback.
                                    if (json.get("count").getAsInt() < -5) {
                                        dialog.findViewById(R.id.loading_layout).setVisibility(View.GONE);
                                        dialog.findViewById(R.id.no_result)
                                                .setVisibility(View.VISIBLE);
                                        return;
                                    }

                                    // Loading stays visible while the fallback request runs
                                    fetchFromGlosbe(savedWord, word, lang);
                                    return;

                                } else {
                                    saveButton.setVisibility(View.VISIBLE);

                                    showResults(tucs, examples);

                                    // showResults has just filled meaningsJson and examplesJson,
                                    // so the stored row receives the new content; the order
                                    // matters.
                                    if (savedWord != null) {
                                        savedWord.setMeanings(meaningsJson);
                                        savedWord.setExamples(examplesJson);
                                        vocabularyDao.update(savedWord);
                                    }

                                    if (json.get("en_us_pro") != null
                                        && !json.get("en_us_pro").isJsonNull()
                                        && json.get("en_us_pro").getAsString().length() > 0
                                            ) {

                                        // Wrapped in slashes for display, e.g. "abc" becomes
                                        // "/abc/"; the audio member is read only when the phonetic
                                        // one is non-empty.
                                        usPhonetic = "/" + json.get("en_us_pro").getAsString() + "/";
                                        usAudio = json.get("en_us_audio").getAsString();

                                        if (savedWord != null) {
                                            savedWord.setUsPhonetic(usPhonetic);
                                            savedWord.setUsAudio(usAudio);
                                            vocabularyDao.update(savedWord);
                                        }
                                        showUsPronunciation();
                                    }

                                    if (json.get("en_uk_pro") != null
                                        && !json.get("en_uk_pro").isJsonNull()
                                        && json.get("en_uk_pro").getAsString().length() > 0
                                            ) {

                                        ukPhonetic = "/" + json.get("en_uk_pro").getAsString() + "/";
                                        ukAudio = json.get("en_uk_audio").getAsString();

                                        if (savedWord != null) {
                                            savedWord.setUkPhonetic(ukPhonetic);
                                            savedWord.setUkAudio(ukAudio);
                                            vocabularyDao.update(savedWord);
                                        }
                                        showUkPronunciation();
                                    }
                                }
                            } else {
                                // On this path the loading view is hidden at the end, even though
                                // the fallback request has started.
                                fetchFromGlosbe(savedWord, word, lang);
                            }
                        } catch (Exception ex) {
                            Log.v("error", ex.getMessage());
                        }
                        dialog.findViewById(R.id.loading_layout).setVisibility(View.GONE);
                    }
                });
    }

    public void setLookupListener(LookupListener listener) {
        this.lookupListener = listener;
    }

    /**
     * Reopens the dialog without a request when the word equals the last non-empty one. Otherwise
     * it records the word and, on the UI thread, fills the input with the trimmed word and looks
     * it up, or only shows the dialog when the word is blank.
     */
    public void search(String word) {
        if (word.length() > 0 && word.equals(lastWord)) {
            dialog.show();
        } else {
            lastWord = word;
            final String trimmed = word.trim();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (trimmed.isEmpty()) {
                        dialog.show();
                    } else {
                        searchInput.setText(trimmed);
                        searchInput.setSelection(trimmed.length());
                        // Reads the input back, so the lookup uses the trimmed text that was just
                        // set.
                        lookup(searchInput.getText().toString(), false);
                    }
                }
            });
        }
    }

    @Override
    public void onResult(String word) {
        Log.v("word", word);
        search(word);
    }

    /**
     * Sets lastWord and resets the per-word state. It then renders the stored row and may stop
     * there, or shows the loading view and calls lookupOnline with the stored row (or null) so the
     * reply can update it.
     */
    public void lookup(String newWord, boolean postUpdate) {
        lastWord = newWord;

        // The session is cleared before the count and the queries below.
        db.clear();
        savedWordId = vocabularyDao.queryBuilder()
                .where(VocabularyDao.Properties.Word.eq(lastWord)).count();

        // Being offline is an error only for words not stored; stored words are shown from the
        // database.
        if (!preferences.isNetworkAvailable() && savedWordId <= 0) {
            preferences.showToast("Please check your internet!");
            return;
        }

        dialog.findViewById(R.id.no_result).setVisibility(View.GONE);
        // The word-list link shows only outside the list screen and only when something is stored.
        if (!(activity instanceof ListVocDicActivity)
            && vocabularyDao.loadAll().size() > 0) {
            dialog.findViewById(R.id.list_word).setVisibility(View.VISIBLE);
        } else {
            dialog.findViewById(R.id.list_word).setVisibility(View.GONE);
        }


        saveButton.setVisibility(View.GONE);

        // Cleared so the save button and callbacks never carry values from the previous word.
        ukAudio = "";
        ukPhonetic = "";
        usAudio = "";
        usPhonetic = "";
        examplesJson = "";
        meaningsJson = "";

        ((LinearLayout) dialog.findViewById(R.id.panel_meaning)).removeAllViews();
        ((LinearLayout) dialog.findViewById(R.id.panel_examples)).removeAllViews();

        SavedWord savedWord = null;

        // savedWordId here is the row count for the word, so zero means it is not stored.
        if (savedWordId == 0) {
            saveButton.setImageResource(R.drawable.ic_favorite_border_white_24dp);
        } else {
            dialog.show();
            savedWord = vocabularyDao.queryBuilder()
                    .where(VocabularyDao.Properties.Word.eq(lastWord))
                    .list()
                    .get(0);

            // A stored row that is not a favourite is passed to saveWord, which deletes it.
            if (savedWord.getFavorite()) {
                saveButton.setImageResource(R.drawable.ic_favorite_white_24dp);
            } else {
                saveButton.setImageResource(R.drawable.ic_favorite_border_white_24dp);
                saveWord(savedWord);
            }
            saveButton.setVisibility(View.VISIBLE);

            // Pronunciations come from the stored row before any request; both show methods hide a
            // row whose phonetic is null or empty.
            ukAudio = savedWord.getUkAudio();
            usAudio = savedWord.getUsAudio();
            ukPhonetic = savedWord.getUkPhonetic();
            usPhonetic = savedWord.getUsPhonetic();
            showUkPronunciation();
            showUsPronunciation();

            Gson gson = new Gson();
            JsonArray examples = new JsonArray();

            boolean showResult = true, load = true;

            // Stored examples count as loaded; without them, examples stays an empty array and
            // load stays true.
            if (savedWord.getExamples() != null) {
                examples = gson.fromJson(savedWord.getExamples(), JsonArray.class);
                load = false;
            }

            // Null stored meanings leave showResult true, so the online lookup follows.
            JsonArray tucs = gson.fromJson(savedWord.getMeanings(), JsonArray.class);

            if (tucs != null) {
                showResults(tucs, examples);
                showResult = false;
            }

            // A cached word with meanings and examples is only fetched again on request
            if (!showResult && !postUpdate) {
                if (!load) {
                    return;
                }
            }
        }

        // From here the dialog is prepared for the online reply: no-result, tabs and pronunciation
        // rows hidden, loading shown.
        dialog.show();

        String lang = preferences.getStringPrefOrNull("lang");

        dialog.findViewById(R.id.no_result).setVisibility(View.GONE);
        dialog.findViewById(R.id.center_tabs).setVisibility(View.GONE);
        dialog.findViewById(R.id.loading_layout).setVisibility(View.VISIBLE);
        dialog.findViewById(R.id.us_layout).setVisibility(View.GONE);
        dialog.findViewById(R.id.uk_layout).setVisibility(View.GONE);

        // newWord is passed untrimmed; lookupOnline trims it before encoding.
        lookupOnline(savedWord, newWord, lang);
    }

    /**
     * Hides the soft keyboard from the search input's window, only when the input method is
     * active.
     */
    public void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(
                    searchInput.getWindowToken(),
                    0
            );
        }
    }
}
