/*
 * Opens vocabulary.db at schema version 1. onCreate runs only when the file does not yet exist,
 * and it creates the saved-words table. Each getSession call wraps a new WordDatabase around the
 * writable database.
 */
package app.promo;

import android.content.Context;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;

import com.welvotor.dictionarylibrary.entities.VocabularyDao;

import data.WordDatabase;

/**
 * Opens the saved-words database, creating its table the first time.
 */
public class VocabularyDb extends DatabaseOpenHelper {

    public VocabularyDb(Context context) {
        super(context, "vocabulary.db", 1);
    }

    @Override
    public void onCreate(Database db) {
        VocabularyDao.createTable(db, false);
    }

    public WordDatabase getSession() {
        return new WordDatabase(getWritableDb());
    }

}
