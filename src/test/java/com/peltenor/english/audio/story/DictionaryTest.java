/*
 * Drives the translator dialog end to end. open stores a grammar lesson, starts
 * GrammarLessonActivity, takes the JsBridge its WebView registers as TextSelection and calls
 * jsSelectWord as the page script would; tap repeats that for later words. Replies come from a
 * StubServer fed a JSON object, or the network is cut with Screens.offline. Assertions read the
 * visible text of the dialog through texts and collect, the stored words through words(), the
 * stub's kept favourites through serverWords, and the app's preferences for counters and the
 * chosen language.
 */
package com.peltenor.english.audio.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import app.promo.JsBridge;
import app.promo.VocabularyDb;
import app.story.db.GrammarLesson;
import data.SavedWord;
import data.WordDatabase;

import com.google.gson.JsonParser;
import com.rey.material.widget.EditText;
import com.welvotor.dictionarylibrary.entities.VocabularyDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

/** The translator dialog, opened by a word tapped in a grammar lesson. */
@RunWith(RobolectricTestRunner.class)
public class DictionaryTest {
    /**
     * One full dictionary entry with a phrase, a meaning, an example pair and both pronunciations;
     * the single-quoted text is accepted because JsonParser.parseString reads JSON leniently.
     */
    private static final String RUN = "{'word':'run','tuc':[{'phrase':{'text':'courir'},'meanings':[{'text':'to move fast'}]}],"
            + "'examples':[{'first':'I run','second':'je cours'}],'en_us_pro':'rVn','en_us_audio':'http://a.example/us.mp3',"
            + "'en_uk_pro':'rUn','en_uk_audio':'http://a.example/uk.mp3'}";
    /**
     * Set only by tests that serve replies; offline tests leave it null, which stop checks before
     * calling unserve.
     */
    private StubServer server;
    private JsBridge page;
    /**
     * Built on first use by words() and kept for the rest of the test.
     */
    private WordDatabase db;

