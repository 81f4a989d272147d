/*
 * Robolectric test that logs in with a temporary account name and checks that ClinicActivity and
 * AskEvelineActivity each show a need-to-register page instead of their content. The helper builds
 * the given screen, runs pending main-looper work, looks the page up by its tag, taps its register
 * button and expects NewRegisterActivity to be started and the screen to finish. Both screens are
 * checked in one test under the same login.
 */
package com.brilano.lh.newlh.clinic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.brilano.lh.R;
import com.brilano.lh.newlh.chat.AskEvelineActivity;
import com.brilano.lh.newlh.registerOrLogin.register.NewRegisterActivity;
import com.brilano.stub.server.StubServerRule;
import com.brilano.testing.LoggedInUser;
import com.brilano.testing.Phone;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NeedToRegisterTest {
    @Rule
    public StubServerRule server = new StubServerRule();

    private void registersFrom(Class<? extends Activity> screen, String page, int register) {
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        // Fragments added during setup may still be queued on the main looper; idling runs them
        // before the tag lookup.
        shadowOf(Looper.getMainLooper()).idle();
        // The screen is held as a plain Activity, so it is cast to reach the support fragment
        // manager.
        assertTrue(((androidx.fragment.app.FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(page) != null);
        Phone.tap(activity, register);
        assertEquals(NewRegisterActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The screen finishes itself once the register screen is started.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aTemporaryAccountIsAskedToRegister() throws Exception {
        Phone.freshInstall();
        Application app = RuntimeEnvironment.getApplication();
        LoggedInUser.logIn(app, "@tmp@1700000000", "");
        registersFrom(ClinicActivity.class, "CLINIC_NEET_TO_REGISTER_FRA_TAG", R.id.clinic_frg_need_to_register_lay_btn_register);
        // Each screen names its page tag in its own style; the tags are used exactly as they
        // stand.
        registersFrom(AskEvelineActivity.class, "Ask_Eveline_Need_To_Register_Fragment_Tag", R.id.chat_frg_need_to_register_lay_btn_register);
    }
}
