/*
 * Tests the listening screens against a stub server serving DATA, together with a local database
 * seeded per test. The screens covered are the category list with its favourites row, search,
 * word-list menu item and back dialog; a category's story list with sync, search, like and the
 * favourites view; and the story search screen. Ads are switched off around each test through the
 * static ApiConfig.adsDisabled flag. toast() is package-visible and reads the app's custom toast
 * text for other test classes too.
 */
package com.peltenor.english.audio.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.peltenor.english.audio.story.listening.ListListeningCatsActivity;
import com.peltenor.english.audio.story.listening.ListListeningDialogsActivity;
import com.peltenor.english.audio.story.listening.ListeningActivity;
import com.peltenor.english.audio.story.service.DownloadListeningService;
import com.welvotor.dictionarylibrary.ListVocDicActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import app.config.ApiConfig;
import app.promo.VocabularyDb;
import app.story.db.ListeningCat;
import app.story.db.ListeningCatDialog;
import app.story.db.ListeningDialog;
import data.SavedWord;
import stubserver.StubServer;

/** The listening lists: categories, a category's stories, the story search. */
@RunWith(RobolectricTestRunner.class)
public class ListeningListsTest {

    /**
     * Two categories: 11 holds stories 1101 and 1102 with like counts 4 and 1, and 12 holds none;
     * these ids and counts reappear in the assertions below.
     */
    static final String DATA = "{'listening':[{'id':11,'title':'Daily life','thumb':'','description':'Every day','stories':["
            + "{'id':1101,'title':'At the market','audio':'market.wav','dialog':'<p>How much are the apples?</p>','liked':4,"
            + "'status':1,'duration':30,'image':'','updated':'2024-03-01 08:00:00','size':10},"
            + "{'id':1102,'title':'Morning walk','audio':'walk.wav','dialog':'<p>I walk every morning.</p>','liked':1,"
            + "'status':1,'duration':20,'image':'','updated':'2024-03-05 08:00:00','size':10}]},"
            + "{'id':12,'title':'Travel','thumb':'','description':'At the airport','stories':[]}]}";

    /**
     * The application is the app's own App class, whose DAO session the tests seed directly.
     */
    private static App app() {
        return (App) Screens.context();
    }

    private static ListView list(Activity activity, int id) {
        return activity.findViewById(id);
    }

    @Before
    public void noAds() {
        // the banner stand-in measures to the whole screen, and interstitials come at random
        ApiConfig.adsDisabled = true;
    }

    /**
     * The flag is static, so it is reset after each test for whatever runs next in the same JVM.
     */
    @After
    public void ads() {
        ApiConfig.adsDisabled = false;
    }

