/*
 * Room database implementation behind ActionLogRepository. createOpenHelper supplies the callbacks
 * that create, drop and validate the single ActionLogItem table at schema version 1, and it
 * forwards open, create and destructive-migration events to registered callbacks. clearAllTables
 * empties that table, and createInvalidationTracker watches it for change notifications.
 * actionLogDao lazily builds one DAO bound to this database object.
 */
package com.brilano.tracker.room;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import actionlog.ActionLogDao;
import actionlog.ActionLogDaoImpl;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ActionLogRepository_Impl extends ActionLogRepository {
    //Lazy Initialize lần sử dụng đầu tiên khi gọi getXXX, truyền vào this như parram cho các DAoImpl
    // set Data base tương ứng cho DAoImpl
    // Biến volatile trong Java được đánh dấu khi đọc thì luôn đọc trên RAM chứ không phải ở caches của thread,
    // khi ghi thì ghi giá trị xuống RAM
    private volatile ActionLogDao _actionLogDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The 1 passed to Delegate is the schema version. A database stored at another version
        // goes through the migration callbacks instead of createAllTables.
        final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // The columns here must match onValidateSchema exactly. id autoincrements, and
                // isUpload, timeStamp and updateTime are NOT NULL integers, while the text columns
                // may be null.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `ActionLogItem` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `event` TEXT, `pageName` TEXT, `tagName` TEXT, `value` TEXT, `isUpload` INTEGER NOT NULL, `timeStamp` INTEGER NOT NULL, `updateTime` INTEGER NOT NULL, `token` TEXT)");
                // room_master_table keeps an identity hash, which is compared on open with the
                // hash passed to RoomOpenHelper to detect a schema change.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '59951597f0e39e0ab4e108f04c83d4b1')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Only the data table is dropped; each registered callback is then told that a
                // destructive migration happened.
                _db.execSQL("DROP TABLE IF EXISTS `ActionLogItem`");
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onDestructiveMigration(_db);
                    }
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase _db) {
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // mDatabase is set first so that the invalidation tracker and the callbacks see
                // the open database.
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // Builds the expected shape of ActionLogItem: 9 columns, no foreign keys and no
                // indices. In each Column, true means NOT NULL and the 1 on id is its primary-key
                // position.
                final HashMap<String, TableInfo.Column> _columnsActionLogItem = new HashMap<String, TableInfo.Column>(9);
                _columnsActionLogItem.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _columnsActionLogItem.put("event", new TableInfo.Column("event", "TEXT", false, 0, null, 1));
                _columnsActionLogItem.put("pageName", new TableInfo.Column("pageName", "TEXT", false, 0, null, 1));
                _columnsActionLogItem.put("tagName", new TableInfo.Column("tagName", "TEXT", false, 0, null, 1));
                _columnsActionLogItem.put("value", new TableInfo.Column("value", "TEXT", false, 0, null, 1));
                _columnsActionLogItem.put("isUpload", new TableInfo.Column("isUpload", "INTEGER", true, 0, null, 1));
                _columnsActionLogItem.put("timeStamp", new TableInfo.Column("timeStamp", "INTEGER", true, 0, null, 1));
                _columnsActionLogItem.put("updateTime", new TableInfo.Column("updateTime", "INTEGER", true, 0, null, 1));
                _columnsActionLogItem.put("token", new TableInfo.Column("token", "TEXT", false, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysActionLogItem = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesActionLogItem = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoActionLogItem = new TableInfo("ActionLogItem", _columnsActionLogItem, _foreignKeysActionLogItem, _indicesActionLogItem);
                // Reads the table's actual shape from the database file so it can be compared with
                // the expected one.
                final TableInfo _existingActionLogItem = TableInfo.read(_db, "ActionLogItem");
                // On a mismatch a failed result is returned with both shapes in the message, which
                // makes opening fail instead of using a table of the wrong shape.
                if (!_infoActionLogItem.equals(_existingActionLogItem)) {
                    return new RoomOpenHelper.ValidationResult(false, "ActionLogItem(com.brilano.tracker.room.ActionLogItem).\n"
                            + " Expected:\n" + _infoActionLogItem + "\n"
                            + " Found:\n" + _existingActionLogItem);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "59951597f0e39e0ab4e108f04c83d4b1", "2e5b558501f1081c7575ebb6249f2b2a");
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    public void clearAllTables() {
        // Throws if called on the main thread, since the delete and VACUUM block.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // The delete runs in a transaction, so the table is either fully emptied or left
            // unchanged.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `ActionLogItem`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // After the transaction ends, a full WAL checkpoint writes the log back into the main
            // file, then VACUUM shrinks it. VACUUM cannot run inside a transaction, hence the
            // check.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        // Only ActionLogItem is observed; there are no shadow tables or views to map onto it.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "ActionLogItem");
    }

    @Override
    public List getAutoMigrations(Map autoMigrationSpecs) {
        // No automatic migrations are declared, so the list is empty.
        return Arrays.asList(new Migration[0]);
    }

    @Override
    public Set getRequiredAutoMigrationSpecs() {
        final HashSet<Class<?>> _autoMigrationSpecsSet = new HashSet<Class<?>>();
        return _autoMigrationSpecsSet;
    }

    @Override
    protected Map getRequiredTypeConverters() {
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        // Reports the type converters the DAO needs, so Room can check that they were supplied to
        // the builder.
        _typeConvertersMap.put(ActionLogDao.class, ActionLogDaoImpl.getRequiredConverters());
        return _typeConvertersMap;
    }

    @Override
    public ActionLogDao actionLogDao() {
        // The fast path skips locking once the DAO exists. Locking on this database means only one
        // DAO is created per database object.
        if (_actionLogDao != null) {
            return _actionLogDao;
        } else {
            synchronized (this) {
                if (_actionLogDao == null) {
                    _actionLogDao = new ActionLogDaoImpl(this);
                }
                return _actionLogDao;
            }
        }
    }
}
