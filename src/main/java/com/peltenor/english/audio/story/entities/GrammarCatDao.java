/*
 * Maps GrammarCat objects to GRAMMAR_CAT rows and back for the session's generic persistence code.
 * bindValues writes an entity into an insert or update statement, readEntity and readKey build one
 * from a cursor, and updateKeyAfterInsert stores the new row id. Entities attached by the base
 * class also get the DaoSession kept here.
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
import app.story.db.GrammarCat;

/**
 * DAO for table "GRAMMAR_CAT". Loaded categories are attached to the session, which their lazy
 * lesson list needs.
 */
public class GrammarCatDao extends AbstractDao<GrammarCat, Long> {

    public static final String TABLENAME = "GRAMMAR_CAT";

    /**
     * Properties of entity GrammarCat.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        /**
         * The published field is stored in the column named SORT_ORDER, not PUBLISHED, so queries
         * should use this property rather than a literal column name.
         */
        public final static Property Published = new Property(2, int.class, "published", false, "SORT_ORDER");
        public final static Property Description = new Property(3, String.class, "description", false, "DESCRIPTION");
        public final static Property Level = new Property(4, int.class, "level", false, "LEVEL");
    }

    private DaoSession daoSession;

    public GrammarCatDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS and leaves an
        // existing table alone. With false it fails if the table is already there.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"GRAMMAR_CAT\" (" + //
                "\"ID\" INTEGER PRIMARY KEY ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"SORT_ORDER\" INTEGER NOT NULL ," + // 2: published
                "\"DESCRIPTION\" TEXT," + // 3: description
                "\"LEVEL\" INTEGER NOT NULL);"); // 4: level
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, GrammarCat entity) {
        // The bindings are cleared first because the statement is reused. A null id, name or
        // description is then simply left unbound and written as NULL, not as the previous
        // entity's value. Parameter indexes are one-based, one above each property's ordinal.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        // published and level are ints and their columns are NOT NULL, so they are always bound.
        stmt.bindLong(3, entity.getPublished());
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(4, description);
        }
        stmt.bindLong(5, entity.getLevel());
    }

    /**
     * Same binding for the platform SQLiteStatement type.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, GrammarCat entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        stmt.bindLong(3, entity.getPublished());
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(4, description);
        }
        stmt.bindLong(5, entity.getLevel());
    }

    @Override
    protected final void attachEntity(GrammarCat entity) {
        super.attachEntity(entity);
        // Hands the entity this DAO's session after the base class has registered it.
        entity.attach(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public GrammarCat readEntity(Cursor cursor, int offset) {
        // Columns are read from offset in table order, so offset 0 is ID and offset 4 is LEVEL.
        // The three nullable columns are checked with isNull first.
        GrammarCat entity = new GrammarCat( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.getInt(offset + 2), // published
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // description
            cursor.getInt(offset + 4) // level
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, GrammarCat entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPublished(cursor.getInt(offset + 2));
        entity.setLevel(cursor.getInt(offset + 4));
        // description has no setter: it keeps its value.
    }

    @Override
    protected final Long updateKeyAfterInsert(GrammarCat entity, long rowId) {
        // An insert with a null id gets its row id from SQLite. The id is written back here so the
        // entity carries its key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(GrammarCat entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(GrammarCat entity) {
        // A null id means the entity has no key yet, as before its first insert.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