    @Test
    public void categoriesSyncSearchWordListAndBack() throws Exception {
        // This liked story is stored before the screen opens, and it is what the favourites row
        // counts as 1.
        ListeningDialog liked = new ListeningDialog();
        liked.setId(9L);
        liked.setTitle("Liked before");
        liked.setLiked(true);
        app().getDaoSession().getListeningDialogDao().insert(liked);
        StubServer server = Screens.serve(JsonParser.parseString(DATA).getAsJsonObject());
        try {
            // Built through a controller so the screen can be paused and resumed after the search.
            ActivityController<ListListeningCatsActivity> screen = Robolectric.buildActivity(ListListeningCatsActivity.class,
                    new Intent(Screens.context(), ListListeningCatsActivity.class)).setup();
            Activity cats = screen.get();
            ListView listView = list(cats, R.id.listCats);
            // Three rows: the favourites row and the two server categories.
            Screens.await(() -> listView.getAdapter().getCount() == 3);
            assertEquals(Arrays.asList("Your Favorite Stories", "1", "Daily life", "Every day", "0", "Travel", "At the airport", "0"),
                    Screens.texts(cats).subList(1, 9));

            Toolbar toolbar = cats.findViewById(R.id.toolbar);
            SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.search).getActionView();
            // Submitting trav filters the list down to Travel, and the favourites row is filtered
            // out too.
            search.setQuery("trav", true);
            assertEquals(1, listView.getAdapter().getCount());
            assertEquals("Travel", Screens.texts(cats).get(1));
            // the submit also opens the story search (Robolectric has no searchable info, so not here); back from it, all show again
            screen.pause().resume();
            assertEquals(3, listView.getAdapter().getCount());

            // The word list item stays hidden while the vocabulary database holds no saved word.
            assertFalse(toolbar.getMenu().findItem(R.id.wordList).isVisible());
            SavedWord word = new SavedWord();
            word.setWord("apple");
            new VocabularyDb(cats).getSession().getVocabularyDao().insert(word);
            // The menu is rebuilt after the insert, and idling the looper lets the item appear.
            cats.invalidateOptionsMenu();
            Screens.idle();
            assertTrue(toolbar.getMenu().findItem(R.id.wordList).isVisible());
            toolbar.getMenu().performIdentifierAction(R.id.wordList, 0);
            assertEquals(ListVocDicActivity.class.getName(), shadowOf(cats).getNextStartedActivity().getComponent().getClassName());

            // dontShowRate is set to 1 and committed synchronously, so back skips the rating
            // prompt and shows the material dialog instead.
            cats.getSharedPreferences(cats.getPackageName(), 0).edit().putInt("dontShowRate", 1).commit();
            cats.onBackPressed();
            assertTrue(ShadowDialog.getLatestDialog() instanceof com.rey.material.app.Dialog);
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            Screens.unserve(server);
        }
    }

    @Test
    public void storiesSyncSearchLikeFavoritesAndService() throws Exception {
        // Local categories 11 and 12, plus a local story 1201 linked to category 12 only; the
        // later search finds that story from category 11's screen.
        app().getDaoSession().getListeningCatDao().insert(new ListeningCat(11L, "Daily life", "", 1, "", 0));
        app().getDaoSession().getListeningCatDao().insert(new ListeningCat(12L, "Travel", "", 1, "", 0));
        ListeningDialog trip = new ListeningDialog();
        trip.setId(1201L);
        trip.setTitle("A market trip");
        app().getDaoSession().getListeningDialogDao().insert(trip);
        app().getDaoSession().getListeningCatDialogDao().insert(new ListeningCatDialog(null, 12L, 1201L, 0));
        JsonObject data = JsonParser.parseString(DATA).getAsJsonObject();
        StubServer server = Screens.serve(data);
        try {
            Activity stories = Screens.start(new Intent(Screens.context(), ListListeningDialogsActivity.class).putExtra("cat_id", 11L));
            // Opening a category starts the download service.
            assertEquals(DownloadListeningService.class.getName(), shadowOf(stories).getNextStartedService().getComponent().getClassName());
            ListView listView = list(stories, R.id.listLessons);
            Screens.await(() -> listView.getAdapter().getCount() == 2);
            // Morning walk is listed before At the market, and each title is followed by its like
            // count.
            assertEquals(Arrays.asList("Morning walk", "1", "At the market", "4"), Screens.texts(stories).subList(1, 5));

            // the market story changes on the server; a sync updates it and links it once
            data.getAsJsonArray("listening").get(0).getAsJsonObject().getAsJsonArray("stories").get(0).getAsJsonObject()
                    .addProperty("updated", "2024-04-01 08:00:00");
            data.getAsJsonArray("listening").get(0).getAsJsonObject().getAsJsonArray("stories").get(0).getAsJsonObject()
                    .addProperty("title", "At the big market");
            Toolbar toolbar = stories.findViewById(R.id.toolbar);
            // The sync item reloads the server data. Afterwards the list must still have 2 rows
            // and the link table 3: the seeded link plus one for each story of category 11.
            toolbar.getMenu().performIdentifierAction(R.id.sync, 0);
            Screens.await(() -> Screens.texts(stories).contains("At the big market"));
            assertEquals(2, listView.getAdapter().getCount());
            assertEquals(3, app().getDaoSession().getListeningCatDialogDao().count());

            SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.search).getActionView();
            // Searching in a category screen also lists A market trip from category 12.
            search.setQuery("market", true);
            assertEquals(Arrays.asList("At the big market", "4", "A market trip", "0"), Screens.texts(stories).subList(1, 5));

            // Liking the first row raises its count from 4 to 5, and the toast counts the others
            // as the old 4.
            listView.getChildAt(0).findViewById(R.id.listeningDialogLike).performClick();
            Screens.await(() -> Screens.texts(stories).contains("5"));
            assertEquals("You and 4 others like this this lesson!", toast());

            // cat_id 0 opens the favourites, which now hold only the story just liked.
            Activity favorites = Screens.start(new Intent(Screens.context(), ListListeningDialogsActivity.class).putExtra("cat_id", 0L));
            assertEquals(Arrays.asList("At the big market", "5"), Screens.texts(favorites).subList(1, 3));

            // The screen is only created, because an unknown cat_id makes it finish itself during
            // creation with a toast.
            Activity unknown = Robolectric.buildActivity(ListListeningDialogsActivity.class,
                    new Intent(Screens.context(), ListListeningDialogsActivity.class).putExtra("cat_id", 99L)).create().get();
            assertTrue(unknown.isFinishing());
            assertEquals("Please sync the categories by click on sync button on top!", toast());
        } finally {
            Screens.unserve(server);
        }
    }

    @Test
    public void searchListsMatchingStoriesAndOpensOne() throws Exception {
        // The stories are stored without ids, so the database numbers them in insert order and The
        // market is closed is expected as 3.
        for (String title : new String[]{"At the market", "Morning walk", "The market is closed"}) {
            ListeningDialog story = new ListeningDialog();
            story.setTitle(title);
            app().getDaoSession().getListeningDialogDao().insert(story);
        }
        Activity search = Screens.start(new Intent(Intent.ACTION_SEARCH).setClass(Screens.context(), SearchableActivity.class)
                .putExtra(SearchManager.QUERY, "the market"));
        // The search matches the phrase the market, so Morning walk is left out; each match is
        // shown with a count of 0.
        assertEquals(Arrays.asList("Search: the market", "At the market", "0", "The market is closed", "0"), Screens.texts(search));
        ListView listView = list(search, R.id.listStories);
        // Position 1 is the second match.
        listView.performItemClick(listView.getChildAt(1), 1, 1);
        Intent open = shadowOf(search).getNextStartedActivity();
        assertEquals(ListeningActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(3L, open.getLongExtra("dialog_id", 0));
    }

    /** The text of the app's own toast view shown last. */
    static String toast() {
        // Reads the R.id.text view inside the last toast's own view, so the last toast must have
        // been shown with a custom view.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
    }
}
