/*
 * Hands out one NameDao and one TimestampDao per session, built over the database and config map
 * that a DaoMaster passes in. Each DAO works from its own copy of the shared config, with an
 * identity scope of the chosen type, so entities cached by one session are not seen by another.
 */
package ru.weltedex.analogilekarstv.offline.remote.dao;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * {@inheritDoc}
 *
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig nameDaoConfig;
    private final DaoConfig timestampDaoConfig;

    private final NameDao nameDao;
    private final TimestampDao timestampDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The config is cloned before initIdentityScope because the map is shared by every session
        // of the DaoMaster. If NameDao was never registered, get returns null and the clone call
        // throws.
        nameDaoConfig = daoConfigMap.get(NameDao.class).clone();
        nameDaoConfig.initIdentityScope(type);

        timestampDaoConfig = daoConfigMap.get(TimestampDao.class).clone();
        timestampDaoConfig.initIdentityScope(type);

        nameDao = new NameDao(nameDaoConfig, this);
        timestampDao = new TimestampDao(timestampDaoConfig, this);

        registerDao(Name.class, nameDao);
        registerDao(Timestamp.class, timestampDao);
    }

    public NameDao getNameDao() {
        return nameDao;
    }

    public TimestampDao getTimestampDao() {
        return timestampDao;
    }

}
