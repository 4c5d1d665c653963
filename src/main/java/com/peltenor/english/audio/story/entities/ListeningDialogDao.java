/*
 * Maps ListeningDialog rows to and from the seventeen-column LISTENING_DIALOG table and lists the
 * dialogs of one category. The Property ordinals, the CREATE TABLE order, the bind indices
 * (ordinal + 1) and the cursor offsets (offset + ordinal) all follow the same order, so a new
 * column has to be added in every one of these places. findByCatId joins through the
 * LISTENING_CAT_DIALOG link table using ListeningCatDialogDao's DialogId and CatId properties,
 * then sorts on this table's CreatedAt column.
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
import app.story.db.ListeningCatDialog;
import app.story.db.ListeningDialog;

import java.util.List;

/**
 * DAO for table "LISTENING_DIALOG".
 */
public class ListeningDialogDao extends AbstractDao<ListeningDialog, Long> {

    public static final String TABLENAME = "LISTENING_DIALOG";

    /**
     * Properties of entity ListeningDialog.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Text = new Property(2, String.class, "text", false, "TEXT");
        public final static Property Translation = new Property(3, String.class, "translation", false, "TRANSLATION");
        public final static Property AudioUrl = new Property(4, String.class, "audioUrl", false, "AUDIO_URL");
        /**
         * Position is the dialog's own column here, separate from the POSITION column of the link
         * table.
         */
        public final static Property Position = new Property(5, int.class, "position", false, "POSITION");
        public final static Property Speaker = new Property(6, String.class, "speaker", false, "SPEAKER");
        public final static Property Note = new Property(7, String.class, "note", false, "NOTE");
        /**
         * liked is stored in HIGHLIGHTED, and createdAt below in UPDATED_AT, so raw SQL must use
         * these column names.
         */
        public final static Property Liked = new Property(8, boolean.class, "liked", false, "HIGHLIGHTED");
        public final static Property SortOrder = new Property(9, int.class, "sortOrder", false, "SORT_ORDER");
        public final static Property Completed = new Property(10, boolean.class, "completed", false, "COMPLETED");
        public final static Property ImageUrl = new Property(11, String.class, "imageUrl", false, "IMAGE_URL");
        public final static Property Hint = new Property(12, String.class, "hint", false, "HINT");
        public final static Property CreatedAt = new Property(13, java.util.Date.class, "createdAt", false, "UPDATED_AT");
        public final static Property AudioLength = new Property(14, int.class, "audioLength", false, "AUDIO_LENGTH");
        /**
         * AudioSize is a nullable Long while AudioLength and PlayCount are primitive ints. Only
         * AUDIO_SIZE of the three accepts NULL.
         */
        public final static Property AudioSize = new Property(15, Long.class, "audioSize", false, "AUDIO_SIZE");
        public final static Property PlayCount = new Property(16, int.class, "playCount", false, "PLAY_COUNT");
    }

    public ListeningDialogDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Every primitive field (position, liked, sortOrder, completed, audioLength, playCount)
        // has an INTEGER NOT NULL column, and every object field has a nullable one.
        db.execSQL("CREATE TABLE " + constraint + "\"LISTENING_DIALOG\" (" + //
                "\"ID\" INTEGER PRIMARY KEY ," + // 0: id
                "\"TITLE\" TEXT," + // 1: title
                "\"TEXT\" TEXT," + // 2: text
                "\"TRANSLATION\" TEXT," + // 3: translation
                "\"AUDIO_URL\" TEXT," + // 4: audioUrl
                "\"POSITION\" INTEGER NOT NULL ," + // 5: position
                "\"SPEAKER\" TEXT," + // 6: speaker
                "\"NOTE\" TEXT," + // 7: note
                "\"HIGHLIGHTED\" INTEGER NOT NULL ," + // 8: liked
                "\"SORT_ORDER\" INTEGER NOT NULL ," + // 9: sortOrder
                "\"COMPLETED\" INTEGER NOT NULL ," + // 10: completed
                "\"IMAGE_URL\" TEXT," + // 11: imageUrl
                "\"HINT\" TEXT," + // 12: hint
                "\"UPDATED_AT\" INTEGER," + // 13: createdAt
                "\"AUDIO_LENGTH\" INTEGER NOT NULL ," + // 14: audioLength
                "\"AUDIO_SIZE\" INTEGER," + // 15: audioSize
                "\"PLAY_COUNT\" INTEGER NOT NULL);"); // 16: playCount
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ListeningDialog entity) {
        // Clearing first turns any unbound nullable field of this entity into NULL instead of the
        // previous entity's value.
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
 
        String translation = entity.getTranslation();
        if (translation != null) {
            stmt.bindString(4, translation);
        }
 
        String audioUrl = entity.getAudioUrl();
        if (audioUrl != null) {
            stmt.bindString(5, audioUrl);
        }
        stmt.bindLong(6, entity.getPosition());
 
        String speaker = entity.getSpeaker();
        if (speaker != null) {
            stmt.bindString(7, speaker);
        }
 
        String note = entity.getNote();
        if (note != null) {
            stmt.bindString(8, note);
        }
        // The getter is isLiked here, not getLiked, and true binds 1L.
        stmt.bindLong(9, entity.isLiked() ? 1L: 0L);
        stmt.bindLong(10, entity.getSortOrder());
        stmt.bindLong(11, entity.getCompleted() ? 1L: 0L);
 
        String imageUrl = entity.getImageUrl();
        if (imageUrl != null) {
            stmt.bindString(12, imageUrl);
        }
 
        String hint = entity.getHint();
        if (hint != null) {
            stmt.bindString(13, hint);
        }
 
        java.util.Date createdAt = entity.getCreatedAt();
        if (createdAt != null) {
            // createdAt is stored as epoch milliseconds, so a Date of 5000 ms binds 5000 and a
            // null date leaves UPDATED_AT NULL.
            stmt.bindLong(14, createdAt.getTime());
        }
        stmt.bindLong(15, entity.getAudioLength());
 
        Long audioSize = entity.getAudioSize();
        if (audioSize != null) {
            // A null audioSize leaves AUDIO_SIZE NULL, while audioLength just above is always
            // bound, even when 0.
            stmt.bindLong(16, audioSize);
        }
        stmt.bindLong(17, entity.getPlayCount());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ListeningDialog entity) {
        // This mirrors the DatabaseStatement overload for the plain Android statement, and the
        // indices 1 to 17 must match in both.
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
 
        String translation = entity.getTranslation();
        if (translation != null) {
            stmt.bindString(4, translation);
        }
 
        String audioUrl = entity.getAudioUrl();
        if (audioUrl != null) {
            stmt.bindString(5, audioUrl);
        }
        stmt.bindLong(6, entity.getPosition());
 
        String speaker = entity.getSpeaker();
        if (speaker != null) {
            stmt.bindString(7, speaker);
        }
 
        String note = entity.getNote();
        if (note != null) {
            stmt.bindString(8, note);
        }
        stmt.bindLong(9, entity.isLiked() ? 1L: 0L);
        stmt.bindLong(10, entity.getSortOrder());
        stmt.bindLong(11, entity.getCompleted() ? 1L: 0L);
 
        String imageUrl = entity.getImageUrl();
        if (imageUrl != null) {
            stmt.bindString(12, imageUrl);
        }
 
        String hint = entity.getHint();
        if (hint != null) {
            stmt.bindString(13, hint);
        }
 
        java.util.Date createdAt = entity.getCreatedAt();
        if (createdAt != null) {
            stmt.bindLong(14, createdAt.getTime());
        }
        stmt.bindLong(15, entity.getAudioLength());
 
        Long audioSize = entity.getAudioSize();
        if (audioSize != null) {
            stmt.bindLong(16, audioSize);
        }
        stmt.bindLong(17, entity.getPlayCount());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public ListeningDialog readEntity(Cursor cursor, int offset) {
        ListeningDialog entity = new ListeningDialog( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // text
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // translation
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // audioUrl
            cursor.getInt(offset + 5), // position
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // speaker
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // note
            cursor.getShort(offset + 8) != 0, // liked
            cursor.getInt(offset + 9), // sortOrder
            cursor.getShort(offset + 10) != 0, // completed
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // imageUrl
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // hint
            cursor.isNull(offset + 13) ? null : new java.util.Date(cursor.getLong(offset + 13)), // createdAt
            cursor.getInt(offset + 14), // audioLength
            cursor.isNull(offset + 15) ? null : cursor.getLong(offset + 15), // audioSize
            cursor.getInt(offset + 16) // playCount
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ListeningDialog entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setText(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTranslation(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAudioUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPosition(cursor.getInt(offset + 5));
        entity.setLiked(cursor.getShort(offset + 8) != 0);
        entity.setSortOrder(cursor.getInt(offset + 9));
        entity.setCreatedAt(cursor.isNull(offset + 13) ? null : new java.util.Date(cursor.getLong(offset + 13)));
        entity.setAudioLength(cursor.getInt(offset + 14));
        // A NULL AUDIO_SIZE sets null, keeping absent sizes distinct from a size of 0.
        entity.setAudioSize(cursor.isNull(offset + 15) ? null : cursor.getLong(offset + 15));
        // speaker, note, completed, imageUrl, hint and playCount have no setter: they keep their
        // values.
    }

    @Override
    protected final Long updateKeyAfterInsert(ListeningDialog entity, long rowId) {
        // The row ID chosen by SQLite on insert is stored in the entity and returned as its key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(ListeningDialog entity) {
        // A null entity yields null instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ListeningDialog entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /** Dialogs of a category, through its LISTENING_CAT_DIALOG rows, newest first. */
    public List<ListeningDialog> findByCatId(Long catId) {
        // A new builder is made for each call, so the join and ordering do not leak into other
        // queries.
        QueryBuilder<ListeningDialog> queryBuilder = queryBuilder();
        // join with a single property matches ListeningCatDialog.DialogId against this table's ID.
        // The where clause then keeps link rows whose LISTENING_CAT_ID equals catId, so a dialog
        // linked twice to that category matches once per link row.
        queryBuilder.join(ListeningCatDialog.class, ListeningCatDialogDao.Properties.DialogId)
                .where(ListeningCatDialogDao.Properties.CatId.eq(catId));
        // The sort uses the dialog's UPDATED_AT column, and the link row's POSITION plays no part.
        // SQLite ranks NULL below every value, so dialogs without a date come last in this
        // descending order.
        queryBuilder.orderDesc(Properties.CreatedAt);
        // A category with no link rows gives an empty list.
        return queryBuilder.list();
    }
}
