/*
 * Robolectric tests that start HomeActivity for a logged-in user who already has clinic C0001
 * added through the Apis, and follow the home and settings entries into the clinic pages. openHome
 * grants permissions, builds the home screen and waits until the clinic card is shown, so every
 * test begins with the clinic entries visible. Started screens are checked through the intents
 * Robolectric records, and the clinic list and survey web views are driven by calling their
 * clients' callbacks by hand. Server state is read back from the stub server's data directory.
 */
package com.brilano.lh.newlh.clinic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.brilano.lh.R;
import com.brilano.lh.newlh.chat.AskEvelineActivity;
import com.brilano.lh.newlh.home.HomeActivity;
import com.brilano.lh.newlh.lh_service.LhServiceActivity;
import com.brilano.lh.newlh.mvvm.model.Apis;
import com.brilano.stub.server.StubServerRule;
import com.brilano.testing.LoggedInUser;
import com.brilano.testing.Phone;
import com.brilano.util.CacheTools;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The home cards that open the clinic, chat and service+ screens, and the clinic pages that the
 * settings page opens inside the home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ClinicFromHomeTest {
    @Rule
    public StubServerRule server = new StubServerRule();

    private final Context context = RuntimeEnvironment.getApplication();
    private HomeActivity home;

    @Before
    public void openHome() throws Exception {
        Phone.freshInstall();
        LoggedInUser.logIn(context, LoggedInUser.EMAIL, LoggedInUser.PASSWORD);
        // The clinic is added before the home screen is built so it is already on the server when
        // home loads.
        new Apis(context).onApiAddUserToClinic(context, "C0001", CacheTools.getAccessToken(context, ""), "").blockingFirst();
        // Permissions are granted before building so the home screen starts without asking for
        // them.
        Phone.grantPermissions();
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // the clinic entries show once the server's zone links name a clinic page
        Phone.waitFor(() -> home.findViewById(R.id.home_main_home_lay_open_clinic).isShown());
    }

    @Test
    public void homeCardsOpenTheClinicChatAndServicePages() {
        Phone.tap(home, R.id.home_main_home_lay_open_clinic);
        // getNextStartedActivity removes each intent as it returns it, so every tap is checked
        // against the screen that tap started.
        assertEquals(ClinicActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        Phone.tap(home, R.id.home_main_home_lay_ask_eveline);
        assertEquals(AskEvelineActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // the clinic's care-plus service
        Phone.waitFor(() -> home.findViewById(R.id.home_main_home_lay_service_plus).isShown());
        Phone.tap(home, R.id.home_main_home_lay_service_plus);
        assertEquals(LhServiceActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void removesAClinicFromTheSettingsList() throws Exception {
        Phone.tap(home, R.id.home_main_home_lay_btn_setting);
        Phone.tap(home, R.id.home_setting_lay_btn_clinic);
        // here the added clinics are asked for once the clinic directory page has loaded
        WebView directory = home.findViewById(R.id.clinic_frg_list_web_view_show_list);
        // Robolectric's WebView loads nothing, so the client's page-started and page-finished
        // callbacks are called by hand with the URL it was last given.
        shadowOf(directory).getWebViewClient().onPageStarted(directory, shadowOf(directory).getLastLoadedUrl(), null);
        shadowOf(directory).getWebViewClient().onPageFinished(directory, shadowOf(directory).getLastLoadedUrl());
        Phone.tap(home, R.id.clinic_frg_list_txt_btn_clinic_is_added);
        RecyclerView list = home.findViewById(R.id.clinic_frg_list_recycleview_is_add);
        // Rows arrive asynchronously and exist only after a layout pass, so the list is measured
        // and laid out again on each check.
        Phone.waitFor(() -> {
            list.measure(0, 0);
            list.layout(0, 0, 480, 800);
            return list.getChildCount() == 1;
        });
        Phone.tap(list.getChildAt(0), R.id.custom_clinic_is_added_item_lay_btn_delete);
        Phone.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.custom_dialog_clinic_delete_txt_btn_delete);
        Phone.waitFor(() -> home.findViewById(R.id.clinic_frg_list_lay_is_added_no_data).isShown());
        // Removing from the settings list empties the user's permits on the server just as the
        // clinic screen does.
        assertEquals(0, LoggedInUser.onServer(server.dataDir, LoggedInUser.EMAIL).getAsJsonArray("permits").size());
        // Inside the home screen the list fragment's own loading area is the one that must be
        // hidden.
        assertEquals(View.INVISIBLE, home.findViewById(R.id.clinic_frg_list_lay_loading_area).getVisibility());
    }

    @Test
    public void theHealthProfileTellsOfNoNetworkThroughTheHomeScreen() throws Exception {
        Phone.tap(home, R.id.home_main_home_lay_btn_setting);
        Phone.tap(home, R.id.home_setting_lay_health_profile_area);
        WebView survey = home.findViewById(R.id.clinic_health_profile_web_view_show);
        // With no active network reported, the survey must refuse to move on.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // A navigation to a further survey page is offered to the client; the toast is checked at
        // once, with no wait, so it must be shown during this call.
        shadowOf(survey).getWebViewClient().shouldOverrideUrlLoading(survey, shadowOf(survey).getLastLoadedUrl() + "&page=2");
        assertEquals(context.getString(R.string.network_error_hint), ShadowToast.getTextOfLatestToast());
    }
}