    @Before
    public void realSpinner() {
        // Robolectric's spinner otherwise reports a selection at once, with no selected view
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void stop() throws Exception {
        // Cleared after each test so the property set in realSpinner does not carry into other
        // test classes run in the same JVM.
        System.clearProperty("robolectric.useRealSpinnerSelection");
        if (server != null) Screens.unserve(server);
    }

    @Test
    public void storedWordShowsWithoutNetwork() throws Exception {
        Screens.offline();
        // The stored meanings and examples use the same JSON shapes as the server's tuc and
        // examples arrays, so the dialog can show them with the network off.
        words().insert(new SavedWord(null, "run", "[{\"phrase\":{\"text\":\"courir\"},\"meanings\":[{\"text\":\"to move fast\"}]}]",
                "[{\"first\":\"I run\",\"second\":\"je cours\"}]", "/rUn/", "", "/rVn/", "", true, ""));
        Dialog d = open("run");
        assertTrue(d.isShowing());
        // An example is shown as its sentence plus a line with the translation after an arrow,
        // hence the expected "-> je cours".
        assertTrue(texts(d).containsAll(Arrays.asList("courir", "to move fast", "I run", "-> je cours", "/rUn/", "/rVn/")));
    }

    @Test
    public void onlineWordAndSearchShowMeaningsExamplesAndPronunciations() throws Exception {
        // The walk entry has a phrase but an empty examples array, which is what makes the later
        // search show the no-example message.
        serve("{'dictionary':[" + RUN + ",{'word':'walk','tuc':[{'phrase':{'text':'marcher'}}],'examples':[]}]}");
        Dialog d = open("run");
        // the first show's spinner layout looks the word up a second time
        Screens.await(() -> prefs().getInt("count_looked_up", 0) == 2);
        assertTrue(texts(d).containsAll(Arrays.asList("courir", "to move fast", "I run", "-> je cours", "/rUn/", "/rVn/")));
        ((EditText) d.findViewById(R.id.search_input)).setText("walk");
        d.findViewById(R.id.search_button).performClick();
        Screens.await(() -> texts(d).contains("marcher"));
        assertTrue(texts(d).contains("No example found!"));
        // Searching a new word replaces the earlier word's content, so courir must no longer be
        // visible.
        assertFalse(texts(d).contains("courir"));
    }

    @Test
    public void emptyReplyFetchesThePageFromCountMinusFiveAndShowsNoResultBelow() throws Exception {
        // The dictionary entries carry only a count and no meanings; the assertions expect sit, at
        // -5, to show its glosbe meaning and nap, at -6, to show no result and not its glosbe
        // phrase.
        serve("{'dictionary':[{'word':'sit','count':-5},{'word':'nap','count':-6}],'glosbe':["
                + "{'word':'sit','tuc':[{'phrase':{'text':'asseoir'},'meanings':[{'text':'to rest on a seat'}]}],'examples':[]},"
                + "{'word':'nap','tuc':[{'phrase':{'text':'sieste'}}]}]}");
        Dialog d = open("sit");
        Screens.await(() -> prefs().getInt("count_looked_up", 0) == 2);
        assertTrue(texts(d).contains("to rest on a seat"));
        tap("nap");
        // Requiring the loading layout to be gone as well makes the assertion below run after the
        // lookup has ended rather than while it is loading.
        Screens.await(() -> texts(d).contains("No result found!") && gone(d, R.id.loading_layout));
        assertFalse(texts(d).contains("sieste"));
    }

    @Test
    public void replyWithExamplesButNoMeaningsShowsNoResultAboveTheExamples() throws Exception {
        // Examples without any tuc: the dialog must show both the no-result message and the
        // example sentence.
        serve("{'dictionary':[{'word':'run','examples':[{'first':'I run','second':'je cours'}]}]}");
        Dialog d = open("run");
        Screens.await(() -> texts(d).containsAll(Arrays.asList("No result found!", "I run")));
    }

    @Test
    public void capitalisedWordWithoutMeaningsIsRetriedInLowerCase() throws Exception {
        // Paris has examples but no meanings, while the lower-case paris has a meaning; the test
        // expects that meaning and the search box rewritten to paris.
        serve("{'dictionary':[" + RUN + ",{'word':'Paris','examples':[{'first':'Paris','second':'Paris'}]},"
                + "{'word':'paris','tuc':[{'meanings':[{'text':'capital of France'}]}]}]}");
        Dialog d = open("run");
        Screens.await(() -> prefs().getInt("count_looked_up", 0) == 2);
        tap("Paris");
        Screens.await(() -> texts(d).contains("capital of France"));
        assertEquals("paris", ((EditText) d.findViewById(R.id.search_input)).getText().toString());
    }

    @Test
    public void saveKeepsAndSendsTheFavouriteAndASecondTapTakesItBack() throws Exception {
        serve("{'dictionary':[" + RUN + "]}");
        // With a token stored, saving a word is also sent to the stub, and serverWords reads that
        // list back with the same token.
        prefs().edit().putString("api_token", "tok12").commit();
        Dialog d = open("run");
        Screens.await(() -> prefs().getInt("count_looked_up", 0) == 2 && gone(d, R.id.loading_layout));
        // Saving is only tapped once the first lookup has ended, so the stored word holds its
        // meanings.
        d.findViewById(R.id.save_button).performClick();
        // the reply to each save is logged twice
        Screens.await(() -> ShadowLog.getLogsForTag("anserst").size() == 2);
        // The stub's sync reply lists each word quoted, so a quoted "run" means the favourite
        // reached it.
        assertTrue(serverWords().contains("\"run\""));
        List<SavedWord> saved = words().loadAll();
        assertEquals(1, saved.size());
        assertTrue(saved.get(0).getFavorite());
        assertTrue(saved.get(0).getMeanings().contains("courir"));
        // A second tap undoes the save, removing the word both locally and on the stub; with two
        // log lines per reply, the count reaches 4.
        d.findViewById(R.id.save_button).performClick();
        Screens.await(() -> ShadowLog.getLogsForTag("anserst").size() == 4);
        assertTrue(words().loadAll().isEmpty());
        assertFalse(serverWords().contains("\"run\""));
    }

    @Test
    public void unfavouritingWhileTheSaveRequestFailsStillDeletesTheWord() throws Exception {
        // With the network off the save request fails, yet the tap must still delete the stored
        // favourite.
        Screens.offline();
        prefs().edit().putString("api_token", "tok12").putString("lang", "fr").commit();
        words().insert(new SavedWord(null, "run", "[]", "[]", "", "", "", "", true, ""));
        Dialog d = open("run");
        d.findViewById(R.id.save_button).performClick();
        Screens.await(() -> words().loadAll().isEmpty());
    }

    @Test
    @Config(qualifiers = "fr")
    public void firstShowPicksTheLocaleLanguageAndAChoiceIsStored() throws Exception {
        // Two entries for the same word differ only in lang, so the meaning shown tells which
        // language the lookup used.
        serve("{'dictionary':[{'word':'run','lang':'fr','tuc':[{'phrase':{'text':'courir'}}]},"
                + "{'word':'run','lang':'de','tuc':[{'phrase':{'text':'laufen'}}]}]}");
        Dialog d = open("run");
        Spinner spinner = d.findViewById(R.id.spinner);
        // Under the fr locale the spinner starts at position 2 and fr is written to preferences
        // before any choice is made.
        assertEquals(2, spinner.getSelectedItemPosition());
        assertEquals("fr", prefs().getString("lang", null));
        Screens.await(() -> texts(d).contains("courir"));
        // Choosing position 3 must switch the lookup to de and store both the language and its
        // position.
        spinner.setSelection(3);
        Screens.await(() -> texts(d).contains("laufen"));
        assertEquals("de", prefs().getString("lang", null));
        assertEquals(3, prefs().getInt("langPos", -1));
    }

    @Test
    public void unknownWordOfflineShowsTheInternetMessage() throws Exception {
        Screens.offline();
        // No dialog is shown when the word is neither stored nor reachable, so getLatestDialog
        // gives null.
        assertNull(open("run"));
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.text);
        assertEquals("Please check your internet!", toast.getText().toString());
    }

