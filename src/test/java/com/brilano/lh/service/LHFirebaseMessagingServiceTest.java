/*
 * Feeds push messages to LHFirebaseMessagingService through handleIntent, the way Firebase
 * delivers them. It checks the notification posted on the shadow NotificationManager: its channel,
 * its title and body, and that its content intent ends at WelcomeActivity.
 */
package com.brilano.lh.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.brilano.lh.newlh.welcome.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LHFirebaseMessagingServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** A push message, as Firebase hands it to the service, becomes a notification that opens the app. */
    @Test
    public void pushMessageBecomesANotificationThatOpensTheApp() {
        LHFirebaseMessagingService service = Robolectric.setupService(LHFirebaseMessagingService.class);
        // The title, body and notif_id extras are read as the message's data.
        service.handleIntent(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("title", "New article").putExtra("body", "Read about your fertile days").putExtra("notif_id", "5"));

        // The test expects notif_id 5 to be posted as notification 205.
        Notification shown = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(205);
        assertEquals("LH-01", shown.getChannelId());
        assertEquals("New article", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Read about your fertile days", shown.extras.getString(Notification.EXTRA_TEXT));
        // The pending intent may hold a back stack, so its last intent is the one that opens.
        Intent[] opened = shadowOf(shown.contentIntent).getSavedIntents();
        assertEquals(WelcomeActivity.class.getName(), opened[opened.length - 1].getComponent().getClassName());
    }

    /** A message that carries no id is still shown, under the base id. */
    @Test
    public void pushMessageWithoutAnIdIsStillShown() {
        LHFirebaseMessagingService service = Robolectric.setupService(LHFirebaseMessagingService.class);
        service.handleIntent(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("title", "New article").putExtra("body", "Read"));

        // With no notif_id, the test expects notification id 200.
        Notification shown = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(200);
        assertEquals("New article", shown.extras.getString(Notification.EXTRA_TITLE));
    }
}
