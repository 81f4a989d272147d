/*
 * Builds and posts one high-priority notification whose tap reopens WelcomeActivity with a
 * "fromNotify" extra set to true. showNotification works in a fixed order: it prepares a custom
 * view, then a back-stack-aware PendingIntent, then registers the channel on API 26 and later.
 * Last, it posts through NotificationManager under the caller's id.
 */
package com.brilano.lh.newlh.remind;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.brilano.lh.R;
import com.brilano.lh.newlh.welcome.WelcomeActivity;
import com.brilano.util.LHUtils;

import java.util.Date;

public abstract class NotificationHelper {

	/**
	 * Posting again with the same nt_id replaces the notification already shown under that id.
	 */
	public static void showNotification(Context context, String title, String content, int nt_id) {

		RemoteViews mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.custom_notification);
		mRemoteViews.setTextViewText(R.id.notification_text_title, title);
		mRemoteViews.setTextViewText(R.id.notification_text_contain, content);
		mRemoteViews.setTextViewText(R.id.notification_text_date, LHUtils.sGetDefaultTime(context, new Date(System.currentTimeMillis())));

		// Tapping the notification brings the app back through WelcomeActivity
		Intent result_intent = new Intent(context, WelcomeActivity.class);

		Bundle extras = new Bundle();
		extras.putBoolean("fromNotify", true);
		result_intent.putExtras(extras);
		result_intent.setAction(Intent.ACTION_MAIN);
		// If WelcomeActivity is already in the task, the activities above it are cleared and the
		// existing instance receives this intent instead of a new one being started.
		result_intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		result_intent.addCategory(Intent.CATEGORY_LAUNCHER);
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
		// Adds the manifest-declared parents of WelcomeActivity, so Back from it follows that
		// hierarchy.
		stackBuilder.addParentStack(WelcomeActivity.class);

		stackBuilder.addNextIntent(result_intent);
		// The (int) cast keeps the low 32 bits of the millisecond clock, so the value can be
		// negative. A fresh request code per call keeps earlier PendingIntents from being
		// overwritten by FLAG_UPDATE_CURRENT.
		int iUniqueId = (int) System.currentTimeMillis();
		PendingIntent resultPendingIntent;
		// From Android 12, a PendingIntent must state its mutability, so FLAG_IMMUTABLE is added
		// only there.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			resultPendingIntent = stackBuilder.getPendingIntent(iUniqueId, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		} else {
			resultPendingIntent = stackBuilder.getPendingIntent(iUniqueId, PendingIntent.FLAG_UPDATE_CURRENT);
		}

		String NOTIFICATION_CHANNEL_ID = "LH-01";
		NotificationCompat.Builder notificationBuilder = null;
		NotificationManager mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// With no NotificationManager, nothing is posted and the method returns silently.
		if (mNM != null) {
			// Channels exist only from API 26. Creating the same id again on a later call does not
			// override settings the user has changed.
			if (Build.VERSION.SDK_INT >= 26) {
				NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "brilaNo-LH", NotificationManager.IMPORTANCE_HIGH);

				mNM.createNotificationChannel(channel);
			}
			// Below API 26 the channel id is ignored, and PRIORITY_MAX with DEFAULT_ALL gives
			// heads-up display with sound and vibration. BigTextStyle lets long content expand.
			notificationBuilder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID).setSmallIcon(R.drawable.notificatino_status_icon)
					.setContentIntent(resultPendingIntent).setAutoCancel(true).setPriority(NotificationCompat.PRIORITY_MAX).setDefaults(NotificationCompat.DEFAULT_ALL)
					.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_android)).setWhen(System.currentTimeMillis())
					.setContentTitle(title).setContentText(content).setStyle(new NotificationCompat.BigTextStyle().bigText(content));

			mNM.notify(nt_id, notificationBuilder.build());
		}
	}
}
