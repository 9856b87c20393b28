/*
 * Maps four entity types to and from rows of their SQLite tables through Room, and runs
 * single-column updates and lookups on those tables. The constructor builds one adapter or shared
 * statement per write operation. Each one holds its SQL and the order in which entity fields are
 * bound to its placeholders. The public methods pick one of these, wrap the write in a transaction
 * on the shared database, and drop any row count the statement reports. Reads bind their arguments
 * to a pooled query, walk the cursor and rebuild entities column by column, turning stored
 * integers back into nullable Booleans. Each overridden method blocks its calling thread.
 */
package app.db.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.db.entity.AudioFile;
import app.db.entity.CustomRule;
import app.db.entity.RecentFile;
import app.db.entity.SavedFileEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements AppDao on one RoomDatabase for the tables TblRules, TblResentFile, TblSavedTextFile,
 * TblAudioFile and TblSpokenText. Every write opens its own transaction and commits only if the
 * statement returns without throwing. Reads open none. Cursors, queries and shared statements are
 * released in finally blocks, also when a call throws.
 */
public final class RoomRuleFileDao implements AppDao {
    /**
     * The one database that every adapter and shared statement below is bound to; its
     * beginTransaction and endTransaction calls frame each write.
     */
    private final RoomDatabase __db;

    /**
     * Insertion adapters, one per entity type. Each holds an INSERT and binds the entity's fields
     * in the column order of that INSERT.
     */
    private final EntityInsertionAdapter<app.db.entity.RecentFile> __insertionAdapterOfRecentFile;

    private final EntityInsertionAdapter<app.db.entity.CustomRule> __insertionAdapterOfCustomRule;

    private final EntityInsertionAdapter<app.db.entity.AudioFile> __insertionAdapterOfAudioFile;

    private final EntityInsertionAdapter<app.db.entity.SavedFileEntity> __insertionAdapterOfSavedFileEntity;

    /**
     * Deletion adapters match on the entity's id alone, so only the id field of a passed entity
     * matters; its other fields are never read.
     */
    private final EntityDeletionOrUpdateAdapter<app.db.entity.RecentFile> __deletionAdapterOfRecentFile;

    private final EntityDeletionOrUpdateAdapter<app.db.entity.AudioFile> __deletionAdapterOfAudioFile;

    private final EntityDeletionOrUpdateAdapter<app.db.entity.CustomRule> __deletionAdapterOfCustomRule;

    private final EntityDeletionOrUpdateAdapter<app.db.entity.SavedFileEntity> __deletionAdapterOfSavedFileEntity;

    /**
     * Update adapters rewrite every listed column of the row whose id matches the entity, so a
     * field left null on the entity writes NULL to that column.
     */
    private final EntityDeletionOrUpdateAdapter<app.db.entity.CustomRule> __updateAdapterOfCustomRule;

    private final EntityDeletionOrUpdateAdapter<app.db.entity.RecentFile> __updateAdapterOfRecentFile;

    private final EntityDeletionOrUpdateAdapter<app.db.entity.SavedFileEntity> __updateAdapterOfSavedFileEntity;

    /**
     * Shared statements for the single-column updates and the spoken-text insert. Each acquire
     * hands out the cached compiled statement when it is free, and must be paired with a release.
     */
    private final SharedSQLiteStatement __preparedStmtOfUpdateResentFileName;

    private final SharedSQLiteStatement __preparedStmtOfUpdateSavedTextFileName;

    private final SharedSQLiteStatement __preparedStmtOfUpdateSavedTextFileContent;

    private final SharedSQLiteStatement __preparedStmtOfUpdateAudioFileName;

    /**
     * Backs insertSpokenText, the only write here that takes a plain string rather than an entity
     * or an id.
     */
    private final SharedSQLiteStatement __preparedStmtOfInsertSpokenText;

