/*
 * Robolectric tests of the app's data sync against a stub server. The first test stores a cycle, a
 * profile change, a day note and a test report locally. It lets HomeActivity upload them, then
 * logs out and back in and checks that the login restores each one. The second test checks that a
 * cycle row the sync cannot send does not block a later sync once the row is mended. Both tests
 * log in first, since the sync reads the stored access token.
 */
package com.brilano.config.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.brilano.lh.R;
import com.brilano.lh.newlh.home.HomeActivity;
import com.brilano.lh.newlh.mvvm.model.Apis;
import com.brilano.lh.newlh.registerOrLogin.login.NewLoginActivity;
import com.brilano.lh.service.LHFirebaseMessagingService;
import com.brilano.stub.server.StubServerRule;
import com.brilano.testing.LoggedInUser;
import com.brilano.testing.Phone;
import com.brilano.util.CacheTools;
import com.brilano.util.LHJsonTools;
import com.brilano.util.LHTools;
import com.brilano.util.LHUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataSyncManagerTest {
    /**
     * One day in milliseconds, used to place the records relative to today.
     */
    private static final long DAY = 86400000L;

    @Rule
    public StubServerRule server = new StubServerRule();

    /**
     * Home sends a new cycle, a changed profile (with the refreshed push token), a new day note and
     * a new test report to the server; a fresh login on the cleared phone restores them.
     */
    @Test
    public void homeSyncsWhatAFreshLoginRestores() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Phone.grantPermissions();
        LoggedInUser.logIn(app, LoggedInUser.EMAIL, LoggedInUser.PASSWORD);
        // The start of the day ten days back, so the stored cycle includes today.
        long start = LHUtils.sGetDayLongForDayLong(System.currentTimeMillis()) - 10 * DAY;
        // Stores a 28-day cycle beginning at start with 5 flow days, and its other dates fall 10,
        // 16 and 28 days in.
        LHJsonTools.addDataToPeriodCycleJson(start, start + 10 * DAY, start + 16 * DAY, start + 28 * DAY, 5, 28, app, false);
        // Delivers a new push token the way the messaging service would receive one, and the
        // profile check below expects to find it on the server.
        Robolectric.setupService(LHFirebaseMessagingService.class)
                .handleIntent(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "push-token-2"));
        CacheTools.setUserInfoWeight(app, 61.5f);
        // Each of these flags marks data the home page must upload, and the wait below lasts until
        // every flag is cleared.
        CacheTools.setUserInfoNeedToUpdate(app, true);
        // The note text and the true flag are read back after the new login as note and
        // intercourse.
        LHJsonTools.addDataToDateNoteJson(2, true, "headache", start + DAY, "[]", "36.6", "[]", "[]", "[]", "[]", "[]", "[]", "[]", "[]", "[]", "", "", app);

        long tested = start + 2 * DAY;
        // Stores a report dated two days in with modifyStatus 3, and both values are checked after
        // the restore.
        LHJsonTools.addDataToResultJson(tested, 1, 3, 3, "1.0", "0.0", "1.0", String.valueOf(tested / 1000), "1.2",
                LHUtils.getPlatformVer(), LHUtils.getAppVer(), LHUtils.getMobileName(), app);
        CacheTools.setReportNeedToUpdate(app, true);

        Robolectric.buildActivity(HomeActivity.class).setup();
        // The sync counts as done only when every flag is false and no note is waiting in the
        // update cache.
        Phone.waitFor(() -> !CacheTools.getUserInfoNeedToUpdate(app, true) && !CacheTools.getCalendarNeedToUpdate(app, true)
                && CacheTools.getDateNoteUpdateCache(app, "x").isEmpty() && !CacheTools.getReportNeedToUpdate(app, true));
        Apis apis = new Apis(app);
        // Reads the profile directly from the server to prove the new token was uploaded, not just
        // cached locally.
        String profile = apis.decodeResult(apis.onApiGetUserInfo(app, CacheTools.getAccessToken(app, "")).blockingFirst().getResult(), app);
        assertTrue(profile, profile.contains("push-token-2"));

        LHTools.LHLogoutFunction(app);
        NewLoginActivity login = Robolectric.buildActivity(NewLoginActivity.class, new Intent().putExtra("from_welcome", true)).setup().get();
        Phone.type(login, R.id.new_login_edit_email, LoggedInUser.EMAIL);
        Phone.type(login, R.id.new_login_edit_pwd, LoggedInUser.PASSWORD);
        Phone.tap(login, R.id.new_login_btn_send);
        // The login is done once this fragment is added, and the restored data is expected by
        // then.
        Phone.waitFor(() -> login.getSupportFragmentManager().findFragmentByTag("New_Login_Done_Welcome_Fragment_Tag") != null);

        assertEquals(61.5f, CacheTools.getUserInfoWeight(app, 0f), 0.01f);
        // Matching the raw JSON text finds the cycle without depending on the index of its row.
        assertTrue(LHJsonTools.getJsonObjFromSDFile("periodCycle").toString().contains("\"perStartDay\":" + start));
        JSONArray notes = LHJsonTools.getJsonObjFromSDFile("dataNote");
        // Reads the last row because the note added above is expected to be the newest.
        assertEquals("headache", notes.getJSONObject(notes.length() - 1).getString("note"));
        assertTrue(notes.getJSONObject(notes.length() - 1).getBoolean("intercourse"));
        JSONArray reports = LHJsonTools.getJsonObjFromSDFile("report");
        assertEquals(tested, reports.getJSONObject(reports.length() - 1).getLong("createTime"));
        assertEquals(3, reports.getJSONObject(reports.length() - 1).getInt("modifyStatus"));
    }

    /** Cycles that cannot be sent hold back no later sync: once mended, the next sync sends them. */
    @Test
    public void unbuildablePayloadDoesNotStopLaterSyncs() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LoggedInUser.logIn(app, LoggedInUser.EMAIL, LoggedInUser.PASSWORD);
        JSONArray cycles = LHJsonTools.getJsonObjFromSDFile("periodCycle");
        // Builds from a copy, so the loaded cycles stay unchanged for the mended version below.
        // The added row holds only a start day.
        LHJsonTools.copyToCycleArray(new JSONArray(cycles.toString()).put(new JSONObject().put("perStartDay", 1702419200000L)));
        CacheTools.setCalendarNeedToUpdate(app, true);
        DataSyncManager sync = new DataSyncManager(null, app, new CallAPI(), null);
        // The result of this first sync is not checked. It only must not stop the next sync.
        sync.performSync();

        // The same row with flowDay added; the wait passes only after the calendar flag is
        // cleared.
        LHJsonTools.copyToCycleArray(cycles.put(new JSONObject().put("perStartDay", 1702419200000L).put("flowDay", 5)));
        sync.performSync();
        Phone.waitFor(() -> !CacheTools.getCalendarNeedToUpdate(app, true));
    }
}
