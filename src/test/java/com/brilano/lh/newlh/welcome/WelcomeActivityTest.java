/*
 * Runs the welcome flow in order: logo, permission page, buy-strip page, where-to-buy page,
 * sub-welcome, then the start of first use. Permission dialogs are answered by hand through allow.
 * The overlay settings page is answered by granting and walking the activity back through restart
 * and resume. The tag helper returns null for an absent page, so it serves both the present and
 * the gone checks.
 */
package com.brilano.lh.newlh.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.Button;

import com.brilano.lh.R;
import com.brilano.lh.newlh.registerOrLogin.first.FirstUseActivity;
import com.brilano.stub.server.StubServerRule;
import com.brilano.testing.Phone;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * Welcome job: logo, permission page asking each permission, buy-strip page, where-to-buy page,
 * sub-welcome, first use.
 */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void permissionsThenBuyStripThenFirstUse() {
        Phone.freshInstall();
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
        WelcomeActivity activity = controller.get();
        ShadowActivity phone = shadowOf(activity);
        // Waits for the logo page to give way to the permission page.
        Phone.wait(Duration.ofSeconds(3));
        assertNotNull(tag(activity, "Welcome_Permission_Fragment_Tag"));

        // the notification and camera dialogs, each allowed by the user
        Phone.tap(activity, R.id.welcome_permission_btn_understand);
        allow(activity, 3, Manifest.permission.POST_NOTIFICATIONS);
        // The camera request comes only after its hint dialog is dismissed.
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_permission_camera_hint_txt_btn).performClick();
        allow(activity, 2, Manifest.permission.CAMERA);
        // the overlay settings page, switched on by the user, who comes back
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, phone.getNextStartedActivity().getAction());
        Phone.grantSettingsPages();
        // Going back through stop, restart and resume lets the page check the overlay grant again
        // on return.
        controller.pause().stop().restart().start().resume();
        Phone.wait(Duration.ofSeconds(1));
        Button understand = activity.findViewById(R.id.welcome_permission_btn_understand);
        // The button reads Done once every permission is granted.
        assertEquals(activity.getString(R.string.common_btn_done), understand.getText().toString());

        Phone.tap(activity, R.id.welcome_permission_btn_understand);
        Phone.wait(Duration.ofSeconds(1));
        assertNotNull(tag(activity, "Welcome_Buy_Strip_Fragment_Tag"));
        Phone.tap(activity, R.id.welcome_buy_txt_btn_buy_info);
        assertNotNull(tag(activity, "Welcome_Buy_Info_Fragment_Tag"));
        activity.onBackPressed();
        // The pop after back is not immediate, so the test polls.
        Phone.waitFor(() -> tag(activity, "Welcome_Buy_Info_Fragment_Tag") == null);

        Phone.tap(activity, R.id.welcome_buy_btn_next);
        assertNotNull(tag(activity, "Welcome_Sub_Welcome_Fragment_Tag"));
        Phone.tap(activity, R.id.welcome_sub_welcome_btn_first_use);
        assertEquals(FirstUseActivity.class.getName(), phone.getNextStartedActivity().getComponent().getClassName());
    }

    private static Object tag(WelcomeActivity activity, String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The system's permission dialog: the app asked for permission with requestCode; the user allows it. */
    private static void allow(WelcomeActivity activity, int requestCode, String permission) {
        // Robolectric shows no system dialog, so the request is checked, granted on the shadow
        // application so later permission checks agree, and then answered by calling
        // onRequestPermissionsResult directly.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(requestCode, request.requestCode);
        assertEquals(permission, request.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        activity.onRequestPermissionsResult(requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // A short wait lets the page react before the next step.
        Phone.wait(Duration.ofMillis(100));
    }
}
