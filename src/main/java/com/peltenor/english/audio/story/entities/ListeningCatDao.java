/*
 * Maps ListeningCat rows to and from the LISTENING_CAT table and gives each loaded or inserted
 * category the DaoSession it needs. The constructor keeps the session, and attachEntity hands it
 * to every entity that passes through the base class. The bindValues overloads and the readEntity
 * methods share the column order ID, TITLE, IMAGE_URL, SORT_ORDER, SUBTITLE, CREATED_AT. The
 * dialogs of a category are fetched through ListeningDialogDao.findByCatId using the
 * LISTENING_CAT_DIALOG link table.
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
import app.story.db.ListeningCat;

/**
 * DAO for table "LISTENING_CAT". Loaded categories are attached to the session, which their lazy
 * dialog list needs.
 */
public class ListeningCatDao extends AbstractDao<ListeningCat, Long> {

    public static final String TABLENAME = "LISTENING_CAT";

    /**
     * Properties of entity ListeningCat.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property ImageUrl = new Property(2, String.class, "imageUrl", false, "IMAGE_URL");
        /**
         * published is stored in the SORT_ORDER column and dialogCount in CREATED_AT. Queries
         * written by hand must use these column names.
         */
        public final static Property Published = new Property(3, int.class, "published", false, "SORT_ORDER");
        public final static Property Subtitle = new Property(4, String.class, "subtitle", false, "SUBTITLE");
        /**
         * DialogCount is a primitive long, so its column is NOT NULL and it is bound on every
         * write.
         */
        public final static Property DialogCount = new Property(5, long.class, "dialogCount", false, "CREATED_AT");
    }

    /**
     * The session is kept only so that attachEntity can pass it to entities. The base constructor
     * receives it as well, but this class needs its own reference to it.
     */
    private DaoSession daoSession;

    public ListeningCatDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Both INTEGER NOT NULL columns are filled from primitive fields. If either is changed to
        // a nullable type, bindValues will need a null check and the NOT NULL constraint will have
        // to be dropped.
        db.execSQL("CREATE TABLE " + constraint + "\"LISTENING_CAT\" (" + //
                "\"ID\" INTEGER PRIMARY KEY ," + // 0: id
                "\"TITLE\" TEXT," + // 1: title
                "\"IMAGE_URL\" TEXT," + // 2: imageUrl
                "\"SORT_ORDER\" INTEGER NOT NULL ," + // 3: published
                "\"SUBTITLE\" TEXT," + // 4: subtitle
                "\"CREATED_AT\" INTEGER NOT NULL);"); // 5: dialogCount
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ListeningCat entity) {
        // Clearing makes the unbound title, imageUrl or subtitle of this entity NULL instead of
        // the previous entity's values.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String imageUrl = entity.getImageUrl();
        if (imageUrl != null) {
            stmt.bindString(3, imageUrl);
        }
        // published is an int and is bound unconditionally at index 4, matching SORT_ORDER's place
        // in CREATE TABLE.
        stmt.bindLong(4, entity.getPublished());
 
        String subtitle = entity.getSubtitle();
        if (subtitle != null) {
            stmt.bindString(5, subtitle);
        }
        stmt.bindLong(6, entity.getDialogCount());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ListeningCat entity) {
        // This mirrors the DatabaseStatement overload for the plain Android statement, and the two
        // must bind the same indices.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String imageUrl = entity.getImageUrl();
        if (imageUrl != null) {
            stmt.bindString(3, imageUrl);
        }
        stmt.bindLong(4, entity.getPublished());
 
        String subtitle = entity.getSubtitle();
        if (subtitle != null) {
            stmt.bindString(5, subtitle);
        }
        stmt.bindLong(6, entity.getDialogCount());
    }

    @Override
    protected final void attachEntity(ListeningCat entity) {
        // The base hook runs first, then the entity receives the session. A category that misses
        // this call cannot reach the session for its dialog list.
        super.attachEntity(entity);
        entity.attach(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public ListeningCat readEntity(Cursor cursor, int offset) {
        ListeningCat entity = new ListeningCat( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // imageUrl
            cursor.getInt(offset + 3), // published
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // subtitle
            cursor.getLong(offset + 5) // dialogCount
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ListeningCat entity, int offset) {
        // Every field is refreshed here, so an entity reused for another row takes all of that
        // row's values.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setImageUrl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPublished(cursor.getInt(offset + 3));
        entity.setSubtitle(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setDialogCount(cursor.getLong(offset + 5));
    }

    @Override
    protected final Long updateKeyAfterInsert(ListeningCat entity, long rowId) {
        // The SQLite row ID from the insert becomes the entity's id, for example 7, and is
        // returned as the key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(ListeningCat entity) {
        // A null entity yields null instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ListeningCat entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