    /**
     * Only builds the adapters and statements; each createQuery is asked for its SQL when its
     * statement is first acquired, not here.
     */
    public RoomRuleFileDao(final RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfCustomRule = new EntityInsertionAdapter<app.db.entity.CustomRule>(__db) {
            @Override
            public String createQuery() {
                // nullif(?, 0) turns an id of 0 into NULL, so a rule whose ruleId is still 0
                // leaves the key to SQLite when ruleId is an integer primary key; an id of 7 is
                // inserted as 7. OR ABORT makes a constraint clash throw, and insertRule then
                // rolls back.
                return "INSERT OR ABORT INTO `TblRules` (`ruleId`,`originalWord`,`replacementWord`,`modifyDate`,`isSelected`) VALUES (nullif(?, 0),?,?,?,?)";
            }

            @Override
            public void bind(final SupportSQLiteStatement stmt, final CustomRule value) {
                // Placeholder 1 is the id fed to nullif. Placeholders 2 to 5 follow the column
                // list, with null fields bound as SQL NULL rather than as a string or number.
                stmt.bindLong(1, value.ruleId);
                if (value.originalWord == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.originalWord);
                }
                if (value.replacementWord == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.replacementWord);
                }
                if (value.modifyDate == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindLong(4, value.modifyDate);
                }
                // The Boolean is stored as an integer: true binds 1, false binds 0 and null stays
                // NULL, so the column keeps all three states that the readers below decode again.
                final Integer _tmp;
                if (value.isSelected == null) {
                    _tmp = null;
                } else {
                    _tmp = value.isSelected ? 1 : 0;
                }
                if (_tmp == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindLong(5, _tmp);
                }
            }
        };
        // Same scheme for recent files. A fileId of 0 becomes NULL through nullif, and fileData is
        // bound as text.
        this.__insertionAdapterOfRecentFile = new EntityInsertionAdapter<app.db.entity.RecentFile>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR ABORT INTO `TblResentFile` (`fileId`,`fileName`,`fileData`,`modifyDate`,`isSelected`) VALUES (nullif(?, 0),?,?,?,?)";
            }

            @Override
            public void bind(final SupportSQLiteStatement stmt, final RecentFile value) {
                stmt.bindLong(1, value.fileId);
                if (value.fileName == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.fileName);
                }
                if (value.fileData == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.fileData);
                }
                if (value.modifyDate == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindLong(4, value.modifyDate);
                }
                final Integer _tmp;
                if (value.isSelected == null) {
                    _tmp = null;
                } else {
                    _tmp = value.isSelected ? 1 : 0;
                }
                if (_tmp == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindLong(5, _tmp);
                }
            }
        };
        // Six placeholders for saved text files. The null checks keep each absent field as SQL
        // NULL.
        this.__insertionAdapterOfSavedFileEntity = new EntityInsertionAdapter<app.db.entity.SavedFileEntity>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR ABORT INTO `TblSavedTextFile` (`fileId`,`fileName`,`fileContent`,`date`,`filePath`,`isSelected`) VALUES (nullif(?, 0),?,?,?,?,?)";
            }

            @Override
            public void bind(final SupportSQLiteStatement stmt, final SavedFileEntity value) {
                stmt.bindLong(1, value.fileId);
                if (value.fileName == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.fileName);
                }
                if (value.fileContent == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.fileContent);
                }
                // The date of a saved text file is a String and is bound with bindString, unlike
                // the numeric dates of the other three tables.
                if (value.date == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.date);
                }
                if (value.filePath == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.filePath);
                }
                final Integer _tmp;
                if (value.isSelected == null) {
                    _tmp = null;
                } else {
                    _tmp = value.isSelected ? 1 : 0;
                }
                if (_tmp == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindLong(6, _tmp);
                }
            }
        };
        // Audio files have no content column. Their date is a Long bound as an integer, which
        // getAllAudioFiles later sorts on numerically.
        this.__insertionAdapterOfAudioFile = new EntityInsertionAdapter<app.db.entity.AudioFile>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR ABORT INTO `TblAudioFile` (`fileId`,`fileName`,`date`,`filePath`,`isSelected`) VALUES (nullif(?, 0),?,?,?,?)";
            }

            @Override
            public void bind(final SupportSQLiteStatement stmt, final AudioFile value) {
                stmt.bindLong(1, value.fileId);
                if (value.fileName == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.fileName);
                }
                if (value.date == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindLong(3, value.date);
                }
                if (value.filePath == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.filePath);
                }
                final Integer _tmp;
                if (value.isSelected == null) {
                    _tmp = null;
                } else {
                    _tmp = value.isSelected ? 1 : 0;
                }
                if (_tmp == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindLong(5, _tmp);
                }
            }
        };
        // Deletes bind only fileId. An id that matches no row deletes nothing and raises no error.
        this.__deletionAdapterOfRecentFile = new EntityDeletionOrUpdateAdapter<app.db.entity.RecentFile>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `TblResentFile` WHERE `fileId` = ?";
            }

            @Override
            public void bind(final SupportSQLiteStatement stmt, final RecentFile value) {
                stmt.bindLong(1, value.fileId);
            }
        };
        this.__deletionAdapterOfAudioFile = new EntityDeletionOrUpdateAdapter<app.db.entity.AudioFile>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `TblAudioFile` WHERE `fileId` = ?";
            }

            @Override
            public void bind(final SupportSQLiteStatement stmt, final AudioFile value) {
                stmt.bindLong(1, value.fileId);
            }
        };
        // Rules are deleted by ruleId, which is the same key the rule insert and update use.
        this.__deletionAdapterOfCustomRule = new EntityDeletionOrUpdateAdapter<app.db.entity.CustomRule>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `TblRules` WHERE `ruleId` = ?";
            }

            @Override
            public void bind(final SupportSQLiteStatement stmt, final CustomRule value) {
                stmt.bindLong(1, value.ruleId);
            }
        };
        this.__deletionAdapterOfSavedFileEntity = new EntityDeletionOrUpdateAdapter<app.db.entity.SavedFileEntity>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `TblSavedTextFile` WHERE `fileId` = ?";
            }

            @Override
            public void bind(final SupportSQLiteStatement stmt, final SavedFileEntity value) {
                stmt.bindLong(1, value.fileId);
            }
        };
        // Placeholder 1 rewrites ruleId with the same value that placeholder 6 uses in the WHERE,
        // so the key is left as it was. For example, ruleId 3 binds 3 at both ends. OR ABORT
        // throws on any constraint clash, and updateRule then rolls back.
        this.__updateAdapterOfCustomRule = new EntityDeletionOrUpdateAdapter<app.db.entity.CustomRule>(__db) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `TblRules` SET `ruleId` = ?,`originalWord` = ?,`replacementWord` = ?,`modifyDate` = ?,`isSelected` = ? WHERE `ruleId` = ?";
            }

            @Override
            public void bind(final SupportSQLiteStatement stmt, final CustomRule value) {
                stmt.bindLong(1, value.ruleId);
                if (value.originalWord == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.originalWord);
                }
                if (value.replacementWord == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.replacementWord);
                }
                if (value.modifyDate == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindLong(4, value.modifyDate);
                }
                final Integer _tmp;
                if (value.isSelected == null) {
                    _tmp = null;
                } else {
                    _tmp = value.isSelected ? 1 : 0;
                }
                if (_tmp == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindLong(5, _tmp);
                }
                // The id bound last fills the WHERE placeholder. It must equal the stored key, or
                // no row is updated.
                stmt.bindLong(6, value.ruleId);
            }
        };
        // Same pattern for recent files: five columns, then fileId again as placeholder 6 to pick
        // the row.
        this.__updateAdapterOfRecentFile = new EntityDeletionOrUpdateAdapter<app.db.entity.RecentFile>(__db) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `TblResentFile` SET `fileId` = ?,`fileName` = ?,`fileData` = ?,`modifyDate` = ?,`isSelected` = ? WHERE `fileId` = ?";
            }

            @Override
            public void bind(final SupportSQLiteStatement stmt, final RecentFile value) {
                stmt.bindLong(1, value.fileId);
                if (value.fileName == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.fileName);
                }
                if (value.fileData == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.fileData);
                }
                if (value.modifyDate == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindLong(4, value.modifyDate);
                }
                final Integer _tmp;
                if (value.isSelected == null) {
                    _tmp = null;
                } else {
                    _tmp = value.isSelected ? 1 : 0;
                }
                if (_tmp == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindLong(5, _tmp);
                }
                stmt.bindLong(6, value.fileId);
            }
        };
        // Seven placeholders: the six columns, then fileId again for the WHERE. An AudioFile has
        // no full-row update adapter here, only a rename.
        this.__updateAdapterOfSavedFileEntity = new EntityDeletionOrUpdateAdapter<app.db.entity.SavedFileEntity>(__db) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `TblSavedTextFile` SET `fileId` = ?,`fileName` = ?,`fileContent` = ?,`date` = ?,`filePath` = ?,`isSelected` = ? WHERE `fileId` = ?";
            }

            @Override
            public void bind(final SupportSQLiteStatement stmt, final SavedFileEntity value) {
                stmt.bindLong(1, value.fileId);
                if (value.fileName == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.fileName);
                }
                if (value.fileContent == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.fileContent);
                }
                if (value.date == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.date);
                }
                if (value.filePath == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.filePath);
                }
                final Integer _tmp;
                if (value.isSelected == null) {
                    _tmp = null;
                } else {
                    _tmp = value.isSelected ? 1 : 0;
                }
                if (_tmp == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindLong(6, _tmp);
                }
                // Repeats the id for the WHERE clause. A SavedFileEntity whose fileId is still 0
                // matches no row here, because the insert turned 0 into a new key.
                stmt.bindLong(7, value.fileId);
            }
        };
        // Renames a recent file by id alone and touches no other column. Placeholder 1 is the name
        // and placeholder 2 the id.
        this.__preparedStmtOfUpdateResentFileName = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "UPDATE TblResentFile SET fileName =? WHERE fileId =?";
                return _query;
            }
        };
        this.__preparedStmtOfUpdateSavedTextFileName = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "UPDATE TblSavedTextFile SET fileName =? WHERE fileId =?";
                return _query;
            }
        };
        // Replaces the stored text of a saved file. Its name, date and path columns stay as they
        // were.
        this.__preparedStmtOfUpdateSavedTextFileContent = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "UPDATE TblSavedTextFile SET fileContent =? WHERE fileId =?";
                return _query;
            }
        };
        this.__preparedStmtOfUpdateAudioFileName = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "UPDATE TblAudioFile SET fileName =? WHERE fileId =?";
                return _query;
            }
        };
        // Plain INSERT of one column. Other columns of TblSpokenText get their defaults, and a
        // conflict aborts, since that is SQLite's default.
        this.__preparedStmtOfInsertSpokenText = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "INSERT INTO TblSpokenText (spokenText) VALUES (?)";
                return _query;
            }
        };
    }

    /**
     * Inserts one rule in its own transaction. setTransactionSuccessful runs only when insert
     * returns, so a thrown constraint error skips it and endTransaction rolls the insert back. The
     * new key is not passed back to the caller.
     */
    @Override
    public void insertRule(final CustomRule rules) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfCustomRule.insert(rules);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Same transaction pattern for a recent file. A nonzero fileId that clashes with a stored key
     * throws, and nothing is kept.
     */
    @Override
    public void insertResentFile(final RecentFile resentFile) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfRecentFile.insert(resentFile);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Inserts a saved text file. A fileId of 0 lets the database assign the key, so the entity
     * object itself still holds 0 after this returns.
     */
    @Override
    public void insertSavedTextFile(final SavedFileEntity fileEntity) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfSavedFileEntity.insert(fileEntity);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Inserts one audio file in its own transaction. The transaction commits only if the insert
     * returns without throwing.
     */
    @Override
    public void insertAudioFile(final AudioFile audioFile) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfAudioFile.insert(audioFile);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Deletes the row whose fileId equals the entity's. The count of removed rows that handle
     * reports is dropped.
     */
    @Override
    public void deleteAudioFile(final AudioFile rAudioFile) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __deletionAdapterOfAudioFile.handle(rAudioFile);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * handleMultiple runs the delete once per element inside this single transaction. Either every
     * delete commits or, if one throws, none do. An empty list commits an empty transaction.
     */
    @Override
    public void deleteAudioFiles(final ArrayList<AudioFile> audioFiles) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __deletionAdapterOfAudioFile.handleMultiple(audioFiles);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Deletes the rule with this ruleId. An entity built in memory with only the right ruleId set
     * is enough.
     */
    @Override
    public void deleteRule(final CustomRule rules) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __deletionAdapterOfCustomRule.handle(rules);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Deletes a recent file by fileId. A missing row is not an error.
     */
    @Override
    public void deleteResentFile(final RecentFile resentFile) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __deletionAdapterOfRecentFile.handle(resentFile);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Batch delete of saved text files in one transaction; all rows go or, on a throw, none.
     */
    @Override
    public void deleteSavedTextFiles(final ArrayList<SavedFileEntity> savedTextFiles) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __deletionAdapterOfSavedFileEntity.handleMultiple(savedTextFiles);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Same adapter and transaction as deleteSavedTextFiles, but this one accepts any List
     * implementation.
     */
    @Override
    public void deleteSavedTextFileList(final List<SavedFileEntity> savedTextFileList) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __deletionAdapterOfSavedFileEntity.handleMultiple(savedTextFileList);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Rewrites every column of the rule with the same ruleId. A rule whose id matches no row
     * changes nothing and raises no error.
     */
    @Override
    public void updateRule(final CustomRule rules) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __updateAdapterOfCustomRule.handle(rules);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Full-row update of a recent file, keyed by fileId. Null fields on the entity overwrite
     * stored values with NULL.
     */
    @Override
    public void updateResentFile(final RecentFile resentFile) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __updateAdapterOfRecentFile.handle(resentFile);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Binds the arguments before the transaction opens, then runs the update. The release sits in
     * finally, so the cached statement is freed even when execution throws. If it were left out,
     * every later acquire would have to compile a new statement.
     */
    @Override
    public void updateResentFileName(final String name, final int fileId) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateResentFileName.acquire();
        int _argIndex = 1;
        // A null name is bound as SQL NULL and clears the stored file name.
        if (name == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, name);
        }
        _argIndex = 2;
        // The int id widens to long for bindLong. For example, fileId 42 binds 42 to the WHERE
        // placeholder.
        _stmt.bindLong(_argIndex, fileId);
        __db.beginTransaction();
        try {
            // executeUpdateDelete reports how many rows changed, and that count is dropped here.
            // An id with no row leaves the table as it was.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfUpdateResentFileName.release(_stmt);
        }
    }

    /**
     * Renames a saved text file. It follows the same bind, transaction and release order as
     * updateResentFileName.
     */
    @Override
    public void updateSavedTextFileName(final String name, final int fileId) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateSavedTextFileName.acquire();
        int _argIndex = 1;
        if (name == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, name);
        }
        _argIndex = 2;
        _stmt.bindLong(_argIndex, fileId);
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfUpdateSavedTextFileName.release(_stmt);
        }
    }

    /**
     * Overwrites the content of a saved text file. A null content is stored as NULL, not as an
     * empty string.
     */
    @Override
    public void updateSavedTextFileContent(final String content, final int fileId) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateSavedTextFileContent.acquire();
        int _argIndex = 1;
        if (content == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, content);
        }
        _argIndex = 2;
        _stmt.bindLong(_argIndex, fileId);
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfUpdateSavedTextFileContent.release(_stmt);
        }
    }

    /**
     * Renames an audio file by id. Its path column is left alone, so the name and path can
     * diverge.
     */
    @Override
    public void updateAudioFileName(final String name, final int fileId) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateAudioFileName.acquire();
        int _argIndex = 1;
        if (name == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, name);
        }
        _argIndex = 2;
        _stmt.bindLong(_argIndex, fileId);
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfUpdateAudioFileName.release(_stmt);
        }
    }

    /**
     * Adds one spoken-text row. executeInsert returns the new row id, which is not passed on. A
     * null text is bound as SQL NULL.
     */
    @Override
    public void insertSpokenText(final String text) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfInsertSpokenText.acquire();
        int _argIndex = 1;
        if (text == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, text);
        }
        __db.beginTransaction();
        try {
            _stmt.executeInsert();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfInsertSpokenText.release(_stmt);
        }
    }

    /**
     * Looks up a rule's original word by its replacement. A null argument binds NULL, and
     * replacementWord = NULL is never true in SQL, so it finds no row and returns null. When
     * several rules share a replacement, the first row SQLite yields is used, in no set order.
     */
    @Override
    public String getOriginalWordByReplacement(final String replacementWord) {
        final String _sql = "SELECT originalWord FROM TblRules WHERE replacementWord=?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (replacementWord == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, replacementWord);
        }
        __db.assertNotSuspendingTransaction();
        // The query runs without a cancellation signal, and the cursor is read directly rather
        // than copied into memory first.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final String _result;
            if (_cursor.moveToFirst()) {
                // Both a missing row and a row whose originalWord is NULL come back as null, so
                // callers cannot tell the two apart.
                if (_cursor.isNull(0)) {
                    _result = null;
                } else {
                    _result = _cursor.getString(0);
                }
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Reads column 0 of the first matching row as an int, using SELECT * column order. It returns
     * 0 when nothing matches, including for a null argument, since originalWord = NULL never
     * matches.
     */
    @Override
    public int getRuleIdByOriginalWord(final String originalWord) {
        final String _sql = "SELECT * FROM TblRules WHERE originalWord=?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (originalWord == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, originalWord);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _result;
            if (_cursor.moveToFirst()) {
                // getInt on a NULL column yields 0, the same value that the no-match branch
                // returns.
                _result = _cursor.getInt(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Same lookup on recent files by exact file name. It returns the first column of the first
     * matching row, or 0 when none match.
     */
    @Override
    public int getResentFileIdByName(final String fileName) {
        final String _sql = "SELECT * FROM TblResentFile WHERE fileName =?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (fileName == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, fileName);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _result;
            if (_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Takes the single row with the largest modifyDate. SQLite sorts NULL below every number, so
     * for stored dates 100, 250 and NULL it picks 250. A row with a NULL date is chosen only if
     * all rows have one.
     */
    @Override
    public String getLatestResentFileData() {
        final String _sql = "SELECT fileData FROM TblResentFile ORDER BY modifyDate DESC LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final String _result;
            if (_cursor.moveToFirst()) {
                // Returns null both for an empty table and for a newest row whose fileData is
                // NULL.
                if (_cursor.isNull(0)) {
                    _result = null;
                } else {
                    _result = _cursor.getString(0);
                }
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns every rule, oldest modifyDate first. Rules with a NULL date sort before all dated
     * ones, because SQLite treats NULL as the lowest value.
     */
    @Override
    public List<CustomRule> getAllRules() {
        final String _sql = "SELECT * FROM TblRules ORDER BY modifyDate ASC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column indexes are looked up by name once, before the loop. A missing column throws
            // IllegalArgumentException, and the finally block still closes the cursor.
            final int _cursorIndexOfRuleId = CursorUtil.getColumnIndexOrThrow(_cursor, "ruleId");
            final int _cursorIndexOfOriginalWord = CursorUtil.getColumnIndexOrThrow(_cursor, "originalWord");
            final int _cursorIndexOfReplacementWord = CursorUtil.getColumnIndexOrThrow(_cursor, "replacementWord");
            final int _cursorIndexOfModifyDate = CursorUtil.getColumnIndexOrThrow(_cursor, "modifyDate");
            final int _cursorIndexOfIsSelected = CursorUtil.getColumnIndexOrThrow(_cursor, "isSelected");
            // getCount sizes the list up front. An empty table gives an empty list, never null.
            final List<CustomRule> _result = new ArrayList<CustomRule>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final CustomRule _item;
                final String _tmpOriginalWord;
                if (_cursor.isNull(_cursorIndexOfOriginalWord)) {
                    _tmpOriginalWord = null;
                } else {
                    _tmpOriginalWord = _cursor.getString(_cursorIndexOfOriginalWord);
                }
                final String _tmpReplacementWord;
                if (_cursor.isNull(_cursorIndexOfReplacementWord)) {
                    _tmpReplacementWord = null;
                } else {
                    _tmpReplacementWord = _cursor.getString(_cursorIndexOfReplacementWord);
                }
                final Long _tmpModifyDate;
                if (_cursor.isNull(_cursorIndexOfModifyDate)) {
                    _tmpModifyDate = null;
                } else {
                    _tmpModifyDate = _cursor.getLong(_cursorIndexOfModifyDate);
                }
                // The constructor takes only the three text and date values. ruleId and isSelected
                // are assigned on the new object afterwards.
                _item = new CustomRule(_tmpOriginalWord,_tmpReplacementWord,_tmpModifyDate);
                // getInt turns a NULL key into 0, the same value the inserts map to NULL through
                // nullif.
                _item.ruleId = _cursor.getInt(_cursorIndexOfRuleId);
                // Decodes isSelected: NULL gives null, 0 gives false, and any other stored
                // integer, such as 1 or 2, gives true.
                final Integer _tmp;
                if (_cursor.isNull(_cursorIndexOfIsSelected)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getInt(_cursorIndexOfIsSelected);
                }
                final Boolean _tmpIsSelected;
                if (_tmp == null) {
                    _tmpIsSelected = null;
                } else {
                    _tmpIsSelected = _tmp != 0;
                }
                _item.isSelected = _tmpIsSelected;
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns every recent file in ascending modifyDate order, with NULL dates first. Rows are
     * rebuilt the same way as in getAllRules.
     */
    @Override
    public List<RecentFile> getAllResentFiles() {
        final String _sql = "SELECT * FROM TblResentFile ORDER BY modifyDate ASC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId");
            final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
            final int _cursorIndexOfFileData = CursorUtil.getColumnIndexOrThrow(_cursor, "fileData");
            final int _cursorIndexOfModifyDate = CursorUtil.getColumnIndexOrThrow(_cursor, "modifyDate");
            final int _cursorIndexOfIsSelected = CursorUtil.getColumnIndexOrThrow(_cursor, "isSelected");
            final List<RecentFile> _result = new ArrayList<RecentFile>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final RecentFile _item;
                final String _tmpFileName;
                if (_cursor.isNull(_cursorIndexOfFileName)) {
                    _tmpFileName = null;
                } else {
                    _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
                }
                final String _tmpFileData;
                if (_cursor.isNull(_cursorIndexOfFileData)) {
                    _tmpFileData = null;
                } else {
                    _tmpFileData = _cursor.getString(_cursorIndexOfFileData);
                }
                final Long _tmpModifyDate;
                if (_cursor.isNull(_cursorIndexOfModifyDate)) {
                    _tmpModifyDate = null;
                } else {
                    _tmpModifyDate = _cursor.getLong(_cursorIndexOfModifyDate);
                }
                // The constructor takes name, data and date. fileId and isSelected are set on the
                // object once it exists.
                _item = new RecentFile(_tmpFileName,_tmpFileData,_tmpModifyDate);
                _item.fileId = _cursor.getInt(_cursorIndexOfFileId);
                final Integer _tmp;
                if (_cursor.isNull(_cursorIndexOfIsSelected)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getInt(_cursorIndexOfIsSelected);
                }
                final Boolean _tmpIsSelected;
                if (_tmp == null) {
                    _tmpIsSelected = null;
                } else {
                    _tmpIsSelected = _tmp != 0;
                }
                _item.isSelected = _tmpIsSelected;
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * There is no ORDER BY, so the list follows whatever order SQLite returns the rows in.
     */
    @Override
    public List<SavedFileEntity> getAllSavedTextFiles() {
        final String _sql = "SELECT * FROM TblSavedTextFile";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId");
            final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
            final int _cursorIndexOfFileContent = CursorUtil.getColumnIndexOrThrow(_cursor, "fileContent");
            final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
            final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
            final int _cursorIndexOfIsSelected = CursorUtil.getColumnIndexOrThrow(_cursor, "isSelected");
            final List<SavedFileEntity> _result = new ArrayList<SavedFileEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final SavedFileEntity _item;
                final String _tmpFileName;
                if (_cursor.isNull(_cursorIndexOfFileName)) {
                    _tmpFileName = null;
                } else {
                    _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
                }
                final String _tmpFileContent;
                if (_cursor.isNull(_cursorIndexOfFileContent)) {
                    _tmpFileContent = null;
                } else {
                    _tmpFileContent = _cursor.getString(_cursorIndexOfFileContent);
                }
                final String _tmpDate;
                if (_cursor.isNull(_cursorIndexOfDate)) {
                    _tmpDate = null;
                } else {
                    _tmpDate = _cursor.getString(_cursorIndexOfDate);
                }
                final String _tmpFilePath;
                if (_cursor.isNull(_cursorIndexOfFilePath)) {
                    _tmpFilePath = null;
                } else {
                    _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
                }
                // The date is read back as a String, matching how the insert and update bind it.
                _item = new SavedFileEntity(_tmpFileName,_tmpFileContent,_tmpDate,_tmpFilePath);
                _item.fileId = _cursor.getInt(_cursorIndexOfFileId);
                final Integer _tmp;
                if (_cursor.isNull(_cursorIndexOfIsSelected)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getInt(_cursorIndexOfIsSelected);
                }
                final Boolean _tmpIsSelected;
                if (_tmp == null) {
                    _tmpIsSelected = null;
                } else {
                    _tmpIsSelected = _tmp != 0;
                }
                _item.isSelected = _tmpIsSelected;
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Fetches one saved text file by exact fileId. It returns null when no row has that id, and
     * reads only the first row.
     */
    @Override
    public SavedFileEntity getSavedTextFileById(final int fileId) {
        final String _sql = "SELECT * FROM TblSavedTextFile WHERE fileId =?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, fileId);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId");
            final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
            final int _cursorIndexOfFileContent = CursorUtil.getColumnIndexOrThrow(_cursor, "fileContent");
            final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
            final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
            final int _cursorIndexOfIsSelected = CursorUtil.getColumnIndexOrThrow(_cursor, "isSelected");
            final SavedFileEntity _result;
            if (_cursor.moveToFirst()) {
                final String _tmpFileName;
                if (_cursor.isNull(_cursorIndexOfFileName)) {
                    _tmpFileName = null;
                } else {
                    _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
                }
                final String _tmpFileContent;
                if (_cursor.isNull(_cursorIndexOfFileContent)) {
                    _tmpFileContent = null;
                } else {
                    _tmpFileContent = _cursor.getString(_cursorIndexOfFileContent);
                }
                final String _tmpDate;
                if (_cursor.isNull(_cursorIndexOfDate)) {
                    _tmpDate = null;
                } else {
                    _tmpDate = _cursor.getString(_cursorIndexOfDate);
                }
                final String _tmpFilePath;
                if (_cursor.isNull(_cursorIndexOfFilePath)) {
                    _tmpFilePath = null;
                } else {
                    _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
                }
                // Builds the result from the four constructor values, then sets fileId and
                // isSelected, as the list readers do.
                _result = new SavedFileEntity(_tmpFileName,_tmpFileContent,_tmpDate,_tmpFilePath);
                _result.fileId = _cursor.getInt(_cursorIndexOfFileId);
                final Integer _tmp;
                if (_cursor.isNull(_cursorIndexOfIsSelected)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getInt(_cursorIndexOfIsSelected);
                }
                final Boolean _tmpIsSelected;
                if (_tmp == null) {
                    _tmpIsSelected = null;
                } else {
                    _tmpIsSelected = _tmp != 0;
                }
                _result.isSelected = _tmpIsSelected;
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns audio files newest first, ordered by the numeric date. NULL dates sort last. For
     * example, dates 100, 300 and NULL come back as 300, 100, then the undated one.
     */
    @Override
    public List<AudioFile> getAllAudioFiles() {
        final String _sql = "SELECT * FROM TblAudioFile ORDER BY date DESC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId");
            final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
            final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
            final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
            final int _cursorIndexOfIsSelected = CursorUtil.getColumnIndexOrThrow(_cursor, "isSelected");
            final List<AudioFile> _result = new ArrayList<AudioFile>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final AudioFile _item;
                final String _tmpFileName;
                if (_cursor.isNull(_cursorIndexOfFileName)) {
                    _tmpFileName = null;
                } else {
                    _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
                }
                // The date is read as a nullable Long, the reverse of bindLong in the audio insert
                // adapter.
                final Long _tmpDate;
                if (_cursor.isNull(_cursorIndexOfDate)) {
                    _tmpDate = null;
                } else {
                    _tmpDate = _cursor.getLong(_cursorIndexOfDate);
                }
                final String _tmpFilePath;
                if (_cursor.isNull(_cursorIndexOfFilePath)) {
                    _tmpFilePath = null;
                } else {
                    _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
                }
                _item = new AudioFile(_tmpFileName,_tmpDate,_tmpFilePath);
                // The key is assigned after construction, because the constructor takes only name,
                // date and path.
                _item.fileId = _cursor.getInt(_cursorIndexOfFileId);
                final Integer _tmp;
                if (_cursor.isNull(_cursorIndexOfIsSelected)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getInt(_cursorIndexOfIsSelected);
                }
                final Boolean _tmpIsSelected;
                if (_tmp == null) {
                    _tmpIsSelected = null;
                } else {
                    _tmpIsSelected = _tmp != 0;
                }
                _item.isSelected = _tmpIsSelected;
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns Collections.emptyList(), an immutable shared list; calling add on it throws
     * UnsupportedOperationException. It reads no instance state.
     */
    public static List<Class<?>> noClasses() {
        return Collections.emptyList();
    }
}
