/*
 * Drives the dictionary library's word list, ListVocDicActivity, against the app's vocabulary
 * database and, in one test, a stub server. words() opens the database once and returns its dao;
 * tests insert rows through it, open the list, and act through rows and menu items. One test shows
 * that only favourite words are listed and that a tap opens a lookup dialog. Another merges server
 * data into a saved word and checks that clear empties both the table and the list. The last
 * checks that a failed sync still closes its progress dialog. stop() resets the system property
 * and the server after each test.
 */
package com.peltenor.english.audio.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.Menu;
import android.view.ViewGroup;

import androidx.appcompat.view.menu.MenuBuilder;
import android.widget.ListView;
import android.widget.TextView;

import app.promo.VocabularyDb;
import data.SavedWord;
import data.WordDatabase;

import com.google.gson.JsonParser;
import com.welvotor.dictionarylibrary.ListVocDicActivity;
import com.welvotor.dictionarylibrary.entities.VocabularyDao;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import stubserver.StubServer;

/** The word list, opened from the listening screen's menu. */
@RunWith(RobolectricTestRunner.class)
public class WordListTest {
    private WordDatabase db;
    private StubServer server;

    @After
    public void stop() throws Exception {
        // The property is set only in the first test; clearing it keeps it from reaching later
        // tests in the same JVM.
        System.clearProperty("robolectric.useRealSpinnerSelection");
        if (server != null) Screens.unserve(server);
    }

    @Test
    public void listsTheFavouritesAndATapLooksTheWordUp() throws Exception {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        Screens.offline();
        // The two words differ in the boolean argument; only "run", saved with true, appears in
        // the list. Its meanings JSON supplies "courir" for the dialog.
        words().insert(new SavedWord(null, "run", "[{\"phrase\":{\"text\":\"courir\"}}]", "[]", "", "", "", "", true, ""));
        words().insert(new SavedWord(null, "walk", "[]", "[]", "", "", "", "", false, ""));
        Activity list = open();
        List<String> texts = Screens.texts(list);
        assertTrue(texts.contains("run"));
        assertFalse(texts.contains("walk"));
        ListView rows = list.findViewById(R.id.voc_list_view);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        Screens.idle();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        // The first meaning entry is the first child of the panel, and its first child holds the
        // meaning text.
        ViewGroup meaning = (ViewGroup) ((ViewGroup) d.findViewById(R.id.panel_meaning)).getChildAt(0);
        assertEquals("courir", ((TextView) meaning.getChildAt(0)).getText().toString());
    }

    @Test
    public void syncMergesTheServersWordsAndClearEmptiesTheList() throws Exception {
        server = Screens.serve(JsonParser.parseString("{'dictionary':[{'word':'run','tuc':[{'phrase':{'text':'courir'}}],"
                + "'examples':[{'first':'I run','second':'je cours'}],'en_uk_pro':'rUn','en_uk_audio':'http://a.example/uk.mp3'}]}").getAsJsonObject());
        Screens.context().getSharedPreferences(Screens.context().getPackageName(), 0).edit().putString("api_token", "tok12").commit();
        // A saved word with no details; the await below ends once the sync has filled in its
        // meanings.
        words().insert(new SavedWord(null, "run", null, null, null, null, null, null, true, ""));
        Activity list = open();
        Menu menu = new MenuBuilder(list);
        list.onCreateOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.sync).isVisible());
        shadowOf(list).clickMenuItem(R.id.sync);
        Screens.await(() -> words().loadAll().get(0).getMeanings() != null);
        SavedWord run = words().loadAll().get(0);
        assertTrue(run.getMeanings().contains("courir"));
        assertTrue(run.getExamples().contains("je cours"));
        // The phonetic is stored wrapped in slashes: "rUn" becomes "/rUn/".
        assertEquals("/rUn/", run.getUkPhonetic());

        shadowOf(list).clickMenuItem(R.id.clear);
        assertTrue(words().loadAll().isEmpty());
        assertFalse(Screens.texts(list).contains("run"));
        // After clear, both the table and the list are empty, and the first text is the empty-list
        // message.
        assertTrue(Screens.texts(list).get(0).startsWith("No word is added"));

        // A second sync brings "run" back from the server as a single row.
        shadowOf(list).clickMenuItem(R.id.sync);
        Screens.await(() -> Screens.texts(list).contains("run"));
        assertEquals(1, words().loadAll().size());
    }

    @Test
    public void aFailedSyncClosesItsProgressDialog() throws Exception {
        // No server is served, so the sync fails, and the progress dialog must still close.
        Screens.context().getSharedPreferences(Screens.context().getPackageName(), 0).edit().putString("api_token", "tok12").commit();
        Activity list = open();
        shadowOf(list).clickMenuItem(R.id.sync);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        Screens.await(() -> !progress.isShowing());
    }

    private static Activity open() throws Exception {
        return Screens.start(new Intent(Screens.context(), ListVocDicActivity.class));
    }

    /**
     * The session is opened on the first call and cleared on every call. Rows survive this, since
     * words inserted through separate calls are all used afterwards, so each read goes to the
     * database and sees what the activity wrote.
     */
    private VocabularyDao words() {
        if (db == null) db = new VocabularyDb(Screens.context()).getSession();
        db.clear();
        return db.getVocabularyDao();
    }
}
