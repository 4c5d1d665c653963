/*
 * Checks the app's encrypted database as DatabaseHelper opens it under Robolectric. A new database
 * must hold the seven schema-3 tables, report user_version 3, and keep a row written through the
 * app's own DAO session. Plain files built at versions 1 and 2 must gain two audio columns in
 * LISTENING_DIALOG when opened, while a direct 3 to 4 upgrade leaves that table as it is.
 * oldDatabase builds those older files with a bare SQLiteOpenHelper, and column turns one column
 * of a query's rows into a list of strings for comparison.
 */
package com.peltenor.english.audio.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.greenrobot.greendao.database.Database;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.story.db.GrammarCat;
import app.util.DatabaseHelper;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
    /**
     * The one file name used by the app's helper, by the old-database builder and by
     * deleteDatabase, so all three act on the same file.
     */
    private static final String NAME = "english_story.db";

    @Test
    public void newDatabaseGetsEverySchema3TableAndOpensAgainWithItsData() {
        // The row goes in through the app's session first, so the second helper opened below with
        // the same name and password must read a file that already holds data.
        App app = (App) RuntimeEnvironment.getApplication();
        GrammarCat cat = new GrammarCat();
        cat.setName("Tenses");
        long id = app.getDaoSession().getGrammarCatDao().insert(cat);

        Database db = new DatabaseHelper(app, NAME).getEncryptedWritableDb(App.databasePassword);
        // The LIKE filters drop SQLite's and Android's own bookkeeping tables, and ORDER BY name
        // makes the list's order fixed for the string comparison.
        List<String> tables = column(db, "SELECT name FROM sqlite_master WHERE type='table' AND name NOT LIKE 'android%' AND name NOT LIKE 'sqlite%' ORDER BY name", 0);
        assertEquals("[GRAMMAR_CAT, GRAMMAR_CAT_LESSON, GRAMMAR_LESSON, LISTENING_CAT, LISTENING_CAT_DIALOG, LISTENING_DIALOG, LISTENING_QUESTION]", tables.toString());
        assertEquals("[3]", column(db, "PRAGMA user_version", 0).toString());
        assertEquals("[Tenses]", column(db, "SELECT NAME FROM GRAMMAR_CAT WHERE ID = " + id, 0).toString());
    }

    @Test
    public void upgradeFromVersion1Or2AddsTheAudioColumnsOtherVersionsPassUnchanged() {
        App app = (App) RuntimeEnvironment.getApplication();
        for (int version = 1; version <= 2; version++) {
            // Deleting first makes each pass's SQLiteOpenHelper create the file from scratch
            // rather than open the previous pass's file.
            app.deleteDatabase(NAME);
            oldDatabase(version);
            Database db = new DatabaseHelper(app, NAME).getEncryptedWritableDb(App.databasePassword);
            assertEquals("[_id, TITLE, AUDIO_LENGTH, AUDIO_SIZE]", column(db, "PRAGMA table_info(LISTENING_DIALOG)", 1).toString());
            db.close();
        }
        app.deleteDatabase(NAME);
        oldDatabase(3);
        DatabaseHelper helper = new DatabaseHelper(app, NAME);
        Database db = helper.getEncryptedWritableDb(App.databasePassword);
        // onUpgrade is called by hand with 3 and 4, and the unchanged [_id, TITLE] below shows
        // that path adds nothing.
        helper.onUpgrade(db, 3, 4);
        assertEquals("[_id, TITLE]", column(db, "PRAGMA table_info(LISTENING_DIALOG)", 1).toString());
    }

    /** A database as an older app version left it: the story table without the audio columns. */
    private static void oldDatabase(int version) {
        // The version passed here is stored as the file's user_version, which is what
        // DatabaseHelper later reads as the old version; onUpgrade stays empty because the file is
        // always deleted before this runs.
        SQLiteDatabase db = new SQLiteOpenHelper(RuntimeEnvironment.getApplication(), NAME, null, version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE LISTENING_DIALOG (_id INTEGER PRIMARY KEY, TITLE TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        assertTrue(db.isOpen());
        db.close();
    }

    /**
     * Each value is read with getString, so numbers such as user_version come back as text;
     * try-with-resources closes the cursor, and a query with no rows gives an empty list, printed
     * as [].
     */
    private static List<String> column(Database db, String sql, int index) {
        List<String> values = new ArrayList<>();
        try (Cursor c = db.rawQuery(sql, null)) {
            while (c.moveToNext()) values.add(c.getString(index));
        }
        return values;
    }
}
