/*
 * Maps GrammarCatLesson link rows to and from the GRAMMAR_CAT_LESSON table for greenDAO, each row
 * pairing a category ID with a lesson ID. createTable builds the table, the bindValues overloads
 * copy an entity into a statement, and readKey and the readEntity methods rebuild it from a
 * cursor. All of them share one column order: ID, GRAMMAR_CAT_ID, GRAMMAR_LESSON_ID.
 * GrammarLessonDao.getLessonsByCatId joins on this table's LessonId and filters on CatId, so those
 * two constants must keep their column names.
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
import app.story.db.GrammarCatLesson;

/**
 * DAO for table "GRAMMAR_CAT_LESSON", the rows that put lessons into categories.
 */
public class GrammarCatLessonDao extends AbstractDao<GrammarCatLesson, Long> {

    public static final String TABLENAME = "GRAMMAR_CAT_LESSON";

    /**
     * Properties of entity GrammarCatLesson.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first Property argument is the column ordinal. It equals the cursor offset used in
         * readEntity and is one less than the bind index, so Id is bound at 1 and read at offset +
         * 0.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property CatId = new Property(1, Long.class, "grammarCatId", false, "GRAMMAR_CAT_ID");
        public final static Property LessonId = new Property(2, Long.class, "grammarLessonId", false, "GRAMMAR_LESSON_ID");
    }

    public GrammarCatLessonDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The trailing space lets the fragment sit between CREATE TABLE and the quoted name. With
        // ifNotExists true the statement begins CREATE TABLE IF NOT EXISTS "GRAMMAR_CAT_LESSON",
        // so running it against an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"GRAMMAR_CAT_LESSON\" (" + //
                "\"ID\" INTEGER PRIMARY KEY ," + // 0: id
                "\"GRAMMAR_CAT_ID\" INTEGER," + // 1: grammarCatId
                "\"GRAMMAR_LESSON_ID\" INTEGER);"); // 2: grammarLessonId
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, GrammarCatLesson entity) {
        // A null field is simply left unbound. Without clearing, a reused statement would keep the
        // value bound for the previous entity instead of sending NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Bind indices are 1-based and follow the CREATE TABLE order. A null id leaves the
            // parameter NULL, so SQLite picks a new row ID on insert.
            stmt.bindLong(1, id);
        }
 
        Long grammarCatId = entity.getGrammarCatId();
        if (grammarCatId != null) {
            stmt.bindLong(2, grammarCatId);
        }
 
        Long grammarLessonId = entity.getGrammarLessonId();
        if (grammarLessonId != null) {
            stmt.bindLong(3, grammarLessonId);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, GrammarCatLesson entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long grammarCatId = entity.getGrammarCatId();
        if (grammarCatId != null) {
            stmt.bindLong(2, grammarCatId);
        }
 
        Long grammarLessonId = entity.getGrammarLessonId();
        if (grammarLessonId != null) {
            stmt.bindLong(3, grammarLessonId);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor column where this entity's columns start, so with offset 3 the key
        // comes from column 3. A NULL ID gives null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public GrammarCatLesson readEntity(Cursor cursor, int offset) {
        GrammarCatLesson entity = new GrammarCatLesson( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // grammarCatId
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2) // grammarLessonId
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, GrammarCatLesson entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setGrammarCatId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setGrammarLessonId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
    }

    @Override
    protected final Long updateKeyAfterInsert(GrammarCatLesson entity, long rowId) {
        // ID is an INTEGER PRIMARY KEY, so it is SQLite's row ID. An entity inserted with a null
        // id gets the number SQLite chose, for example 42, both in the entity and as the returned
        // key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(GrammarCatLesson entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(GrammarCatLesson entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
