/*
 * Persists SavedWord objects in the VOCABULARY table, one row of ten columns per word, through
 * greenDAO's AbstractDao under the WordDatabase session. Writes go through bindValues, which binds
 * each field to its 1-based parameter. Reads go through readEntity, which takes the columns at a
 * cursor offset in Properties order. The ordinals 0 to 9, the bind positions 1 to 10 and the
 * column order in createTable must stay in step, or values land in the wrong fields. The id is the
 * row key, and updateKeyAfterInsert fills it in after an insert.
 */
package com.welvotor.dictionarylibrary.entities;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import data.SavedWord;
import data.WordDatabase;

/**
 * DAO for table "VOCABULARY", the saved words of the dictionary.
 */
public class VocabularyDao extends AbstractDao<SavedWord, Long> {

    /**
     * Must equal the table name written in createTable.
     */
    public static final String TABLENAME = "VOCABULARY";

    /**
     * Properties of entity SavedWord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Word = new Property(1, String.class, "word", false, "WORD");
        public final static Property Meanings = new Property(2, String.class, "meanings", false, "MEANINGS");
        public final static Property Examples = new Property(3, String.class, "examples", false, "EXAMPLES");
        public final static Property UkPhonetic = new Property(4, String.class, "ukPhonetic", false, "UK_PHONETIC");
        public final static Property UkAudio = new Property(5, String.class, "ukAudio", false, "UK_AUDIO");
        public final static Property UsPhonetic = new Property(6, String.class, "usPhonetic", false, "US_PHONETIC");
        public final static Property UsAudio = new Property(7, String.class, "usAudio", false, "US_AUDIO");
        /**
         * Stored as INTEGER NOT NULL holding 0 or 1. The field is a primitive boolean, so unlike
         * the other columns it has no null state.
         */
        public final static Property Favorite = new Property(8, boolean.class, "favorite", false, "FAVORITE");
        public final static Property Note = new Property(9, String.class, "note", false, "NOTE");
    }

    public VocabularyDao(DaoConfig config, WordDatabase daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The column order here fixes the cursor offsets used by readEntity, so FAVORITE, the
        // ninth column, is read at offset + 8.
        db.execSQL("CREATE TABLE " + constraint + "\"VOCABULARY\" (" + //
                "\"ID\" INTEGER PRIMARY KEY ," + // 0: id
                "\"WORD\" TEXT," + // 1: word
                "\"MEANINGS\" TEXT," + // 2: meanings
                "\"EXAMPLES\" TEXT," + // 3: examples
                "\"UK_PHONETIC\" TEXT," + // 4: ukPhonetic
                "\"UK_AUDIO\" TEXT," + // 5: ukAudio
                "\"US_PHONETIC\" TEXT," + // 6: usPhonetic
                "\"US_AUDIO\" TEXT," + // 7: usAudio
                "\"FAVORITE\" INTEGER NOT NULL ," + // 8: favorite
                "\"NOTE\" TEXT);"); // 9: note
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, SavedWord entity) {
        // A null field skips its bind. Clearing first makes sure that parameter is NULL rather
        // than a value left from an earlier use of the statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String word = entity.getWord();
        if (word != null) {
            stmt.bindString(2, word);
        }
 
        String meanings = entity.getMeanings();
        if (meanings != null) {
            stmt.bindString(3, meanings);
        }
 
        String examples = entity.getExamples();
        if (examples != null) {
            stmt.bindString(4, examples);
        }
 
        String ukPhonetic = entity.getUkPhonetic();
        if (ukPhonetic != null) {
            stmt.bindString(5, ukPhonetic);
        }
 
        String ukAudio = entity.getUkAudio();
        if (ukAudio != null) {
            stmt.bindString(6, ukAudio);
        }
 
        String usPhonetic = entity.getUsPhonetic();
        if (usPhonetic != null) {
            stmt.bindString(7, usPhonetic);
        }
 
        String usAudio = entity.getUsAudio();
        if (usAudio != null) {
            stmt.bindString(8, usAudio);
        }
        // Bound in every case, as 1 for true and 0 for false, because the column is NOT NULL and
        // the field cannot be null.
        stmt.bindLong(9, entity.getFavorite() ? 1L: 0L);
 
        String note = entity.getNote();
        if (note != null) {
            stmt.bindString(10, note);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, SavedWord entity) {
        // Makes the same bindings as the DatabaseStatement overload above, so any column change
        // has to be made in both.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String word = entity.getWord();
        if (word != null) {
            stmt.bindString(2, word);
        }
 
        String meanings = entity.getMeanings();
        if (meanings != null) {
            stmt.bindString(3, meanings);
        }
 
        String examples = entity.getExamples();
        if (examples != null) {
            stmt.bindString(4, examples);
        }
 
        String ukPhonetic = entity.getUkPhonetic();
        if (ukPhonetic != null) {
            stmt.bindString(5, ukPhonetic);
        }
 
        String ukAudio = entity.getUkAudio();
        if (ukAudio != null) {
            stmt.bindString(6, ukAudio);
        }
 
        String usPhonetic = entity.getUsPhonetic();
        if (usPhonetic != null) {
            stmt.bindString(7, usPhonetic);
        }
 
        String usAudio = entity.getUsAudio();
        if (usAudio != null) {
            stmt.bindString(8, usAudio);
        }
        stmt.bindLong(9, entity.getFavorite() ? 1L: 0L);
 
        String note = entity.getNote();
        if (note != null) {
            stmt.bindString(10, note);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the id column at the offset and returns null when the row's ID is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public SavedWord readEntity(Cursor cursor, int offset) {
        // Argument order must match both the SavedWord constructor and the column order. For
        // example, a row with ID 7, WORD 'cat' and FAVORITE 1 read at offset 0 gives id 7, word
        // 'cat' and favorite true.
        SavedWord entity = new SavedWord( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // word
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // meanings
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // examples
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // ukPhonetic
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // ukAudio
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // usPhonetic
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // usAudio
            cursor.getShort(offset + 8) != 0, // favorite
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9) // note
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, SavedWord entity, int offset) {
        // Overwrites every field of an existing entity from the row and sets fields to null for
        // NULL columns, so no old values survive.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setWord(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMeanings(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setExamples(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUkPhonetic(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setUkAudio(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setUsPhonetic(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setUsAudio(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        // Any nonzero stored value reads as true.
        entity.setFavorite(cursor.getShort(offset + 8) != 0);
        entity.setNote(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
    }

    @Override
    protected final Long updateKeyAfterInsert(SavedWord entity, long rowId) {
        // The id SQLite assigned on insert becomes the entity's id, so a later update or delete
        // can find the row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(SavedWord entity) {
        // Returns null both for a null entity and for one that has no id yet.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(SavedWord entity) {
        // True once an id is set, either by the caller or after an insert.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
