/*
 * Stores tracking events as rows and keeps their upload bookkeeping: events are inserted, rows
 * still stamped with an old token get a new one, the distinct tokens of pending rows are listed,
 * the pending rows of one token before a cutoff are read back, and single rows are marked
 * uploaded. Every write runs inside a transaction on the shared RoomDatabase. The two UPDATE
 * statements are pooled, so each call acquires, binds, executes and then releases its statement,
 * and each read releases its query together with its cursor.
 */
package actionlog;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import tracking.TrackEvent;

/**
 * ActionLogDao over the ActionLogItem table, written in the form Room's compiler gives a DAO.
 */
public final class ActionLogDaoImpl implements ActionLogDao {
    private final RoomDatabase __db;
    private final EntityInsertionAdapter<TrackEvent> __insertionAdapter;
    private final SharedSQLiteStatement __updateToken;
    private final SharedSQLiteStatement __markUploaded;

    public ActionLogDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapter = new EntityInsertionAdapter<TrackEvent>(__db) {
            @Override
            public String createQuery() {
                // nullif(?, 0) writes an event id of 0 as NULL instead of storing the literal 0.
                return "INSERT INTO `ActionLogItem` (`id`,`event`,`pageName`,`tagName`,`value`,`isUpload`,`timeStamp`,`updateTime`,`token`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, TrackEvent value) {
                // Bind indexes follow the column order of the INSERT above; isUpload is stored as
                // 1 or 0.
                stmt.bindLong(1, value.id);
                bindString(stmt, 2, value.event);
                bindString(stmt, 3, value.pageName);
                bindString(stmt, 4, value.tagName);
                bindString(stmt, 5, value.value);
                stmt.bindLong(6, value.isUpload ? 1 : 0);
                stmt.bindLong(7, value.timeStamp);
                stmt.bindLong(8, value.updateTime);
                bindString(stmt, 9, value.token);
            }
        };
        this.__updateToken = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "UPDATE ActionLogItem SET token = ? WHERE token = ?";
            }
        };
        this.__markUploaded = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "UPDATE ActionLogItem SET isUpload = 1, updateTime = ? WHERE id = ?";
            }
        };
    }

    /**
     * Any string field may be null, and a null has to go through bindNull.
     */
    private static void bindString(SupportSQLiteStatement stmt, int index, String value) {
        if (value == null) {
            stmt.bindNull(index);
        } else {
            stmt.bindString(index, value);
        }
    }

    @Override
    public void insert(TrackEvent... events) {
        __db.assertNotSuspendingTransaction();
        // All events of one call share this transaction: if any insert throws,
        // setTransactionSuccessful is skipped and endTransaction rolls back the whole batch.
        __db.beginTransaction();
        try {
            __insertionAdapter.insert(events);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void updateToken(String newToken, String oldToken) {
        __db.assertNotSuspendingTransaction();
        // The statement is acquired before the transaction and released in the finally block, so
        // it returns to the pool even when the update fails.
        final SupportSQLiteStatement stmt = __updateToken.acquire();
        // Example: updateToken("abc", "N/A") moves every row stamped "N/A" to "abc"; a null old
        // token binds NULL, and token = NULL matches no row.
        bindString(stmt, 1, newToken);
        bindString(stmt, 2, oldToken);
        __db.beginTransaction();
        try {
            stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __updateToken.release(stmt);
        }
    }

    @Override
    public void markUploaded(TrackEvent event) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement stmt = __markUploaded.acquire();
        // updateTime becomes the moment of marking, not the event's own timestamp; only event.id
        // selects the row.
        stmt.bindLong(1, System.currentTimeMillis());
        stmt.bindLong(2, event.id);
        __db.beginTransaction();
        try {
            stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __markUploaded.release(stmt);
        }
    }

    @Override
    public List<String> getTokens() {
        // DISTINCT lists each pending token once; a row with a null token adds a null entry.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT DISTINCT token FROM ActionLogItem WHERE isUpload = 0", 0);
        __db.assertNotSuspendingTransaction();
        final Cursor cursor = DBUtil.query(__db, query, false, null);
        try {
            final List<String> result = new ArrayList<String>(cursor.getCount());
            while (cursor.moveToNext()) {
                result.add(cursor.isNull(0) ? null : cursor.getString(0));
            }
            return result;
        } finally {
            cursor.close();
            query.release();
        }
    }

    @Override
    public List<TrackEvent> getLogs(long day, String token) {
        // Example: getLogs(t, "abc") returns rows with isUpload 0, token "abc" and timeStamp
        // strictly below t; a null token binds NULL, so rows without a token are never returned
        // here.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM ActionLogItem WHERE isUpload = 0 AND token = ? AND timeStamp < ?", 2);
        if (token == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, token);
        }
        query.bindLong(2, day);
        __db.assertNotSuspendingTransaction();
        final Cursor cursor = DBUtil.query(__db, query, false, null);
        try {
            final List<TrackEvent> result = new ArrayList<TrackEvent>(cursor.getCount());
            while (cursor.moveToNext()) {
                // The constructor takes five columns; id, upload flag, update time and token are
                // set on the item afterwards.
                final TrackEvent item = new TrackEvent(
                        cursor.getString(cursor.getColumnIndexOrThrow("event")),
                        cursor.getString(cursor.getColumnIndexOrThrow("pageName")),
                        cursor.getString(cursor.getColumnIndexOrThrow("tagName")),
                        cursor.getString(cursor.getColumnIndexOrThrow("value")),
                        cursor.getLong(cursor.getColumnIndexOrThrow("timeStamp")));
                item.id = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
                // isUpload is read back as an int, and any nonzero value counts as uploaded.
                item.isUpload = cursor.getInt(cursor.getColumnIndexOrThrow("isUpload")) != 0;
                item.updateTime = cursor.getLong(cursor.getColumnIndexOrThrow("updateTime"));
                item.token = cursor.getString(cursor.getColumnIndexOrThrow("token"));
                result.add(item);
            }
            return result;
        } finally {
            cursor.close();
            query.release();
        }
    }

    /**
     * The DAO uses no type converters, so the list is empty.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
