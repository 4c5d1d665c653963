/*
 * Maps GrammarLesson rows to and from the eleven-column GRAMMAR_LESSON table and lists the lessons
 * that belong to one category. The bindValues overloads write fields in CREATE TABLE order. The
 * readEntity methods read them back at offset plus the same ordinal. Several fields are stored in
 * columns with other names, so raw SQL has to use the column names given in Properties, not the
 * field names. getLessonsByCatId relies on GrammarCatLessonDao's LessonId and CatId properties to
 * reach the lessons through the link table.
 */
package com.peltenor.english.audio.story.entities;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.query.QueryBuilder;

import app.story.db.DaoSession;
import app.story.db.GrammarCatLesson;
import app.story.db.GrammarLesson;

import java.util.List;

/**
 * DAO for table "GRAMMAR_LESSON".
 */
public class GrammarLessonDao extends AbstractDao<GrammarLesson, Long> {

    public static final String TABLENAME = "GRAMMAR_LESSON";

    /**
     * Properties of entity GrammarLesson.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        /**
         * Title is the first of the nullable TEXT columns. Columns declared with a primitive type
         * below (int, boolean) are NOT NULL in the table, while String, Long and Date columns
         * accept NULL.
         */
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Text = new Property(2, String.class, "text", false, "TEXT");
        /**
         * The fourth argument is the field name and the fifth the column name: introImg lives in
         * AUDIO_PATH, published in POSITION, liked in COMPLETED and vote in DURATION.
         */
        public final static Property IntroImg = new Property(3, String.class, "introImg", false, "AUDIO_PATH");
        public final static Property Published = new Property(4, int.class, "published", false, "POSITION");
        public final static Property Liked = new Property(5, boolean.class, "liked", false, "COMPLETED");
        public final static Property Vote = new Property(6, int.class, "vote", false, "DURATION");
        public final static Property Note = new Property(7, String.class, "note", false, "NOTE");
        public final static Property Hidden = new Property(8, boolean.class, "hidden", false, "HIDDEN");
        public final static Property Subtitle = new Property(9, String.class, "subtitle", false, "SUBTITLE");
        /**
         * UpdatedAt is a Date field kept as an INTEGER of epoch milliseconds.
         */
        public final static Property UpdatedAt = new Property(10, java.util.Date.class, "updatedAt", false, "UPDATED_AT");
    }

    public GrammarLessonDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here fixes the bind indices (order + 1) and the cursor offsets used below.
        // Adding a column means changing the Properties ordinals, both bindValues overloads and
        // both readEntity methods together.
        db.execSQL("CREATE TABLE " + constraint + "\"GRAMMAR_LESSON\" (" + //
                "\"ID\" INTEGER PRIMARY KEY ," + // 0: id
                "\"TITLE\" TEXT," + // 1: title
                "\"TEXT\" TEXT," + // 2: text
                "\"AUDIO_PATH\" TEXT," + // 3: introImg
                "\"POSITION\" INTEGER NOT NULL ," + // 4: published
                "\"COMPLETED\" INTEGER NOT NULL ," + // 5: liked
                "\"DURATION\" INTEGER NOT NULL ," + // 6: vote
                "\"NOTE\" TEXT," + // 7: note
                "\"HIDDEN\" INTEGER NOT NULL ," + // 8: hidden
                "\"SUBTITLE\" TEXT," + // 9: subtitle
                "\"UPDATED_AT\" INTEGER);"); // 10: updatedAt
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, GrammarLesson entity) {
        // Clearing first turns every unbound nullable field into NULL instead of the previous
        // entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String text = entity.getText();
        if (text != null) {
            stmt.bindString(3, text);
        }
 
        String introImg = entity.getIntroImg();
        if (introImg != null) {
            stmt.bindString(4, introImg);
        }
        // published, liked, vote and hidden are primitives and are bound on every call, which
        // keeps the NOT NULL columns satisfied.
        stmt.bindLong(5, entity.getPublished());
        // Booleans are stored as 1 or 0, so liked true binds 1L.
        stmt.bindLong(6, entity.getLiked() ? 1L: 0L);
        stmt.bindLong(7, entity.getVote());
 
        String note = entity.getNote();
        if (note != null) {
            stmt.bindString(8, note);
        }
        stmt.bindLong(9, entity.getHidden() ? 1L: 0L);
 
        String subtitle = entity.getSubtitle();
        if (subtitle != null) {
            stmt.bindString(10, subtitle);
        }
 
        java.util.Date updatedAt = entity.getUpdatedAt();
        if (updatedAt != null) {
            // The Date is stored as milliseconds since the epoch; a Date of 1000 ms binds 1000. A
            // null date leaves UPDATED_AT NULL.
            stmt.bindLong(11, updatedAt.getTime());
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, GrammarLesson entity) {
        // This is the same binding as the DatabaseStatement overload, for the plain Android
        // statement, and the two must stay in step.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String text = entity.getText();
        if (text != null) {
            stmt.bindString(3, text);
        }
 
        String introImg = entity.getIntroImg();
        if (introImg != null) {
            stmt.bindString(4, introImg);
        }
        stmt.bindLong(5, entity.getPublished());
        stmt.bindLong(6, entity.getLiked() ? 1L: 0L);
        stmt.bindLong(7, entity.getVote());
 
        String note = entity.getNote();
        if (note != null) {
            stmt.bindString(8, note);
        }
        stmt.bindLong(9, entity.getHidden() ? 1L: 0L);
 
        String subtitle = entity.getSubtitle();
        if (subtitle != null) {
            stmt.bindString(10, subtitle);
        }
 
        java.util.Date updatedAt = entity.getUpdatedAt();
        if (updatedAt != null) {
            stmt.bindLong(11, updatedAt.getTime());
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public GrammarLesson readEntity(Cursor cursor, int offset) {
        GrammarLesson entity = new GrammarLesson( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // text
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // introImg
            cursor.getInt(offset + 4), // published
            cursor.getShort(offset + 5) != 0, // liked
            cursor.getInt(offset + 6), // vote
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // note
            cursor.getShort(offset + 8) != 0, // hidden
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // subtitle
            cursor.isNull(offset + 10) ? null : new java.util.Date(cursor.getLong(offset + 10)) // updatedAt
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, GrammarLesson entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setText(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setIntroImg(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPublished(cursor.getInt(offset + 4));
        entity.setLiked(cursor.getShort(offset + 5) != 0);
        entity.setVote(cursor.getInt(offset + 6));
        entity.setUpdatedAt(cursor.isNull(offset + 10) ? null : new java.util.Date(cursor.getLong(offset + 10)));
        // note, hidden and subtitle have no setter: they keep their values.
    }

    @Override
    protected final Long updateKeyAfterInsert(GrammarLesson entity, long rowId) {
        // The row ID SQLite assigned on insert is written into the entity, so a later update or
        // delete can find the row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(GrammarLesson entity) {
        // A null entity yields null instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(GrammarLesson entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /** Lessons of a category, through its GRAMMAR_CAT_LESSON rows. */
    public List<GrammarLesson> getLessonsByCatId(Long catId) {
        // A fresh builder is made on each call, so the join and condition do not carry over to
        // other queries.
        QueryBuilder<GrammarLesson> queryBuilder = queryBuilder();
        // join with a single property matches GrammarCatLesson.LessonId against this DAO's primary
        // key, giving the SQL ON lesson ID = GRAMMAR_LESSON_ID. The where clause then keeps only
        // link rows whose GRAMMAR_CAT_ID equals catId.
        queryBuilder.join(GrammarCatLesson.class, GrammarCatLessonDao.Properties.LessonId)
                .where(GrammarCatLessonDao.Properties.CatId.eq(catId));
        // No order is set, so lessons come back in whatever order SQLite produces. A lesson linked
        // twice to the same category matches once per link row, and a category with no links gives
        // an empty list.
        return queryBuilder.list();
    }
}
