/*
 * Starts HomeActivity for a logged-in user and waits until the board check has run, judged by
 * CacheTools holding a last-check time above 0. It then reads the board list file from the app's
 * external files directory. The test checks that the file holds the server's version 2 list, whose
 * first entry names model SM-G991.
 */
package com.brilano.lh.newlh.kernel.board;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.brilano.lh.newlh.home.HomeActivity;
import com.brilano.stub.server.StubServerRule;
import com.brilano.testing.LoggedInUser;
import com.brilano.testing.Phone;
import com.brilano.util.CacheTools;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/**
 * The start-up check on the home screen replaces the device's board list (first copied from the
 * bundled version 1) with the server's newer one.
 */
@RunWith(RobolectricTestRunner.class)
public class BoardListTest {
    @Rule
    public StubServerRule server = new StubServerRule();

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aNewerBoardListFromTheServerReplacesTheDevicesCopy() throws Exception {
        LoggedInUser.logIn(context, LoggedInUser.EMAIL, LoggedInUser.PASSWORD);
        Phone.grantPermissions();
        Robolectric.buildActivity(HomeActivity.class).setup();
        // The last-check time reads as the default 0 until the check stores one, so any positive
        // value means the file has been written and can be read.
        Phone.waitFor(() -> CacheTools.getLastCheckBoardLimitTime(context, 0) > 0);
        File board = new File(context.getExternalFilesDir(null), "device/DeviceBoard.json");
        JSONObject stored = new JSONObject(new String(Files.readAllBytes(board.toPath()), "UTF-8"));
        assertEquals(2, stored.getInt("version"));
        assertEquals("SM-G991", stored.getJSONArray("list").getJSONObject(0).getString("modelName"));
    }
}
