/*
 * The concrete Room database. While the database is built, Room calls createOpenHelper, whose
 * callback creates or drops the five tables, and createInvalidationTracker, which names the tables
 * to watch. clearAllTables wipes every row in one transaction. getAppDao builds a single
 * RoomRuleFileDao on first use and shares it with every later caller.
 */
package com.b01t.textreader.roomdatabase;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.db.dao.AppDao;
import app.db.dao.RoomRuleFileDao;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Written by hand in the form Room generates; Room.databaseBuilder finds it by this name. The
 * schema follows the SQL of RoomRuleFileDao, with each id the first column.
 */
public final class AppDatabase_Impl extends AppDatabase {
    /**
     * volatile so the unlocked first check in getAppDao sees a DAO fully built by another thread.
     */
    private volatile AppDao _appDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Delegate(1) is schema version 1; RoomOpenHelper runs createAllTables when the file is
        // first created and keeps the identity string passed below, so a schema change needs a new
        // version and identity together.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // IF NOT EXISTS keeps a repeated create from failing on tables already there; the
                // Boolean isSelected fields go into INTEGER columns as 0 or 1.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `TblRules` (`ruleId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `originalWord` TEXT, `replacementWord` TEXT, `modifyDate` INTEGER, `isSelected` INTEGER)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `TblResentFile` (`fileId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `fileName` TEXT, `fileData` TEXT, `modifyDate` INTEGER, `isSelected` INTEGER)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `TblSavedTextFile` (`fileId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `fileName` TEXT, `fileContent` TEXT, `date` TEXT, `filePath` TEXT, `isSelected` INTEGER)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `TblAudioFile` (`fileId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `fileName` TEXT, `date` INTEGER, `filePath` TEXT, `isSelected` INTEGER)");
                // TblSpokenText has no entity class here; insertSpokenText is the only DAO call
                // that writes it.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `TblSpokenText` (`textId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `spokenText` TEXT)");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Must name the same five tables as createAllTables.
                _db.execSQL("DROP TABLE IF EXISTS `TblRules`");
                _db.execSQL("DROP TABLE IF EXISTS `TblResentFile`");
                _db.execSQL("DROP TABLE IF EXISTS `TblSavedTextFile`");
                _db.execSQL("DROP TABLE IF EXISTS `TblAudioFile`");
                _db.execSQL("DROP TABLE IF EXISTS `TblSpokenText`");
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // Keeps the open database for Room's own queries and starts the invalidation
                // tracker, which needs the table names from createInvalidationTracker.
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
            }

            // There is only version 1, so no migration is ever checked.
            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "b01t-textreader-schema-1");
        // The file name comes from the builder configuration, "text_reader_db" as set in
        // AppDatabase.getInstance.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // These names must match the created tables, so observers of a table are told when it
        // changes.
        return new InvalidationTracker(this, "TblRules", "TblResentFile", "TblSavedTextFile", "TblAudioFile", "TblSpokenText");
    }

    @Override
    public void clearAllTables() {
        // AppDatabase's builder allows main-thread queries, so this check lets the call through on
        // the main thread too, as TestSupport uses it.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // All five deletes share one transaction: if any throws, endTransaction runs without
            // the success mark and nothing is cleared. SQLite AUTOINCREMENT keeps its counters
            // after DELETE, so new ids continue after the old ones.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `TblRules`");
            _db.execSQL("DELETE FROM `TblResentFile`");
            _db.execSQL("DELETE FROM `TblSavedTextFile`");
            _db.execSQL("DELETE FROM `TblAudioFile`");
            _db.execSQL("DELETE FROM `TblSpokenText`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
        }
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        // Room checks at build time that every converter class listed for the DAO was supplied to
        // the builder.
        return Collections.singletonMap(AppDao.class, RoomRuleFileDao.noClasses());
    }

    @Override
    public AppDao getAppDao() {
        // The fast path takes no lock once the DAO exists; the locked second check stops two
        // threads from each building one.
        if (_appDao != null) {
            return _appDao;
        }
        synchronized (this) {
            if (_appDao == null) {
                _appDao = new RoomRuleFileDao(this);
            }
            return _appDao;
        }
    }
}
