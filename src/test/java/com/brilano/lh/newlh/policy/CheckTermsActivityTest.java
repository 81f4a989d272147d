/*
 * Runs the confirm helper twice on one install: first with an email stored, then after clearing
 * the email and the confirm flag. Afterwards it checks CacheTools and the server's email check.
 */
package com.brilano.lh.newlh.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.brilano.lh.R;
import com.brilano.lh.newlh.mvvm.model.Apis;
import com.brilano.stub.server.StubServerRule;
import com.brilano.testing.Phone;
import com.brilano.util.CacheTools;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Terms re-acceptance: back does not leave, confirm needs the box ticked; with a stored email the
 * acceptance is kept on the phone, without one a temporary account is created on the server first.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckTermsActivityTest {
    @Rule
    public StubServerRule server = new StubServerRule();

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void confirmWithAndWithoutAStoredEmail() {
        Phone.freshInstall();
        CacheTools.setUserInfoEmail(context, "user@example.com");
        CheckTermsActivity activity = confirm();
        assertTrue(activity.isFinishing());
        assertTrue(CacheTools.getStatementIsConfirm(context, false));

        CacheTools.setUserInfoEmail(context, "");
        CacheTools.setStatementIsConfirm(context, false);
        CheckTermsActivity second = confirm();
        // Without an email the activity finishes only after the server replies, so the test polls
        // instead of asserting at once.
        Phone.waitFor(second::isFinishing);
        assertTrue(CacheTools.getStatementIsConfirm(context, false));
        assertEquals(0, CacheTools.getStatementCheckStatus(context, -1));
        // The created account's email is now stored, and the server's check returns status 0 for
        // it.
        String account = CacheTools.getUserInfoEmail(context, "");
        assertEquals(0, new Apis(context).onApiCheckEmail(context, account).blockingFirst().getStatus());
    }

    private CheckTermsActivity confirm() {
        CheckTermsActivity activity = Robolectric.buildActivity(CheckTermsActivity.class,
                new Intent().putExtra("status", 2)).setup().get();
        // The single assertFalse covers both the back press and the confirm tap made before the
        // box is ticked. Neither may finish the activity.
        activity.onBackPressed();
        Phone.tap(activity, R.id.renew_terms_btn_confirm);
        assertFalse(activity.isFinishing());
        Phone.tap(activity, R.id.renew_terms_lay_btn_agree_change);
        Phone.tap(activity, R.id.renew_terms_btn_confirm);
        return activity;
    }
}
