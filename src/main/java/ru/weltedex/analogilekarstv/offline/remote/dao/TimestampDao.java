/*
 * Maps Timestamp objects to the keyless "TIMESTAMP" table, whose single column is also named
 * TIMESTAMP. The value is bound as parameter 1 and read from cursor column offset+0. Every key
 * method returns null or false, so this DAO has no key by which to find, refresh or update one
 * particular row.
 */
package ru.weltedex.analogilekarstv.offline.remote.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "TIMESTAMP" (greenDAO's generated form for an entity without a key).
 */
public class TimestampDao extends AbstractDao<Timestamp, Void> {

    public static final String TABLENAME = "TIMESTAMP";

    /**
     * Properties of entity Timestamp.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Timestamp = new Property(0, Long.class, "timestamp", false, "TIMESTAMP");
    }

    public TimestampDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Timestamp entity) {
        // Clearing first leaves parameter 1 unbound, and so NULL, when the timestamp is null,
        // instead of carrying over the previous bind.
        stmt.clearBindings();
        Long timestamp = entity.getTimestamp();
        if (timestamp != null) {
            stmt.bindLong(1, timestamp);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Timestamp entity) {
        stmt.clearBindings();
        Long timestamp = entity.getTimestamp();
        if (timestamp != null) {
            stmt.bindLong(1, timestamp);
        }
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }

    @Override
    public Timestamp readEntity(Cursor cursor, int offset) {
        return new Timestamp(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0)
        );
    }

    @Override
    public void readEntity(Cursor cursor, Timestamp entity, int offset) {
        entity.setTimestamp(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
    }

    @Override
    protected final Void updateKeyAfterInsert(Timestamp entity, long rowId) {
        return null;
    }

    @Override
    public Void getKey(Timestamp entity) {
        return null;
    }

    @Override
    public boolean hasKey(Timestamp entity) {
        // Always false, so no Timestamp ever counts as having a key.
        return false;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
