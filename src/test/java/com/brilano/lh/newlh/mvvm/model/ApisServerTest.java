package com.brilano.lh.newlh.mvvm.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.brilano.lh.newlh.item.api.BaseResponse;
import com.brilano.lh.newlh.item.api.LoginTokenItem;
import com.brilano.stub.server.StubServerRule;
import com.google.gson.Gson;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The app's own Apis round-trips through the replacement server: a new address is free, register
 * creates the account and hands out tokens, then the address is taken and the password logs in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ApisServerTest {
    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void checkEmailThenRegisterAndLogin() {
        Context context = RuntimeEnvironment.getApplication();
        Apis apis = new Apis(context);
        assertEquals(-1, apis.onApiCheckEmail(context, "user@example.com").blockingFirst().getStatus());
        BaseResponse created = apis.onApiLoginOrSignIn(context, "user@example.com", "secret1", Apis.LOGIN_TOKEN).blockingFirst();
        assertEquals(0, created.getStatus());
        LoginTokenItem tokens = new Gson().fromJson(apis.decodeResult(created.getResult(), context), LoginTokenItem.class);
        assertTrue(tokens.getAccessToken().length() > 0 && tokens.getRefreshToken().length() > 0);
        assertEquals(0, apis.onApiCheckEmail(context, "user@example.com").blockingFirst().getStatus());
        assertEquals(0, apis.onApiLoginOrSignIn(context, "user@example.com", "secret1", Apis.LOGIN_TOKEN).blockingFirst().getStatus());
    }
}
