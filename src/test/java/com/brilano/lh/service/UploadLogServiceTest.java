/*
 * Checks the action-log upload from end to end. A user is logged in against the in-process server
 * from StubServerRule, a cycle is stored, and a tap dated yesterday is tracked into the Room
 * action log. HomeActivity must then have queued job 1999, and UploadLogService runs by hand. The
 * test waits until the token has no log before today left, then expects one upload file on the
 * server that names the tapped target.
 */
package com.brilano.lh.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Intent;

import com.brilano.lh.newlh.home.HomeActivity;
import com.brilano.stub.server.StubServerRule;
import com.brilano.testing.LoggedInUser;
import com.brilano.testing.Phone;
import com.brilano.tracker.Tracker;
import com.brilano.tracker.room.ActionLogRepository;
import com.brilano.util.CacheTools;
import com.brilano.util.LHJsonTools;
import com.brilano.util.LHUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

import actionlog.ActionLogDao;
import tracking.TrackEvent;

@RunWith(RobolectricTestRunner.class)
public class UploadLogServiceTest {
    /**
     * One day in milliseconds: 24 * 60 * 60 * 1000 = 86400000.
     */
    private static final long DAY = 86400000L;

    @Rule
    public StubServerRule server = new StubServerRule();

    /**
     * Home queues the upload; a tap tracked before today goes to the server's log endpoint and its
     * row is marked uploaded.
     */
    @Test
    public void trackedTapIsUploadedAndMarked() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Phone.grantPermissions();
        LoggedInUser.logIn(app, LoggedInUser.EMAIL, LoggedInUser.PASSWORD);
        // This is today's day value minus ten days, so the cycle stored next spans day offsets 0,
        // 10, 16 and 28 from this start, reaching 18 days past today.
        long start = LHUtils.sGetDayLongForDayLong(System.currentTimeMillis()) - 10 * DAY;
        LHJsonTools.addDataToPeriodCycleJson(start, start + 10 * DAY, start + 16 * DAY, start + 28 * DAY, 5, 28, app, false);
        ActionLogDao dao = ActionLogRepository.getInstance(app).actionLogDao();
        // The event is dated a day back so that it falls before today's day value, which is the
        // bound later passed to getLogs.
        Tracker.getInstance(app).logEvent(app, new TrackEvent("click", "home", "home_btn_measure", "N/A", System.currentTimeMillis() - DAY));
        // Waits until a token shows up in the action-log table, so the row exists before Home
        // opens.
        Phone.waitFor(() -> !query(dao::getTokens).isEmpty());

        Robolectric.buildActivity(HomeActivity.class).setup();
        // setup() alone must have scheduled job 1999; the test does not wait for the scheduler and
        // runs the service directly next.
        assertNotNull(app.getSystemService(JobScheduler.class).getPendingJob(1999));
        Robolectric.setupService(UploadLogService.class).onHandleWork(new Intent());
        String token = CacheTools.getAccessToken(app, "");
        // Polled until no log before today remains for this token, which the test takes as the row
        // marked uploaded.
        Phone.waitFor(() -> query(() -> dao.getLogs(LHUtils.sGetDayLongForDayLong(System.currentTimeMillis()), token)).isEmpty());

        File[] logs = new File(server.dataDir, "logs").listFiles();
        // Exactly one file: one upload request reached the server.
        assertEquals(1, logs.length);
        String uploaded = new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8);
        // The whole body is the failure message, so a mismatch prints what was sent.
        assertTrue(uploaded, uploaded.contains("\"target\":\"home_btn_measure\""));
    }

    // Room answers no query on the main thread
    private static <T> T query(Supplier<T> call) {
        // supplyAsync runs the call on the common pool; join() blocks until it finishes and
        // rethrows any failure wrapped in CompletionException.
        return CompletableFuture.supplyAsync(call).join();
    }
}