    private void serve(String data) throws Exception {
        // The parsed object is handed to the stub, which answers the app's requests from it.
        server = Screens.serve(JsonParser.parseString(data).getAsJsonObject());
    }

    /** Opens a grammar lesson and taps the word, as the page's script reports it to the bridge. */
    private Dialog open(String word) throws Exception {
        // The id matches the lesson_id extra below, and wrapping the word in a paragraph gives the
        // page something to show.
        GrammarLesson lesson = new GrammarLesson();
        lesson.setId(1L);
        lesson.setTitle("Lesson");
        lesson.setText("<p>" + word + "</p>");
        ((App) Screens.context()).getDaoSession().getGrammarLessonDao().insert(lesson);
        Activity activity = Screens.start(new Intent(Screens.context(), GrammarLessonActivity.class).putExtra("lesson_id", 1L));
        // Robolectric's WebView shadow returns the object registered under this name, which is the
        // entry point the page script would call.
        page = (JsBridge) shadowOf((WebView) activity.findViewById(R.id.lessonView)).getJavascriptInterface("TextSelection");
        return tap(word);
    }

    private Dialog tap(String word) {
        // Running the main looper's queued work before reading getLatestDialog lets the dialog be
        // created first; when none is shown the result is null.
        page.jsSelectWord(word);
        Screens.idle();
        return ShadowDialog.getLatestDialog();
    }

    private VocabularyDao words() {
        // Every call clears the session before handing out the DAO, so the following reads go back
        // to the stored rows.
        if (db == null) db = new VocabularyDb(Screens.context()).getSession();
        db.clear();
        return db.getVocabularyDao();
    }

    private static SharedPreferences prefs() {
        // The preferences file named after the package, opened with mode 0, which is MODE_PRIVATE.
        return Screens.context().getSharedPreferences(Screens.context().getPackageName(), 0);
    }

    private static boolean gone(Dialog d, int id) {
        return d.findViewById(id).getVisibility() == View.GONE;
    }

    /** The words the stand-in keeps for the token, as the word list's sync reads them. */
    private String serverWords() {
        try {
            // Posts the token with an empty vocWords field to the sync endpoint and returns the
            // raw reply, so the test can look for a word in it.
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + "/api/looked-up/syncUserWords").openConnection();
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write("api_token=tok12&lang=&vocWords=".getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            // Any network or I/O failure becomes an AssertionError, so the calling test fails with
            // the cause attached.
            throw new AssertionError(e);
        }
    }

    private static List<String> texts(Dialog d) {
        List<String> out = new ArrayList<>();
        collect(d.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // Invisible and gone views are skipped together with all their children, so text inside
        // hidden layouts never counts.
        if (view.getVisibility() != View.VISIBLE) return;
        // Empty texts are left out, so blank labels do not pad the list the tests compare against.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
