/*
 * Holds the Room database for action logs as one process-wide instance. It is built lazily with
 * double-checked locking on the first getInstance call and gives access to the DAO through
 * actionLogDao.
 */
package com.brilano.tracker.room;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import actionlog.ActionLogDao;

public abstract class ActionLogRepository extends RoomDatabase {
    public abstract ActionLogDao actionLogDao();

    private static volatile ActionLogRepository instance;

    public static ActionLogRepository getInstance(Context context) {
        if (instance == null) {
            synchronized (ActionLogRepository.class) {
                if (instance == null) {
                    // Passing the application context keeps the singleton from holding on to an
                    // Activity or Service.
                    instance = Room.databaseBuilder(context.getApplicationContext(), ActionLogRepository.class, "LHActionLog.db").build();
                }
            }
        }
        return instance;
    }
}
