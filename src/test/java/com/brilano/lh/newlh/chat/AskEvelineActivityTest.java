/*
 * Robolectric tests of the chat page against the stub server. A question should get an answer row.
 * Once the server's ask limit is reached, the page should show the limit text and disable input.
 * Each test starts from a fresh install with the user logged in. The helpers open the page, send a
 * question and wait for the reply, read the last row shown, and count the asks the server has
 * recorded.
 */
package com.brilano.lh.newlh.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brilano.lh.R;
import com.brilano.lh.newlh.mvvm.model.Apis;
import com.brilano.stub.server.StubServerRule;
import com.brilano.testing.LoggedInUser;
import com.brilano.testing.Phone;
import com.brilano.util.CacheTools;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AskEvelineActivityTest {
    @Rule
    public StubServerRule server = new StubServerRule();

    private Application app;
    private AskEvelineActivity activity;
    private RecyclerView chat;

    @Before
    public void setUp() throws Exception {
        // Runs before login so each test starts from the same stored state.
        Phone.freshInstall();
        app = RuntimeEnvironment.getApplication();
        LoggedInUser.logIn(app, LoggedInUser.EMAIL, LoggedInUser.PASSWORD);
    }

    private void open() {
        activity = Robolectric.buildActivity(AskEvelineActivity.class).setup().get();
        chat = activity.findViewById(R.id.recycler_gchat);
    }

    private void ask(String question) {
        int rows = chat.getAdapter().getItemCount();
        Phone.type(activity, R.id.edit_gchat_message, question);
        Phone.tap(activity, R.id.button_gchat_send);
        // A question adds two rows, the question and its reply, so two more rows means the answer
        // has arrived.
        Phone.waitFor(() -> chat.getAdapter().getItemCount() >= rows + 2);
    }

    private String lastRow() {
        chat.measure(0, 0);
        // Measuring and laying out in a tall frame makes the list create views for its rows, so
        // the last child is the newest message.
        chat.layout(0, 0, 480, 4000);
        return ((TextView) chat.getChildAt(chat.getChildCount() - 1).findViewById(R.id.item_chat_txt_message)).getText().toString();
    }

    private int asksOnServer() throws Exception {
        JsonObject chats = LoggedInUser.onServer(server.dataDir, LoggedInUser.EMAIL).getAsJsonObject("chats");
        // Reads the value of the first entry under chats, and an empty map means no asks yet.
        return chats.entrySet().isEmpty() ? 0 : chats.entrySet().iterator().next().getValue().getAsInt();
    }

    @Test
    public void answersAQuestion() throws Exception {
        open();
        // Running the queued main-thread work lets the opening row appear before the rows are
        // counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, chat.getAdapter().getItemCount());
        ask("When should I test?");
        assertEquals("Test once a day at about the same time, starting a few days before your fertile window.", lastRow());
        assertTrue(activity.findViewById(R.id.edit_gchat_message).isEnabled());
        // One question should leave exactly one recorded ask.
        assertEquals(1, asksOnServer());
    }

    @Test
    public void stopsAskingAtTheLimit() throws Exception {
        Apis apis = new Apis(app);
        // These four asks through the API count toward the limit, so the question asked on the
        // page is the fifth, matching the count of 5 checked below.
        for (int i = 0; i < 4; i++) {
            apis.onApiAskEveline(app, "peak?", CacheTools.getAccessToken(app, ""), "").blockingFirst();
        }
        open();
        ask("What does high mean?");
        assertEquals(app.getString(R.string.chat_limit_reached), lastRow());
        assertFalse(activity.findViewById(R.id.edit_gchat_message).isEnabled());
        assertEquals(5, asksOnServer());

        // the quota the server gives shows the limit as the chat opens again
        activity.finish();
        open();
        // Two rows are expected on reopening, the opening row and the limit text. The send button
        // stays disabled because of the server's quota.
        Phone.waitFor(() -> chat.getAdapter().getItemCount() == 2);
        assertEquals(app.getString(R.string.chat_limit_reached), lastRow());
        assertFalse(activity.findViewById(R.id.button_gchat_send).isEnabled());
    }
}
