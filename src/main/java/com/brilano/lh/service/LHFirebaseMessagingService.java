/*
 * Turns incoming Firebase Cloud Messaging pushes into local notifications built from the message's
 * data payload, and caches each refreshed device token.
 */
package com.brilano.lh.service;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.brilano.lh.newlh.remind.NotificationHelper;
import com.brilano.util.CacheTools;

public class LHFirebaseMessagingService extends FirebaseMessagingService {
    private void saveToken(String token) {
        CacheTools.setNotificationToken(getApplicationContext(), token);
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage message) {
        super.onMessageReceived(message);
        Log.i("LhNotification","Message: "+message);
        int notifId = 0;
        try {
            // If notif_id is missing or not a number, notifId stays 0. Integer.parseInt(null) also
            // throws NumberFormatException, so a missing key ends up in the catch as well.
            notifId = Integer.parseInt(message.getData().get("notif_id"));
        } catch (NumberFormatException e) {
            Log.w("LhNotification", "Message without a valid notif_id");
        }
        // The ID is shifted by 200: notif_id "5" shows as notification 205, and a missing or
        // invalid one shows as 200.
        NotificationHelper.showNotification(getApplicationContext(), message.getData().get("title"), message.getData().get("body"), notifId + 200);
    }

    @Override
    public void onNewToken(@NonNull String token) {
        Log.i("LhNotification","Refreshed token");
        saveToken(token);
    }

}
