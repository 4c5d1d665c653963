/*
 * Sets up the greenDAO schema for seven entity tables at version 3. The helper creates the tables
 * when a new database file is first opened. DaoMaster wraps an open Database, registers one DAO
 * class per table and hands out DaoSession objects built from its shared config map. Call order:
 * open the database through OpenHelper or DevOpenHelper, wrap it in a DaoMaster, then call
 * newSession.
 */
package app.story.db;

import android.content.Context;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

import com.peltenor.english.audio.story.entities.GrammarCatDao;
import com.peltenor.english.audio.story.entities.GrammarCatLessonDao;
import com.peltenor.english.audio.story.entities.GrammarLessonDao;
import com.peltenor.english.audio.story.entities.ListeningCatDao;
import com.peltenor.english.audio.story.entities.ListeningCatDialogDao;
import com.peltenor.english.audio.story.entities.ListeningDialogDao;
import com.peltenor.english.audio.story.entities.ListeningQuestionDao;

public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed both to the open helper and to AbstractDaoMaster, so both sides use one schema
     * number.
     */
    public static final int SCHEMA_VERSION = 3;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // With ifNotExists false, each createTable issues a plain create, which fails if the table
        // already exists.
        GrammarCatDao.createTable(db, ifNotExists);
        GrammarCatLessonDao.createTable(db, ifNotExists);
        GrammarLessonDao.createTable(db, ifNotExists);
        ListeningCatDao.createTable(db, ifNotExists);
        ListeningCatDialogDao.createTable(db, ifNotExists);
        ListeningDialogDao.createTable(db, ifNotExists);
        ListeningQuestionDao.createTable(db, ifNotExists);
    }
    
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // onCreate runs only for a new database file, so no table can exist yet and false is
            // used.
            createAllTables(db, false);
        }
    }
    
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }
    }

    /**
     * Each registerDaoClass adds a DaoConfig to daoConfigMap, which newSession later passes to
     * every session.
     */
    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(GrammarCatDao.class);
        registerDaoClass(GrammarCatLessonDao.class);
        registerDaoClass(GrammarLessonDao.class);
        registerDaoClass(ListeningCatDao.class);
        registerDaoClass(ListeningCatDialogDao.class);
        registerDaoClass(ListeningDialogDao.class);
        registerDaoClass(ListeningQuestionDao.class);
    }
    
    public DaoSession newSession() {
        // The default scope is Session, which caches loaded entities per session.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

}
