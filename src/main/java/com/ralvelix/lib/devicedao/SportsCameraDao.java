/*
 * greenDAO mapping between SportsCamera objects and SPORTS_CAMERA rows. The MAC address text is
 * the primary key, and SSID and PASSWORD may be null. bindValues writes an entity into a statement
 * by column position, and the readEntity overloads read it back from a cursor at an offset. Both
 * must keep the column order given by Properties and createTable. The key is the MAC string the
 * entity carries, not SQLite's row id.
 */
package com.ralvelix.lib.devicedao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO of SportsCamera, table SPORTS_CAMERA, keyed by the camera's MAC address.
 */
public class SportsCameraDao extends AbstractDao<SportsCamera, String> {

    public static final String TABLENAME = "SPORTS_CAMERA";

    /**
     * Columns of SPORTS_CAMERA, in the order bindValues writes them.
     */
    public static class Properties {
        /**
         * Ordinal 0 with the true flag marks the primary key. Ordinals set positions: bindValues
         * binds at ordinal + 1, and the readers read at offset + ordinal.
         */
        public final static Property MacAdress = new Property(0, String.class, "macAdress", true, "MAC_ADRESS");
        public final static Property Ssid = new Property(1, String.class, "ssid", false, "SSID");
        public final static Property Password = new Property(2, String.class, "password", false, "PASSWORD");
    }

    public SportsCameraDao(DaoConfig config) {
        super(config);
    }

    public SportsCameraDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // With ifNotExists true this runs CREATE TABLE IF NOT EXISTS 'SPORTS_CAMERA' (...); with
        // false a table that already exists makes execSQL fail.
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' ("
                + "'MAC_ADRESS' TEXT PRIMARY KEY NOT NULL ,"
                + "'SSID' TEXT,"
                + "'PASSWORD' TEXT);");
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, SportsCamera entity) {
        // Needed because a null ssid or password is skipped rather than bound; without clearing, a
        // reused statement would keep the previous entity's value.
        stmt.clearBindings();
        // The MAC must be non-null: bindString rejects null, and the column is NOT NULL.
        stmt.bindString(1, entity.getMacAdress());
        String ssid = entity.getSsid();
        if (ssid != null) {
            stmt.bindString(2, ssid);
        }
        String password = entity.getPassword();
        if (password != null) {
            stmt.bindString(3, password);
        }
    }

    @Override
    protected String readKey(Cursor cursor, int offset) {
        // The key sits in the row's first column, hence offset + 0.
        return cursor.getString(offset + 0);
    }

    @Override
    protected SportsCamera readEntity(Cursor cursor, int offset) {
        // The isNull checks keep SQL NULL as Java null for the two optional columns.
        return new SportsCamera(cursor.getString(offset + 0),
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    @Override
    protected void readEntity(Cursor cursor, SportsCamera entity, int offset) {
        entity.setMacAdress(cursor.getString(offset + 0));
        entity.setSsid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPassword(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    @Override
    protected String updateKeyAfterInsert(SportsCamera entity, long rowId) {
        // The row id is ignored because the key is the MAC string the entity already holds.
        return entity.getMacAdress();
    }

    @Override
    protected String getKey(SportsCamera entity) {
        return entity == null ? null : entity.getMacAdress();
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Lets greenDAO refresh an existing entity's fields in place through the second
        // readEntity.
        return true;
    }
}
