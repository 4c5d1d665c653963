package data;

import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import com.welvotor.dictionarylibrary.entities.VocabularyDao;

/**
 * Session over the saved-words database, holding its one DAO.
 */
public class WordDatabase extends AbstractDaoSession {

    private final DaoConfig vocabularyDaoConfig;

    private final VocabularyDao vocabularyDao;

    public WordDatabase(Database db) {
        super(db);

        vocabularyDaoConfig = new DaoConfig(db, VocabularyDao.class);
        vocabularyDaoConfig.initIdentityScope(IdentityScopeType.Session);

        vocabularyDao = new VocabularyDao(vocabularyDaoConfig, this);

        registerDao(SavedWord.class, vocabularyDao);
    }

    /** Empties the identity scope, so later queries read the rows again. */
    public void clear() {
        vocabularyDaoConfig.clearIdentityScope();
    }

    public VocabularyDao getVocabularyDao() {
        return vocabularyDao;
    }

}
