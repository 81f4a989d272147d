/*
 * Registers and then logs in with one phone number, with the SIM country set to vn. Each
 * activity's phone button starts a sign-in page for a result. signIn builds that page from the
 * recorded request, enters NUMBER, taps its button, and hands the page's result back to the app.
 * The test expects the number to be stored as the account's email.
 */
package com.brilano.lh.newlh.registerOrLogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.brilano.lh.R;
import com.brilano.lh.newlh.registerOrLogin.login.NewLoginActivity;
import com.brilano.lh.newlh.registerOrLogin.register.NewRegisterActivity;
import com.brilano.stub.server.StubServerRule;
import com.brilano.testing.Phone;
import com.brilano.util.CacheTools;
import com.brilano.util.LHTools;
import com.firebase.ui.auth.PhoneSignInActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * Phone register and phone login (a "vn" zone): the app's own phone-number pages through the
 * sign-in stand-in, then the app's phone-number endpoints.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneSignInTest {
    /**
     * Written with its international prefix; the test expects it stored exactly like this.
     */
    private static final String NUMBER = "+84901234567";

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void registersThenLogsInWithAPhoneNumber() {
        Phone.freshInstall();
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(context.getSystemService(TelephonyManager.class)).setSimCountryIso("vn");

        NewRegisterActivity register = Robolectric.buildActivity(NewRegisterActivity.class).setup().get();
        Phone.tap(register, R.id.new_register_btn_third_party_register_phone_num);
        signIn(register);
        Phone.waitFor(() -> register.getSupportFragmentManager().findFragmentByTag("New_Register_Welcome_Fragment_Tag") != null);
        assertEquals(NUMBER, CacheTools.getUserInfoEmail(context, ""));

        // Clears the session so the login part starts logged out, with the account still on the
        // server.
        LHTools.LHClearAllLogout(context);
        NewLoginActivity login = Robolectric.buildActivity(NewLoginActivity.class,
                new Intent().putExtra("from_welcome", true)).setup().get();
        Phone.tap(login, R.id.new_login_btn_third_party_login_phone_num);
        signIn(login);
        Phone.waitFor(() -> login.getSupportFragmentManager().findFragmentByTag("New_Login_Done_Welcome_Fragment_Tag") != null);
        assertTrue(CacheTools.getUserBasicLoginStatus(context, false));
        assertEquals(NUMBER, CacheTools.getUserInfoEmail(context, ""));
    }

    /** The app opens the sign-in page once the terms links are in; the user signs in there with NUMBER. */
    private static void signIn(FragmentActivity app) {
        ShadowActivity phone = shadowOf(app);
        Phone.waitFor(() -> phone.peekNextStartedActivityForResult() != null);
        Intent request = phone.getNextStartedActivityForResult().intent;
        // A copy of the request starts the page, so the recorded intent stays as it was for
        // receiveResult.
        Activity page = Robolectric.buildActivity(PhoneSignInActivity.class, new Intent(request)).setup().get();
        // The form is located by position: child 1 is the number field and child 2 is the button,
        // so reordering the page's views breaks this.
        LinearLayout form = (LinearLayout) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(1)).setText(NUMBER);
        ((Button) form.getChildAt(2)).performClick();
        // Robolectric matches the result to its request code through the same intent it recorded,
        // which is why the original request is passed.
        phone.receiveResult(request, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
    }
}
