/*
 * Tests email login in NewLoginActivity. Before each test, a user's data is put on the server and
 * the phone is then logged out, so a good login has to restore that data. The send helper types
 * the email and password, taps send, and waits for either the error line or a fragment. It returns
 * the error text, which callers check on refusals and ignore on success. typeCode fills the six
 * one-digit boxes of the verify page.
 */
package com.brilano.lh.newlh.registerOrLogin;

import static com.brilano.lh.newlh.registerOrLogin.FirstUseActivityTest.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.brilano.lh.R;
import com.brilano.lh.newlh.home.HomeActivity;
import com.brilano.lh.newlh.mvvm.model.Apis;
import com.brilano.lh.newlh.registerOrLogin.login.NewLoginActivity;
import com.brilano.stub.server.StubServerRule;
import com.brilano.testing.LoggedInUser;
import com.brilano.testing.Phone;
import com.brilano.util.CacheTools;
import com.brilano.util.LHJsonTools;
import com.brilano.util.LHTools;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Email login from the welcome page's login button: the refusals, a login that restores the user's
 * profile, cycles, notes and test reports from the server, and forgot password.
 */
@RunWith(RobolectricTestRunner.class)
public class NewLoginActivityTest {
    @Rule
    public StubServerRule server = new StubServerRule();

    private final Context context = RuntimeEnvironment.getApplication();
    private NewLoginActivity activity;

    /**
     * The order matters: logging in first gives the upload an account to write to. Clearing the
     * local state last leaves only the server copy for the login to bring back.
     */
    @Before
    public void userOnServerPhoneLoggedOut() {
        Phone.freshInstall();
        LoggedInUser.logIn(context, LoggedInUser.EMAIL, LoggedInUser.PASSWORD);
        LoggedInUser.uploadData(context);
        LHTools.LHClearAllLogout(context);
        // setup() takes the activity through create, start and resume, so its views can be typed
        // into at once.
        activity = Robolectric.buildActivity(NewLoginActivity.class,
                new Intent().putExtra("from_welcome", true)).setup().get();
    }

    @Test
    public void refusesUnknownEmailAndWrongPassword() {
        // The two refusals must show different hints: one for an unknown email and one for a wrong
        // password.
        assertEquals(context.getString(R.string.email_not_exist_hint), send("nobody@example.com", LoggedInUser.PASSWORD));
        assertEquals(context.getString(R.string.account_or_passwd_error_hint), send(LoggedInUser.EMAIL, "wrong-password"));
        // Neither refused attempt may leave the phone logged in.
        assertEquals(false, CacheTools.getUserBasicLoginStatus(context, false));
    }

    @Test
    public void loginRestoresTheUsersData() throws Exception {
        // On success the return value is not used; the done-welcome page shows the outcome.
        send(LoggedInUser.EMAIL, LoggedInUser.PASSWORD);
        Phone.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("New_Login_Done_Welcome_Fragment_Tag") != null);
        assertTrue(CacheTools.getUserBasicLoginStatus(context, false));
        assertEquals(LoggedInUser.EMAIL, CacheTools.getUserInfoEmail(context, ""));
        assertEquals(LoggedInUser.CYCLE_DAYS, CacheTools.getAvgCycleDay(context, 0));
        // The cached last day equals CYCLE_START times 1000, so the cache holds milliseconds while
        // the constant is in seconds.
        assertEquals(LoggedInUser.CYCLE_START * 1000, CacheTools.getCycleLastDay(context, 0));
        assertTrue(LHJsonTools.getJsonObjFromSDFile("periodCycle").toString().contains(String.valueOf(LoggedInUser.CYCLE_START * 1000)));
        assertTrue(LHJsonTools.getJsonObjFromSDFile("dataNote").toString().contains("cramps"));
        assertTrue(LHJsonTools.getJsonObjFromSDFile("report").toString().contains(String.valueOf(LoggedInUser.REPORT_TIME * 1000)));

        Phone.tap(page(activity, "New_Login_Done_Welcome_Fragment_Tag"), R.id.login_welcome_done_btn_finish);
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void forgotPasswordMailsACodeThenResets() throws Exception {
        // The forgot-password link sits on the activity's own layout, not in a fragment, so the
        // tap goes to the activity.
        Phone.tap(activity, R.id.new_login_txt_btn_forget_pwd);
        View forget = page(activity, "New_Forget_Pwd_Fragment_Tag");
        Phone.type(forget, R.id.new_forget_pwd_edit_email, LoggedInUser.EMAIL);
        Phone.tap(forget, R.id.new_forget_pwd_btn_send);
        Phone.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("New_Verify_Code_Fragment_Tag") != null);
        View verify = page(activity, "New_Verify_Code_Fragment_Tag");
        // The code is read from what the server rule wrote to its data directory.
        String code = Phone.mailedCode(server.dataDir);

        // The wrong code always differs from the real one: if the mailed code is 000000, 111111 is
        // used instead.
        String wrong = code.equals("000000") ? "111111" : "000000";
        typeCode(verify, wrong);
        assertEquals(context.getString(R.string.code_error_hint),
                ((TextView) verify.findViewById(R.id.new_verify_code_txt_error_msg)).getText().toString());
        typeCode(verify, wrong);
        typeCode(verify, code); // the third of three tries still counts
        // Once the sixth box of the right code is filled, the reset page opens with no extra tap.
        View reset = page(activity, "New_Reset_Pwd_Fragment_Tag");
        Phone.type(reset, R.id.new_reset_pwd_edit_password, "new-secret");
        Phone.tap(reset, R.id.new_reset_pwd_btn_send);
        Phone.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("New_Login_Done_Welcome_Fragment_Tag") != null);
        assertTrue(CacheTools.getUserBasicLoginStatus(context, false));
        Apis apis = new Apis(context);
        // After the reset, the old password is refused with status -1.
        assertEquals(-1, apis.onApiLoginOrSignIn(context, LoggedInUser.EMAIL, LoggedInUser.PASSWORD, Apis.LOGIN_TOKEN).blockingFirst().getStatus());
    }

    /**
     * Types one character into each box in order. The code must have at least six characters, or
     * substring throws.
     */
    private static void typeCode(View page, String code) {
        int[] boxes = {R.id.new_verify_code_edit_code_one, R.id.new_verify_code_edit_code_two, R.id.new_verify_code_edit_code_three,
                R.id.new_verify_code_edit_code_four, R.id.new_verify_code_edit_code_five, R.id.new_verify_code_edit_code_six};
        for (int i = 0; i < 6; i++) {
            Phone.type(page, boxes[i], code.substring(i, i + 1));
        }
    }

    /** Types and sends; returns the error shown once the server has answered. */
    private String send(String email, String password) {
        Phone.type(activity, R.id.new_login_edit_email, email);
        Phone.type(activity, R.id.new_login_edit_pwd, password);
        Phone.tap(activity, R.id.new_login_btn_send);
        TextView error = activity.findViewById(R.id.new_login_txt_error_msg);
        // The wait ends on either outcome: the error line showing, or any fragment being added, as
        // the done-welcome page is on success.
        Phone.waitFor(() -> error.isShown() || activity.getSupportFragmentManager().getFragments().size() > 0);
        return error.getText().toString();
    }
}
