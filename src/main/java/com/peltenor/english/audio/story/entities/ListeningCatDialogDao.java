/*
 * Maps ListeningCatDialog link rows, which place a dialog in a category with a position, to and
 * from the LISTENING_CAT_DIALOG table. createTable, the bindValues overloads and the readEntity
 * methods share the column order ID, LISTENING_CAT_ID, LISTENING_DIALOG_ID, POSITION.
 * ListeningDialogDao.findByCatId joins on DialogId and filters on CatId, so those two constants
 * must keep their column names.
 */
package com.peltenor.english.audio.story.entities;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import app.story.db.DaoSession;
import app.story.db.ListeningCatDialog;

/**
 * DAO for table "LISTENING_CAT_DIALOG", the rows that put dialogs into categories.
 */
public class ListeningCatDialogDao extends AbstractDao<ListeningCatDialog, Long> {

    public static final String TABLENAME = "LISTENING_CAT_DIALOG";

    /**
     * Properties of entity ListeningCatDialog.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        /**
         * The category and dialog IDs are nullable Longs, so a link row may lack either side. Such
         * a row can never match a join or an equality filter.
         */
        public final static Property CatId = new Property(1, Long.class, "listeningCatId", false, "LISTENING_CAT_ID");
        public final static Property DialogId = new Property(2, Long.class, "listeningDialogId", false, "LISTENING_DIALOG_ID");
        /**
         * Position is a primitive int and maps to a NOT NULL column.
         */
        public final static Property Position = new Property(3, int.class, "position", false, "POSITION");
    }

    public ListeningCatDialogDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // No uniqueness constraint exists on the category and dialog pair, so the same dialog can
        // be linked to a category more than once.
        db.execSQL("CREATE TABLE " + constraint + "\"LISTENING_CAT_DIALOG\" (" + //
                "\"ID\" INTEGER PRIMARY KEY ," + // 0: id
                "\"LISTENING_CAT_ID\" INTEGER," + // 1: listeningCatId
                "\"LISTENING_DIALOG_ID\" INTEGER," + // 2: listeningDialogId
                "\"POSITION\" INTEGER NOT NULL);"); // 3: position
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ListeningCatDialog entity) {
        // Unbound nullable IDs become NULL instead of keeping the previous entity's values.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long listeningCatId = entity.getListeningCatId();
        if (listeningCatId != null) {
            stmt.bindLong(2, listeningCatId);
        }
 
        Long listeningDialogId = entity.getListeningDialogId();
        if (listeningDialogId != null) {
            stmt.bindLong(3, listeningDialogId);
        }
        // position is bound on every call at index 4, which satisfies POSITION's NOT NULL
        // constraint; it is 0 when never set.
        stmt.bindLong(4, entity.getPosition());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ListeningCatDialog entity) {
        // This is the same binding as the DatabaseStatement overload, for the plain Android
        // statement, and the two must stay in step.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long listeningCatId = entity.getListeningCatId();
        if (listeningCatId != null) {
            stmt.bindLong(2, listeningCatId);
        }
 
        Long listeningDialogId = entity.getListeningDialogId();
        if (listeningDialogId != null) {
            stmt.bindLong(3, listeningDialogId);
        }
        stmt.bindLong(4, entity.getPosition());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is read from offset + 0, so the offset lets this DAO read its columns from the
        // middle of a joined cursor.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public ListeningCatDialog readEntity(Cursor cursor, int offset) {
        ListeningCatDialog entity = new ListeningCatDialog( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // listeningCatId
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // listeningDialogId
            cursor.getInt(offset + 3) // position
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ListeningCatDialog entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setListeningCatId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setListeningDialogId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        // position has no setter: it keeps its value.
    }

    @Override
    protected final Long updateKeyAfterInsert(ListeningCatDialog entity, long rowId) {
        // SQLite's new row ID is copied into the entity, so the link can later be updated or
        // deleted by key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(ListeningCatDialog entity) {
        // A null entity yields null instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ListeningCatDialog entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
