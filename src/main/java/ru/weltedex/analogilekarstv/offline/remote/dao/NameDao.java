/*
 * Maps Name objects to the "name" table's columns name_id (the key) and name_name, and back again.
 * Binding writes the two fields as statement parameters 1 and 2. Reading takes them from a cursor
 * starting at an offset, so the entity's columns can sit inside a wider row. After an insert, the
 * new row id becomes the entity's key.
 */
package ru.weltedex.analogilekarstv.offline.remote.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "name" (greenDAO's generated form).
 */
public class NameDao extends AbstractDao<Name, Long> {

    public static final String TABLENAME = "name";

    /**
     * Properties of entity Name.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 and 1 match bind indexes 1 and 2 and cursor columns offset+0 and offset+1, so
         * changing one order means changing all of them.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "name_id");
        public final static Property Name = new Property(1, String.class, "name", false, "name_name");
    }

    public NameDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Name entity) {
        // Cleared first because statements are reused: a null field is then left unbound, which
        // SQLite takes as NULL, instead of keeping the previous entity's value.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Name entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the entity's first column in the cursor: with offset 3, the key is read from
        // column 3 and the name from column 4.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Name readEntity(Cursor cursor, int offset) {
        return new Name(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1)
        );
    }

    @Override
    public void readEntity(Cursor cursor, Name entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
    }

    @Override
    protected final Long updateKeyAfterInsert(Name entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Name entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(Name entity) {
        // Unlike getKey, this does not accept a null entity and throws on one.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
