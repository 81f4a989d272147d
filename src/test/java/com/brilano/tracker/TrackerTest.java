/*
 * Checks that WelcomeActivity logs its start and a tapped next button as one not-yet-uploaded row
 * each in the ActionLogItem table, under the token "N/A" that a logged-out phone writes.
 */
package com.brilano.tracker;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import androidx.sqlite.db.SupportSQLiteDatabase;

import com.brilano.lh.R;
import com.brilano.lh.newlh.welcome.WelcomeActivity;
import com.brilano.testing.Phone;
import com.brilano.tracker.room.ActionLogRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The start screen (BasicActivity with BasicFragment pages) logs the app's start and a tracked tap
 * into the Room action-log table that UploadLogService sends.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackerTest {
    @Test
    public void startAndTapLandInTheActionLog() {
        Phone.grantPermissions();
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The logo animation must finish before the button is shown; otherwise Phone.tap throws
        // "not on screen".
        Phone.wait(Duration.ofSeconds(3));
        Phone.tap(activity, R.id.welcome_buy_btn_next);

        SupportSQLiteDatabase db = ActionLogRepository.getInstance(activity).getOpenHelper().getReadableDatabase();
        // The tap row is polled because it may land after the tap returns; by then the foreground
        // row is expected once.
        Phone.waitFor(() -> rows(db, "btn_next") == 1);
        assertEquals(1, rows(db, "app_enter_foreground"));
    }

    private static int rows(SupportSQLiteDatabase db, String tagName) {
        // Counts only rows with the tag, token "N/A" and isUpload 0, so rows already uploaded are
        // not counted.
        try (Cursor c = db.query("SELECT COUNT(*) FROM ActionLogItem WHERE tagName = ? AND token = ? AND isUpload = 0",
                new Object[] {tagName, "N/A"})) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }
}
