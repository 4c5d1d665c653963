/*
 * Tests ListGrammarLessonsActivity and the screens it opens, using static helpers. LESSONS is a
 * JSON fragment spliced into a category entry, openTenses syncs the category list and taps
 * category 1, saveLanguage stores a dictionary language, and checkReader checks the lesson page
 * and its word lookup. The tests cover how the list shows lessons with their votes, a tests footer
 * when the category has questions, liking a lesson into the favourites list, an unreachable server
 * leaving the sync due with a retry on the test pages, and opening the reader from the list.
 */
package com.peltenor.english.audio.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welvotor.dictionarylibrary.WebViewBase;

import app.promo.JsBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class GrammarLessonsTest {

    /**
     * Two published lessons with votes 3 and 0; each row shows its title followed by its vote
     * count.
     */
    static final String LESSONS = "'lessons':[{'id':101,'title':'Present simple','intro_img':'','vote':3,'published':1,"
            + "'content':'<p>I walk to work.</p>','date_edit':'2024-01-10 09:00:00'},{'id':102,'title':'Past simple',"
            + "'intro_img':'','vote':0,'published':1,'content':'<p>I walked.</p>','date_edit':'2024-01-12 09:30:00'}]";

    /** The grammar cats screen synced, then its row for category 1 tapped. */
    static ListGrammarLessonsActivity openTenses() throws Exception {
        ListGrammarCatsActivity cats = Screens.start(new Intent(Screens.context(), ListGrammarCatsActivity.class));
        ListView catList = cats.findViewById(R.id.listCats);
        Screens.await(() -> catList.getAdapter().getCount() == 2);
        Screens.texts(cats);
        // Row 1 is the first category, because row 0 is the favourites row.
        catList.performItemClick(catList.getChildAt(1), 1, 1);
        ListGrammarLessonsActivity lessons = Screens.next(cats);
        ListView list = lessons.findViewById(R.id.listLessons);
        // Waits until the adapter holds at least one lesson beyond any footer rows.
        Screens.await(() -> list.getAdapter().getCount() > list.getFooterViewsCount());
        return lessons;
    }

    @Test
    public void lessonsSyncLikeFavoritesAndTestsFooter() throws Exception {
        StubServer server = Screens.serve(JsonParser.parseString("{'grammar':[{'id':1,'title':'Tenses','published':1,"
                + LESSONS + ",'questions':[{},{},{},{},{},{}]}]}").getAsJsonObject());
        try {
            ListGrammarLessonsActivity lessons = openTenses();
            ListView list = lessons.findViewById(R.id.listLessons);
            assertEquals(Arrays.asList("English Grammar - Tenses", "Present simple", "3", "Past simple", "0",
                    "Take the tests of this category"), Screens.texts(lessons));

            // The menu sync shows a progress dialog; once it hides, the list must still hold
            // exactly the two lessons, not counting the footer.
            shadowOf(lessons).clickMenuItem(R.id.sync);
            Dialog progress = ShadowDialog.getLatestDialog();
            Screens.await(() -> !progress.isShowing());
            assertEquals(2, list.getAdapter().getCount() - list.getFooterViewsCount());

            Screens.texts(lessons);
            ImageView like = list.getChildAt(0).findViewById(R.id.likeImage);
            TextView count = list.getChildAt(0).findViewById(R.id.likeCount);
            // Liking the first lesson raises its vote from 3 to 4 and swaps its icon to the filled
            // favourite drawable.
            like.performClick();
            Screens.await(() -> count.getText().toString().equals("4"));
            assertEquals(R.drawable.ic_action_favorite, shadowOf(like.getDrawable()).getCreatedFromResId());
            // cat_id 0 opens the favourites list, which must then show only the liked lesson with
            // its new count.
            ListGrammarLessonsActivity liked = Screens.start(new Intent(Screens.context(), ListGrammarLessonsActivity.class)
                    .putExtra("cat_id", 0L));
            assertEquals(Arrays.asList("English Grammar Favorite lessons", "Present simple", "4"), Screens.texts(liked));

            // Child 2 is the footer, below the two lesson rows, and must start the tests screen
            // for category 1.
            list.getChildAt(2).performClick();
            Intent tests = shadowOf(lessons).getNextStartedActivity();
            assertEquals(ListGrammarTestActivity.class.getName(), tests.getComponent().getClassName());
            assertEquals(1L, tests.getLongExtra("cat_id", -1));
        } finally {
            Screens.unserve(server);
        }
    }

    @Test
    public void unreachableServerLeavesSyncDueAndTestPagesRetry() throws Exception {
        JsonObject data = JsonParser.parseString("{'grammar':[{'id':1,'title':'Tenses','published':1,"
                + LESSONS + ",'questions':[{},{},{},{},{},{}]}]}").getAsJsonObject();
        StubServer server = Screens.serve(data);
        ListGrammarCatsActivity cats = Screens.start(new Intent(Screens.context(), ListGrammarCatsActivity.class));
        ListView catList = cats.findViewById(R.id.listCats);
        Screens.await(() -> catList.getAdapter().getCount() == 2);
        // The stub stops after the category sync, so the lessons fetch for category 1 fails.
        server.stop();
        try {
            Screens.texts(cats);
            catList.performItemClick(catList.getChildAt(1), 1, 1);
            ListGrammarLessonsActivity lessons = Screens.next(cats);
            Dialog progress = ShadowDialog.getLatestDialog();
            Screens.await(() -> !progress.isShowing());
            assertEquals(View.VISIBLE, lessons.findViewById(R.id.noData).getVisibility());
            // The per-category key stays 0 after the failure, so the next visit still syncs.
            assertEquals(0, Screens.context().getSharedPreferences(Screens.context().getPackageName(), Context.MODE_PRIVATE)
                    .getLong("nextSyncGrammarLessons_1", 0));

            ListView list = lessons.findViewById(R.id.listLessons);
            Screens.texts(lessons);
            list.getChildAt(0).performClick();
            ListGrammarTestActivity pages = Screens.next(lessons);
            View noData = pages.findViewById(R.id.noData);
            Screens.await(() -> noData.getVisibility() == View.VISIBLE);
            // The stub is restarted with the same data before noData is tapped, so the tap retries
            // and the list fills with one row.
            server = Screens.serve(data);
            noData.performClick();
            ListView pageList = pages.findViewById(R.id.listTests);
            Screens.await(() -> pageList.getAdapter().getCount() == 1);
            assertEquals(View.GONE, noData.getVisibility());
        } finally {
            // server now refers to the restarted stub, so that is the one stopped here.
            Screens.unserve(server);
        }
    }

    /** The dictionary dialog's spinner needs a saved language on its first show under Robolectric. */
    static void saveLanguage() {
        // Stores position 0 with the language vi under the same keys the dictionary test reads.
        Screens.context().getSharedPreferences(Screens.context().getPackageName(), Context.MODE_PRIVATE)
                .edit().putInt("langPos", 0).putString("lang", "vi").commit();
    }

    /** The reader shows the lesson's HTML; a word its page reports opens the dictionary dialog with it. */
    static void checkReader(GrammarLessonActivity reader, String html, String word) throws Exception {
        WebViewBase page = reader.findViewById(R.id.lessonView);
        // The page must have been loaded with the lesson's HTML and with a script in its head.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains(html));
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("<head><script>"));
        ((JsBridge) shadowOf(page).getJavascriptInterface("TextSelection")).jsSelectWord(word);
        Screens.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog must open with the reported word already in its search box.
        assertEquals(word, ((com.rey.material.widget.EditText) dialog.findViewById(R.id.search_input)).getText().toString());
    }

    @Test
    public void readerFromListShowsLessonAndLooksUpWord() throws Exception {
        saveLanguage();
        StubServer server = Screens.serve(JsonParser.parseString("{'grammar':[{'id':1,'title':'Tenses','published':1,"
                + LESSONS + "}],'dictionary':[{'word':'walk','tuc':[{'meanings':[{'text':'di bo'}]}]}]}").getAsJsonObject());
        try {
            ListGrammarLessonsActivity lessons = openTenses();
            ListView list = lessons.findViewById(R.id.listLessons);
            // This reply has no questions, so the list shows no tests footer.
            assertEquals(0, list.getFooterViewsCount());
            Screens.texts(lessons);
            list.performItemClick(list.getChildAt(0), 0, 0);
            GrammarLessonActivity reader = Screens.next(lessons);
            // The reader takes its title from the tapped lesson.
            assertEquals("Present simple", reader.getTitle().toString());
            checkReader(reader, "<p>I walk to work.</p>", "walk");
        } finally {
            Screens.unserve(server);
        }
    }
}
