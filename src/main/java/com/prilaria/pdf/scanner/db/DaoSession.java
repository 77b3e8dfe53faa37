/*
 * One unit of work over the DOC table. It clones DocDao's configuration, gives the copy an
 * identity scope of the requested type and builds the DocDao returned by getDocDao. Within a
 * scoped session, loads of one key can return the same Doc object until clear empties that cache.
 */
package com.prilaria.pdf.scanner.db;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import com.prilaria.pdf.scanner.comom.Doc;

/**
 * {@inheritDoc}
 *
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig docDaoConfig;

    private final DocDao docDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloned so this session's identity scope is separate from the master's configuration and
        // from other sessions.
        docDaoConfig = daoConfigMap.get(DocDao.class).clone();
        docDaoConfig.initIdentityScope(type);

        docDao = new DocDao(docDaoConfig, this);

        registerDao(Doc.class, docDao);
    }

    public void clear() {
        docDaoConfig.clearIdentityScope();
    }

    public DocDao getDocDao() {
        return docDao;
    }

}
