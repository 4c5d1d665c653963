/*
 * Builds a DAO for each of the seven entity types on one database and lets callers reach them by
 * getter or by entity class. Each DAO gets its own copy of the DaoMaster's config, with an
 * identity scope of the requested type, so its entity cache belongs to this session alone. clear
 * empties all seven caches at once. Entities attached to this session use it in their lazy
 * relation getters to reach other DAOs.
 */
package app.story.db;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import com.peltenor.english.audio.story.entities.GrammarCatDao;
import com.peltenor.english.audio.story.entities.GrammarCatLessonDao;
import com.peltenor.english.audio.story.entities.GrammarLessonDao;
import com.peltenor.english.audio.story.entities.ListeningCatDao;
import com.peltenor.english.audio.story.entities.ListeningCatDialogDao;
import com.peltenor.english.audio.story.entities.ListeningDialogDao;
import com.peltenor.english.audio.story.entities.ListeningQuestionDao;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    /**
     * Created once in the constructor; the getters hand out these same instances on every call.
     */
    private final GrammarCatDao grammarCatDao;
    private final GrammarCatLessonDao grammarCatLessonDao;
    private final GrammarLessonDao grammarLessonDao;
    private final ListeningCatDao listeningCatDao;
    private final ListeningCatDialogDao listeningCatDialogDao;
    private final ListeningDialogDao listeningDialogDao;
    private final ListeningQuestionDao listeningQuestionDao;

    /**
     * Session-private clones of the master's configs; clear works on these, not on the master's
     * originals.
     */
    private final DaoConfig grammarCatDaoConfig;
    private final DaoConfig grammarCatLessonDaoConfig;
    private final DaoConfig grammarLessonDaoConfig;
    private final DaoConfig listeningCatDaoConfig;
    private final DaoConfig listeningCatDialogDaoConfig;
    private final DaoConfig listeningDialogDaoConfig;
    private final DaoConfig listeningQuestionDaoConfig;

    /**
     * daoConfigMap must hold an entry for all seven DAO classes; a missing one makes get return
     * null and the clone call throw a NullPointerException.
     */
    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // clone gives this session its own config, so initIdentityScope does not touch the
        // master's copy or another session's cache; with type None no cache is kept.
        grammarCatDaoConfig = daoConfigMap.get(GrammarCatDao.class).clone();
        grammarCatDaoConfig.initIdentityScope(type);

        grammarCatLessonDaoConfig = daoConfigMap.get(GrammarCatLessonDao.class).clone();
        grammarCatLessonDaoConfig.initIdentityScope(type);

        grammarLessonDaoConfig = daoConfigMap.get(GrammarLessonDao.class).clone();
        grammarLessonDaoConfig.initIdentityScope(type);

        listeningCatDaoConfig = daoConfigMap.get(ListeningCatDao.class).clone();
        listeningCatDaoConfig.initIdentityScope(type);

        listeningCatDialogDaoConfig = daoConfigMap.get(ListeningCatDialogDao.class).clone();
        listeningCatDialogDaoConfig.initIdentityScope(type);

        listeningDialogDaoConfig = daoConfigMap.get(ListeningDialogDao.class).clone();
        listeningDialogDaoConfig.initIdentityScope(type);

        listeningQuestionDaoConfig = daoConfigMap.get(ListeningQuestionDao.class).clone();
        listeningQuestionDaoConfig.initIdentityScope(type);

        // DAOs are built only after their configs are ready, since each takes its config and this
        // session.
        grammarCatDao = new GrammarCatDao(grammarCatDaoConfig, this);
        grammarCatLessonDao = new GrammarCatLessonDao(grammarCatLessonDaoConfig, this);
        grammarLessonDao = new GrammarLessonDao(grammarLessonDaoConfig, this);
        listeningCatDao = new ListeningCatDao(listeningCatDaoConfig, this);
        listeningCatDialogDao = new ListeningCatDialogDao(listeningCatDialogDaoConfig, this);
        listeningDialogDao = new ListeningDialogDao(listeningDialogDaoConfig, this);
        listeningQuestionDao = new ListeningQuestionDao(listeningQuestionDaoConfig, this);

        // Maps each entity class to its DAO so the base class's generic methods, such as insert or
        // load by entity class, can find the right DAO.
        registerDao(GrammarCat.class, grammarCatDao);
        registerDao(GrammarCatLesson.class, grammarCatLessonDao);
        registerDao(GrammarLesson.class, grammarLessonDao);
        registerDao(ListeningCat.class, listeningCatDao);
        registerDao(ListeningCatDialog.class, listeningCatDialogDao);
        registerDao(ListeningDialog.class, listeningDialogDao);
        registerDao(ListeningQuestion.class, listeningQuestionDao);
    }
    
    /**
     * Empties every identity-scope cache, so the next load of an entity reads the database again
     * instead of returning a cached object; objects already handed out stay as they are.
     */
    public void clear() {
        grammarCatDaoConfig.clearIdentityScope();
        grammarCatLessonDaoConfig.clearIdentityScope();
        grammarLessonDaoConfig.clearIdentityScope();
        listeningCatDaoConfig.clearIdentityScope();
        listeningCatDialogDaoConfig.clearIdentityScope();
        listeningDialogDaoConfig.clearIdentityScope();
        listeningQuestionDaoConfig.clearIdentityScope();
    }

    public GrammarCatDao getGrammarCatDao() {
        return grammarCatDao;
    }

    public GrammarCatLessonDao getGrammarCatLessonDao() {
        return grammarCatLessonDao;
    }

    public GrammarLessonDao getGrammarLessonDao() {
        return grammarLessonDao;
    }

    public ListeningCatDao getListeningCatDao() {
        return listeningCatDao;
    }

    public ListeningCatDialogDao getListeningCatDialogDao() {
        return listeningCatDialogDao;
    }

    public ListeningDialogDao getListeningDialogDao() {
        return listeningDialogDao;
    }

    public ListeningQuestionDao getListeningQuestionDao() {
        return listeningQuestionDao;
    }

}
