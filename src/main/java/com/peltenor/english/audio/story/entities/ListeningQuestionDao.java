/*
 * Maps ListeningQuestion objects to and from the LISTENING_QUESTION table through greenDAO's
 * AbstractDao, and that table holds only an ID column. createTable issues the DDL. The two
 * bindValues overloads fill an insert or update statement from an entity. readKey and readEntity
 * rebuild a key or an entity from a cursor row, starting at a column offset, and
 * updateKeyAfterInsert writes the new row id back. The Properties ordinal 0, bind parameter 1 and
 * cursor offset + 0 all name the same column and must stay in step.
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
import app.story.db.ListeningQuestion;

/**
 * DAO for table "LISTENING_QUESTION".
 */
public class ListeningQuestionDao extends AbstractDao<ListeningQuestion, Long> {

    public static final String TABLENAME = "LISTENING_QUESTION";

    /**
     * Properties of entity ListeningQuestion.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the cursor column read at offset + 0, and the true flag marks it as the
         * primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
    }

    public ListeningQuestionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, calling this on a database that already has the table does
        // nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"LISTENING_QUESTION\" (" + //
                "\"ID\" INTEGER PRIMARY KEY );"); // 0: id
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ListeningQuestion entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves parameter 1 as NULL after clearBindings, and SQLite then assigns a
        // rowid for the INTEGER PRIMARY KEY column on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ListeningQuestion entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public ListeningQuestion readEntity(Cursor cursor, int offset) {
        ListeningQuestion entity = new ListeningQuestion( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0) // id
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ListeningQuestion entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
    }

    @Override
    protected final Long updateKeyAfterInsert(ListeningQuestion entity, long rowId) {
        // Stores the row id SQLite assigned, so an entity inserted without an id has one
        // afterwards.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(ListeningQuestion entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ListeningQuestion entity) {
        // Returns false for an entity that has not yet been given an id, either by its caller or
        // by an insert.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
