/*
 * Tests ListGrammarCatsActivity against a StubServer serving a grammar array. A sync must list
 * only published categories after a fixed Favorite Lessons row and store the next sync time under
 * nextSynGrammarcCats. The sync menu item must fetch again, and a tapped row must start
 * ListGrammarLessonsActivity with its id. The list must reopen at the tapped row, nothing may be
 * fetched offline, and the back key on MainActivity must show the rating dialog.
 */
package com.peltenor.english.audio.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class GrammarCatsTest {

    /**
     * Draft has published 0, so the expected list holds only the favourites row and Tenses.
     */
    private static final String DATA = "{'grammar':[{'id':1,'title':'Tenses','published':1},"
            + "{'id':2,'title':'Draft','published':0}]}";

    /**
     * Defaults to 0 when no sync time was ever stored, which the offline test relies on.
     */
    private static long nextSync() {
        return Screens.context().getSharedPreferences(Screens.context().getPackageName(), Context.MODE_PRIVATE)
                .getLong("nextSynGrammarcCats", 0);
    }

    @Test
    public void syncListsPublishedCatsMenuSyncsAgainAndTapOpensLessons() throws Exception {
        JsonObject data = JsonParser.parseString(DATA).getAsJsonObject();
        StubServer server = Screens.serve(data);
        try {
            ListGrammarCatsActivity cats = Screens.start(new Intent(Screens.context(), ListGrammarCatsActivity.class));
            ListView list = cats.findViewById(R.id.listCats);
            Screens.await(() -> list.getAdapter().getCount() == 2);
            // Index 0 of the screen's texts is not checked; the next two are the favourites row
            // and the one published category.
            assertEquals(Arrays.asList("Favorite Lessons", "Tenses"), Screens.texts(cats).subList(1, 3));
            // The stored time must lie more than 47 hours ahead, that is more than 169,200,000 ms
            // after now.
            assertTrue(nextSync() > System.currentTimeMillis() + 47 * 3600 * 1000L);

            // The test relies on the stub answering from this same object, so adding Modals
            // changes what the menu sync returns.
            data.getAsJsonArray("grammar").add(JsonParser.parseString("{'id':3,'title':'Modals','published':1}"));
            shadowOf(cats).clickMenuItem(R.id.sync);
            Screens.await(() -> list.getAdapter().getCount() == 3);
            assertEquals(Arrays.asList("Favorite Lessons", "Tenses", "Modals"), Screens.texts(cats).subList(1, 4));

            // Position 2 is Modals because row 0 is Favorite Lessons, so the started intent must
            // carry cat_id 3.
            list.performItemClick(list.getChildAt(2), 2, 2);
            Intent open = shadowOf(cats).getNextStartedActivity();
            assertEquals(ListGrammarLessonsActivity.class.getName(), open.getComponent().getClassName());
            assertEquals(3L, open.getLongExtra("cat_id", -1));
        } finally {
            Screens.unserve(server);
        }
    }

    @Test
    public void listReopensAtTheTappedRow() throws Exception {
        JsonArray many = new JsonArray();
        // 40 published categories plus the favourites row give the 41 rows awaited below.
        for (int i = 1; i <= 40; i++) many.add(JsonParser.parseString("{'id':" + i + ",'title':'Cat " + i + "','published':1}"));
        JsonObject data = new JsonObject();
        data.add("grammar", many);
        StubServer server = Screens.serve(data);
        try {
            Intent intent = new Intent(Screens.context(), ListGrammarCatsActivity.class);
            ListGrammarCatsActivity cats = Screens.start(intent);
            ListView list = cats.findViewById(R.id.listCats);
            Screens.await(() -> list.getAdapter().getCount() == 41);
            list.setSelection(10);
            Screens.texts(cats);
            // ListView keeps child views only for visible rows, so the child index is the position
            // minus the first visible position.
            list.performItemClick(list.getChildAt(10 - list.getFirstVisiblePosition()), 10, 10);

            // Starting the same intent again gives a new activity, which must open with row 10 at
            // the top.
            ListGrammarCatsActivity again = Screens.start(intent);
            Screens.texts(again);
            assertEquals(10, ((ListView) again.findViewById(R.id.listCats)).getFirstVisiblePosition());
        } finally {
            Screens.unserve(server);
        }
    }

    @Test
    public void offlineNothingIsFetched() throws Exception {
        StubServer server = Screens.serve(JsonParser.parseString(DATA).getAsJsonObject());
        try {
            Screens.offline();
            ListGrammarCatsActivity cats = Screens.start(new Intent(Screens.context(), ListGrammarCatsActivity.class));
            shadowOf(cats).clickMenuItem(R.id.sync);
            // The pause lets any background fetch finish, so the unchanged list, the unset sync
            // time and the missing ProgressDialog show that none ran.
            Thread.sleep(300);
            Screens.idle();
            assertEquals(1, ((ListView) cats.findViewById(R.id.listCats)).getAdapter().getCount());
            assertEquals(0, nextSync());
            for (android.app.Dialog shown : ShadowDialog.getShownDialogs()) {
                assertTrue(!(shown instanceof ProgressDialog));
            }
        } finally {
            Screens.unserve(server);
        }
    }

    @Test
    public void homeBackKeyShowsRateDialog() throws Exception {
        Screens.offline();
        MainActivity main = (MainActivity) Screens.launch();
        // A down and an up event together make a full back press.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Screens.idle();
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(rate.isShowing());
        assertEquals(main.getString(R.string.rate_5_stars_title), shadowOf(rate).getTitle().toString());
        // The activity must still be open, since the press shows the rating dialog instead of
        // closing it.
        assertTrue(!main.isFinishing());
    }
}
