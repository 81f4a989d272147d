package com.brilano.config.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.brilano.lh.newlh.mvp.presenter.checkOrUpload.MainCheckOrUploadBridge;
import com.brilano.lh.newlh.mvvm.model.Apis;
import com.brilano.lh.newlh.mvvm.viewmodel.loginAndForgetPwd.LoginAndForgetPwdViewModel;
import com.brilano.lh.service.LHFirebaseMessagingService;
import com.brilano.stub.server.StubServerRule;
import com.brilano.testing.LoggedInUser;
import com.brilano.testing.Phone;
import com.brilano.util.CacheTools;
import com.brilano.util.LHJsonTools;
import com.brilano.util.LHTools;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import repository.ClinicRepository;

@RunWith(RobolectricTestRunner.class)
public class DataSyncManagerTest {
    @Rule
    public StubServerRule server = new StubServerRule();

    /**
     * A changed profile (with the refreshed push token) and a new day note go to the server, and a
     * fresh login on a cleared phone restores them.
     */
    @Test
    public void changedProfileAndNewNoteComeBackOnAFreshLogin() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LoggedInUser.logIn(app, LoggedInUser.EMAIL, LoggedInUser.PASSWORD);
        Robolectric.setupService(LHFirebaseMessagingService.class)
                .handleIntent(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "push-token-2"));
        CacheTools.setUserInfoWeight(app, 61.5f);
        CacheTools.setUserInfoNeedToUpdate(app, true);
        long noteDay = System.currentTimeMillis() - 3 * 86400000L;
        LHJsonTools.addDataToDateNoteJson(2, true, "headache", noteDay, "[]", "36.6", "[]", "[]", "[]", "[]", "[]", "[]", "[]", "[]", "[]", "", "", app);

        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        DataSyncManager sync = new DataSyncManager(home, app, new CallAPI(), new MainCheckOrUploadBridge.View() {
            public void openUpdateAPPDialog(int appLevel) { }
            public void openLogoutDialog() { throw new AssertionError("logged out"); }
            public void updateShopCircleHint() { }
            public void reloadPromotionCard() { }
        });
        sync.performSync();
        Phone.waitFor(() -> !CacheTools.getUserInfoNeedToUpdate(app, true) && CacheTools.getDateNoteUpdateCache(app, "x").isEmpty());

        Apis apis = new Apis(app);
        String profile = apis.decodeResult(apis.onApiGetUserInfo(app, CacheTools.getAccessToken(app, "")).blockingFirst().getResult(), app);
        assertTrue(profile, profile.contains("push-token-2"));

        LHTools.LHLogoutFunction(app);
        LoginAndForgetPwdViewModel login = new LoginAndForgetPwdViewModel(app, new ClinicRepository(), apis);
        login.onLoginSystem(LoggedInUser.EMAIL, LoggedInUser.PASSWORD, Apis.LOGIN_TOKEN);
        Phone.waitFor(() -> login.getCommonLoginStatus().getValue() != null);
        login.onGetUserInformation(LoggedInUser.EMAIL, CacheTools.getAccessToken(app, ""));
        Phone.waitFor(() -> login.getGetUserInfoStatus().getValue() != null);

        assertEquals(61.5f, CacheTools.getUserInfoWeight(app, 0f), 0.01f);
        JSONArray notes = LHJsonTools.getJsonObjFromSDFile("dataNote");
        assertEquals("headache", notes.getJSONObject(notes.length() - 1).getString("note"));
        assertTrue(notes.getJSONObject(notes.length() - 1).getBoolean("intercourse"));
    }
}
