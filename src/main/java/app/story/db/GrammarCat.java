/*
 * Holds one grammar category row and, once attached to a DaoSession, loads its lessons lazily
 * through the session's GrammarLessonDao using this category's id.
 */
package app.story.db;

import org.greenrobot.greendao.DaoException;

import com.peltenor.english.audio.story.entities.GrammarCatDao;

import java.util.List;

public class GrammarCat {

    private Long id;
    private String name;
    private int published;
    private String description;
    private int level;
    /**
     * Null means not yet loaded; getLessons fills it and resetLessons clears it.
     */
    private List<GrammarLesson> lessons;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /**
     * Set by attach alongside daoSession; null when detached.
     */
    private transient GrammarCatDao grammarCatDao;

    public GrammarCat() {
    }

    public GrammarCat(Long id, String name, int published, String description, int level) {
        this.id = id;
        this.name = name;
        this.published = published;
        this.description = description;
        this.level = level;
    }

    /**
     * Passing null detaches the entity, after which getLessons throws unless lessons are already
     * cached.
     */
    public void attach(DaoSession daoSession) {
        this.daoSession = daoSession;
        grammarCatDao = daoSession != null ? daoSession.getGrammarCatDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPublished() {
        return published;
    }

    public void setPublished(int published) {
        this.published = published;
    }

    public String getDescription() {
        return description;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /** To-many relationship, resolved on first access (and after reset). */
    public List<GrammarLesson> getLessons() {
        if (lessons == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // The query runs outside the lock, so two threads may both query; the inner check
            // keeps only the first result.
            List<GrammarLesson> lessonsNew = daoSession.getGrammarLessonDao().getLessonsByCatId(id);
            synchronized (this) {
                if(lessons == null) {
                    lessons = lessonsNew;
                }
            }
        }
        return lessons;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetLessons() {
        // Clearing under the object's lock pairs with the synchronized assignment in getLessons.
        lessons = null;
    }

}
