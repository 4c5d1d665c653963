/*
 * Holds one listening category row and, once attached to a DaoSession, loads its dialogs lazily
 * through the session's ListeningDialogDao by this category's id. dialogCount is a stored number,
 * separate from the loaded list.
 */
package app.story.db;

import org.greenrobot.greendao.DaoException;

import com.peltenor.english.audio.story.entities.ListeningCatDao;

import java.util.List;

public class ListeningCat {

    private Long id;
    private String title;
    private String imageUrl;
    private int published;
    private String subtitle;
    /**
     * Not derived from dialogs: a category built with dialogCount 5 keeps reporting 5 even if
     * getDialogs returns 3 entries, until setDialogCount is called.
     */
    private long dialogCount;
    /**
     * Null means not yet loaded; filled by getDialogs and cleared by resetDialogs.
     */
    private List<ListeningDialog> dialogs;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    private transient ListeningCatDao listeningCatDao;

    public ListeningCat() {
    }

    public ListeningCat(Long id, String title, String imageUrl, int published, String subtitle, long dialogCount) {
        this.id = id;
        this.title = title;
        this.imageUrl = imageUrl;
        this.published = published;
        this.subtitle = subtitle;
        this.dialogCount = dialogCount;
    }

    /**
     * Passing null detaches; getDialogs then throws unless the list is already cached.
     */
    public void attach(DaoSession daoSession) {
        this.daoSession = daoSession;
        listeningCatDao = daoSession != null ? daoSession.getListeningCatDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getPublished() {
        return published;
    }

    public void setPublished(int published) {
        this.published = published;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public long getDialogCount() {
        return dialogCount;
    }

    public void setDialogCount(long dialogCount) {
        this.dialogCount = dialogCount;
    }

    /** To-many relationship, resolved on first access (and after reset). */
    public List<ListeningDialog> getDialogs() {
        if (dialogs == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // Queried without holding the lock; the synchronized recheck keeps whichever result
            // was stored first, so concurrent callers all end with the same list.
            List<ListeningDialog> dialogsNew = daoSession.getListeningDialogDao().findByCatId(id);
            synchronized (this) {
                if(dialogs == null) {
                    dialogs = dialogsNew;
                }
            }
        }
        return dialogs;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetDialogs() {
        // Locked so it cannot interleave with the assignment in getDialogs.
        dialogs = null;
    }

}
