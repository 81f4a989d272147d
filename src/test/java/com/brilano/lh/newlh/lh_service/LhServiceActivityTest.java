package com.brilano.lh.newlh.lh_service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.brilano.lh.R;
import com.brilano.lh.newlh.item.api.BaseResponse;
import com.brilano.lh.newlh.mvvm.model.Apis;
import com.brilano.stub.server.StubServerRule;
import com.brilano.testing.LoggedInUser;
import com.brilano.testing.Phone;
import com.brilano.util.CacheTools;

import java.io.File;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;

import urls.HealthProfileUrls;

@RunWith(RobolectricTestRunner.class)
public class LhServiceActivityTest {
    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void loadsThePageAndSharesADownloadedFile() throws Exception {
        Phone.freshInstall();
        Application app = RuntimeEnvironment.getApplication();
        LoggedInUser.logIn(app, LoggedInUser.EMAIL, LoggedInUser.PASSWORD);
        String token = CacheTools.getAccessToken(app, "");
        // the clinic's care-plus service, cached as the home page does before it shows the card
        Apis apis = new Apis(app);
        apis.onApiAddUserToClinic(app, "C0001", token, "").blockingFirst();
        BaseResponse service = apis.onApiGetCarePlusService(app, token).blockingFirst();
        // The service response is encoded, so decodeResult turns it into JSON text before its
        // "result" string is cached.
        CacheTools.setServiceCarePlusContent(app, new JSONObject(apis.decodeResult(service.getResult(), app)).getString("result"));

        // public folders lie in the shared storage, as on a phone
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());

        LhServiceActivity activity = Robolectric.buildActivity(LhServiceActivity.class).setup().get();
        // Idling the main looper runs posted work, so the page load has been requested before it
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        WebView page = activity.findViewById(R.id.lh_service_plus_webview);
        String base = HealthProfileUrls.getApiBaseUrl(app);
        assertEquals(base + "pages/service_plus?as_id=S1", shadowOf(page).getLastLoadedUrl());

        // the file link on the server's page goes to the download manager
        String html = new OkHttpClient().newCall(new Request.Builder().url(base + "pages/service_plus?as_id=S1").build()).execute().body().string();
        // (?s) lets . cross line breaks, and the greedy leading .* picks the last href in the page
        // that ends in .pdf. &amp; is turned back into & so the link is the URL itself, not its
        // HTML form.
        String link = html.replaceAll("(?s).*href=\"([^\"]*\\.pdf)\".*", "$1").replace("&amp;", "&");
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link);
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadowDownloads = shadowOf(downloads);
        // Exactly one request is queued. Its id is read back through a query so the request and
        // the completion broadcast can refer to it.
        assertEquals(1, shadowDownloads.getRequestCount());
        Cursor queued = downloads.query(new DownloadManager.Query());
        queued.moveToFirst();
        long id = queued.getLong(queued.getColumnIndex(DownloadManager.COLUMN_ID));
        DownloadManager.Request request = shadowDownloads.getRequest(id);
        assertEquals(Uri.parse(link), shadowOf(request).getUri());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lh_service_plus_loading_progress).getVisibility());

        // the download manager has the file and tells the app it is done
        File file = new File(shadowOf(request).getDestination().getPath());
        assertEquals("Sample Fertility Clinic CarePlan.pdf", file.getName());
        // The request is marked successful before the broadcast, and the looper is idled so the
        // receiver runs before the share is checked.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.brilano.lh.provider", shared.getAuthority());
        // The shared Uri's path is the file's name under /download/ in the provider.
        assertEquals("/download/" + file.getName(), shared.getPath());
        assertEquals(View.GONE, activity.findViewById(R.id.lh_service_plus_loading_progress).getVisibility());

        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "brilano://EXIT");
        assertTrue(activity.isFinishing());
    }
}
