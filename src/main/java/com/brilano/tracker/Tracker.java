package com.brilano.tracker;

import android.content.Context;

import com.brilano.tracker.room.ActionLogRepository;
import com.brilano.util.CacheTools;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import tracking.TrackEvent;

/**
 * Writes tracked events into the action-log table, from which UploadLogService sends them. One
 * instance per process, so the skip flag holds across Activities.
 */
public class Tracker {
    private static volatile Tracker instance;

    private final Context appContext;
    // Room does not run queries on the main thread; one thread keeps the rows in call order.
    private final Executor executor = Executors.newSingleThreadExecutor();
    private boolean skipLeaveLog = false;

    private Tracker(Context context) {
        appContext = context.getApplicationContext();
    }

    public static Tracker getInstance(Context context) {
        if (instance == null) {
            synchronized (Tracker.class) {
                if (instance == null) {
                    instance = new Tracker(context);
                }
            }
        }
        return instance;
    }

    /**
     * Stores the events, stamped with the access token ("N/A" before login, replaced at upload).
     */
    public void logEvent(Context context, final TrackEvent... events) {
        String token = CacheTools.getAccessToken(context, "");
        long now = System.currentTimeMillis();
        for (TrackEvent event : events) {
            event.token = token.isEmpty() ? "N/A" : token;
            event.isUpload = false;
            event.updateTime = now;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                ActionLogRepository.getInstance(appContext).actionLogDao().insert(events);
            }
        });
    }

    /**
     * Set before an in-app switch to another Activity: the leave log of this one and the enter
     * log of the next one are skipped.
     */
    public void setSkipLeaveLog(boolean skip) {
        skipLeaveLog = skip;
    }

    public boolean isSkipLeaveLog() {
        return skipLeaveLog;
    }
}
