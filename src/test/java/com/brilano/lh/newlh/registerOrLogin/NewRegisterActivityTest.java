/*
 * Registers a temporary first-use account under a real email through NewRegisterActivity. The
 * steps run in order: email check, terms, privacy, mailed code, password, then welcome. The test
 * then checks that the server no longer knows the temporary account, and that the new account's
 * info still holds the uploaded cycle.
 */
package com.brilano.lh.newlh.registerOrLogin;

import static com.brilano.lh.newlh.registerOrLogin.FirstUseActivityTest.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;

import com.brilano.lh.R;
import com.brilano.lh.newlh.home.HomeActivity;
import com.brilano.lh.newlh.item.server.ServerDataViewModel;
import com.brilano.lh.newlh.mvvm.model.Apis;
import com.brilano.lh.newlh.registerOrLogin.register.NewRegisterActivity;
import com.brilano.stub.server.StubServerRule;
import com.brilano.testing.LoggedInUser;
import com.brilano.testing.Phone;
import com.brilano.util.CacheTools;
import com.brilano.util.LHUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Register, from the home page's register card, by a first-use (temporary) account: email check,
 * terms, privacy, mail code, password, welcome, home; the temporary account's data goes along.
 */
@RunWith(RobolectricTestRunner.class)
public class NewRegisterActivityTest {
    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void registersTheTemporaryAccountByEmail() throws Exception {
        Phone.freshInstall();
        Context context = RuntimeEnvironment.getApplication();
        // The temporary account is logged in with an empty password and its data uploaded, so
        // registering must carry that data to the new email.
        String temporary = LHUtils.getTempAccount(context);
        LoggedInUser.logIn(context, temporary, "");
        LoggedInUser.uploadData(context);
        NewRegisterActivity activity = Robolectric.buildActivity(NewRegisterActivity.class).setup().get();

        Phone.type(activity, R.id.new_register_edit_email, "new@example.com");
        Phone.tap(activity, R.id.new_register_btn_send);
        Phone.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("New_Terms_Fragment_Tag") != null);
        // the terms page's own view model, already made by the page
        ServerDataViewModel terms = new ViewModelProvider(activity.getSupportFragmentManager().findFragmentByTag("New_Terms_Fragment_Tag"),
                new ViewModelProvider.NewInstanceFactory()).get(ServerDataViewModel.class);
        // Waits until the terms link has loaded, then checks that loading has ended before
        // agreeing.
        Phone.waitFor(() -> terms.getTermOfUseUrlStr().getValue() != null);
        assertEquals(Boolean.FALSE, terms.getDataLoading().getValue());
        Phone.tap(page(activity, "New_Terms_Fragment_Tag"), R.id.new_terms_privacy_btn_agree);
        Phone.tap(page(activity, "New_Privacy_Fragment_Tag"), R.id.new_terms_privacy_btn_agree);
        // Agreeing to privacy triggers the mailed code, so the verify page is waited for.
        Phone.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("New_Register_Verify_Code_Fragment_Tag") != null);
        View verify = page(activity, "New_Register_Verify_Code_Fragment_Tag");
        String code = Phone.mailedCode(server.dataDir);
        int[] boxes = {R.id.new_register_verify_code_edit_code_one, R.id.new_register_verify_code_edit_code_two,
                R.id.new_register_verify_code_edit_code_three, R.id.new_register_verify_code_edit_code_four,
                R.id.new_register_verify_code_edit_code_five, R.id.new_register_verify_code_edit_code_six};
        for (int i = 0; i < 6; i++) {
            Phone.type(verify, boxes[i], code.substring(i, i + 1));
        }
        // After the sixth digit the password page opens without a tap.
        View password = page(activity, "New_Register_Set_Pwd_Fragment_Tag");
        Phone.type(password, R.id.new_set_pwd_edit_password, "secret2");
        Phone.tap(password, R.id.new_set_pwd_btn_send);
        Phone.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("New_Register_Welcome_Fragment_Tag") != null);

        assertEquals("new@example.com", CacheTools.getUserInfoEmail(context, ""));
        assertTrue(CacheTools.getUserBasicLoginStatus(context, false));
        Apis apis = new Apis(context);
        // The temporary account must be gone from the server once it has been registered.
        assertEquals(-1, apis.onApiCheckEmail(context, temporary).blockingFirst().getStatus());
        String info = apis.decodeResult(apis.onApiGetUserInfo(context, CacheTools.getAccessToken(context, "")).blockingFirst().getResult(), context);
        // Here CYCLE_START is found unscaled in the server's user info, unlike the millisecond
        // value in the local cache.
        assertTrue(info.contains(String.valueOf(LoggedInUser.CYCLE_START)));

        Phone.tap(page(activity, "New_Register_Welcome_Fragment_Tag"), R.id.register_welcome_done_btn_finish);
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
