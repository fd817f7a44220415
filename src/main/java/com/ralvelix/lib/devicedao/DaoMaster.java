/*
 * greenDAO entry point for the device database. The static helpers create or drop the single
 * SPORTS_CAMERA table. OpenHelper creates that table on a new database at SCHEMA_VERSION, and
 * DevOpenHelper drops and recreates it on upgrade, losing the stored rows. A DaoMaster wraps an
 * open database and registers SportsCameraDao, and each newSession builds a DaoSession from that
 * config map.
 */
package com.ralvelix.lib.devicedao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Holds the database and the DAO configs, and creates the DaoSession (schema version 1).
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * SQLiteOpenHelper calls onUpgrade when a stored database carries a lower version than this.
     */
    public static final int SCHEMA_VERSION = 1;

    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        SportsCameraDao.createTable(db, ifNotExists);
    }

    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        SportsCameraDao.dropTable(db, ifExists);
    }

    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // false is enough here because on a fresh database the table cannot exist yet.
            createAllTables(db, false);
        }
    }

    /**
     * Development helper: an upgrade drops all tables and creates them again.
     */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Every saved camera row is deleted on upgrade before the empty table is created
            // again.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(SportsCameraDao.class);
    }

    public DaoSession newSession() {
        // Session scope makes a DaoSession hand back the same entity object for the same key while
        // that session lives.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
}
