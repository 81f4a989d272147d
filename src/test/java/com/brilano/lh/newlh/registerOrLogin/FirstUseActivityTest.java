/*
 * Walks the first-use flow under Robolectric, tapping through the terms, privacy, period-date and
 * cycle-length pages, each found by its fragment tag. It then checks what ends up in the cache, in
 * the local periodCycle file and on the server. Each page is looked up right after the tap before
 * it, so the order of taps matters. The static page helper is shared with the other register and
 * login tests.
 */
package com.brilano.lh.newlh.registerOrLogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.brilano.custom.scrollwheelwidget.WheelVerticalView;
import com.brilano.lh.R;
import com.brilano.lh.newlh.home.HomeActivity;
import com.brilano.lh.newlh.mvvm.model.Apis;
import com.brilano.lh.newlh.registerOrLogin.first.FirstUseActivity;
import com.brilano.stub.server.StubServerRule;
import com.brilano.testing.Phone;
import com.brilano.util.CacheTools;
import com.brilano.util.LHJsonTools;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * First use: terms, privacy, last period date, cycle length with the irregular min/max pages, the
 * temporary account created on the server, first-use welcome, home.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstUseActivityTest {
    /**
     * JUnit builds a new test object, and so a new rule, for each test method.
     */
    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void createsTemporaryAccountAndOpensHome() throws Exception {
        Phone.freshInstall();
        Context context = RuntimeEnvironment.getApplication();
        FirstUseActivity activity = Robolectric.buildActivity(FirstUseActivity.class).setup().get();
        Phone.tap(page(activity, "New_Terms_Fragment_Tag"), R.id.new_terms_privacy_btn_agree);
        Phone.tap(page(activity, "New_Privacy_Fragment_Tag"), R.id.new_terms_privacy_btn_agree);
        Phone.tap(page(activity, "First_Use_Period_Date_Fragment_Tag"), R.id.set_period_date_btn_next);

        // back from the range page returns to the length page
        Phone.tap(page(activity, "First_Use_Period_Duration_Fragment_Tag"), R.id.set_period_duration_txt_btn_unstable);
        // Only checks that the range page opened; page fails if the tag is not found.
        page(activity, "First_Use_Period_Duration_Min_Fragment_Tag");
        activity.onBackPressed();
        // Popping the page is not immediate, so the test waits before checking that the minimum
        // page has left the fragment manager.
        Phone.wait(Duration.ofMillis(600));
        assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag("First_Use_Period_Duration_Min_Fragment_Tag"));

        // irregular cycles: shortest 25, longest 35 days, then back on the length page
        Phone.tap(page(activity, "First_Use_Period_Duration_Fragment_Tag"), R.id.set_period_duration_txt_btn_unstable);
        View min = page(activity, "First_Use_Period_Duration_Min_Fragment_Tag");
        ((WheelVerticalView) min.findViewById(R.id.set_period_duration_min_wheel)).setCurrentItem(4);
        Phone.tap(min, R.id.set_period_duration_min_btn_next);
        View max = page(activity, "First_Use_Period_Duration_Max_Fragment_Tag");
        ((WheelVerticalView) max.findViewById(R.id.set_period_duration_max_wheel)).setCurrentItem(7);
        Phone.tap(max, R.id.set_period_duration_max_btn_next);
        // After next on the maximum page, the minimum page is gone as well, leaving the length
        // page on top.
        assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag("First_Use_Period_Duration_Min_Fragment_Tag"));
        assertEquals(25, CacheTools.getAvgCycleDayMin(context, 0));
        assertEquals(35, CacheTools.getAvgCycleDayMax(context, 0));

        Phone.tap(page(activity, "First_Use_Period_Duration_Fragment_Tag"), R.id.set_period_duration_btn_next);
        // Creating the temporary account needs a server round trip, so the test polls for the
        // welcome page instead of asserting at once.
        Phone.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("First_Use_Welcome_Fragment_Tag") != null);
        String account = CacheTools.getUserInfoEmail(context, "");
        assertTrue(account.startsWith("@tmp@"));
        assertTrue(CacheTools.getUserBasicLoginStatus(context, false));
        // The test expects status 0 for the account just made, where NewRegisterActivityTest
        // expects -1 for a temporary account after it has been registered.
        assertEquals(0, new Apis(context).onApiCheckEmail(context, account).blockingFirst().getStatus());
        // A JSONObject's length counts its keys, so more than one key means the first-use answers
        // were written to the file.
        assertTrue(LHJsonTools.getJsonObjFromSDFile("periodCycle").length() > 1);

        Phone.tap(page(activity, "First_Use_Welcome_Fragment_Tag"), R.id.first_use_welcome_btn_finish);
        // Robolectric records the started intent without launching it, so the test reads the
        // target class from that record.
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Asserting first gives a failure that names the missing tag, rather than a
     * NullPointerException. requireView still throws if the fragment exists but has no view yet.
     */
    static View page(FragmentActivity activity, String tag) {
        assertNotNull(tag, activity.getSupportFragmentManager().findFragmentByTag(tag));
        return activity.getSupportFragmentManager().findFragmentByTag(tag).requireView();
    }
}
