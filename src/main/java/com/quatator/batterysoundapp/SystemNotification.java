/*
 * Builds and posts notifications. An instance gathers the title, text, icon name, tap intent and
 * flags through one of three constructors. show() creates the high-importance
 * "NotificationChannel" on Android O and later, looks up the icon by name among the app's mipmaps,
 * and posts under the instance's id, so a later post with the same id replaces it and
 * cancelNotification removes it. The static helpers return ready Notification objects for other
 * channels without posting them, and showNotification fills in a blank title or text before
 * posting through show().
 */
package com.quatator.batterysoundapp;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

public class SystemNotification {
	
	Context context;
	String title;
	String text;
	/**
	 * Mipmap name used unless the second constructor passes another one.
	 */
	String image = "ic_sms_failed_white_18dp";
	Intent intent;
	int id;
	boolean autoCancel = false;
	boolean ongoing = false;
	boolean sound = true;
	
	String subText;
	String ticker = "Notification";
	
	public SystemNotification(String title, String text, Context context, int id, Intent intent){
		this.title = title;
		this.text = text;
		this.context = context;
		this.id = id;
		this.intent = intent;
	}
	
	public SystemNotification(String title, String text, String image, Context context, int id, Intent intent){
		this.title = title;
		this.text = text;
		this.image = image;
		this.context = context;
		this.id = id;
		this.intent = intent;
	}

	/**
	 * Only this constructor sets autoCancel, sound and ongoing. The other two keep the defaults:
	 * no auto-cancel, not ongoing, sound on.
	 */
	public SystemNotification(String title, String subText, String text, Context context, int id, Intent intent, boolean autoCancel, boolean sound, boolean ongoing){
		this.title = title;
		this.subText = subText;
		this.text = text;
		this.context = context;
		this.id = id;
		this.intent = intent;
		this.autoCancel = autoCancel;
		this.sound = sound;
		this.ongoing = ongoing;
	}
	
	public void show(){
		
		try {
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// Repeating this on every show() is allowed, because an existing channel with the same
			// id keeps its importance and only its name and description are updated.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
				CharSequence name = "Notification Channel";
				String description = "Notification Channel";
				String NOTIFICATION_CHANNEL_ID = "NotificationChannel";
				int importance = NotificationManager.IMPORTANCE_HIGH;
				NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, name, importance);
				notificationChannel.setDescription(description);
				notificationChannel.enableLights(true);
				notificationChannel.setLightColor(Color.BLUE);
				notificationChannel.enableVibration(true);
				notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
				notificationChannel.setShowBadge(false);
				notificationManager.createNotificationChannel(notificationChannel);
			}
			Resources resources = context.getResources();
			String packageName = "com.quatator.batterysoundapp";
			// getIdentifier returns 0 when no mipmap with that name exists in the package.
			int icon = resources.getIdentifier(packageName+":mipmap/"+image, null, null);
			long notifyWhen = System.currentTimeMillis();
			Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			PendingIntent pendingIntent = null;
			if (intent != null) {
				// The notification id is also the request code, so each id has its own
				// PendingIntent, and FLAG_UPDATE_CURRENT replaces its extras when the same id is
				// posted again.
				pendingIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			}
			// A title that Globals.isValidValue rejects is replaced by the notification string
			// from resources.
			if (!Globals.isValidValue(title))title = Globals.getStringFromResources(R.string.notification, context);
			String NOTIFICATION_CHANNEL_ID = "NotificationChannel";
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
					.setSmallIcon(icon)
					.setPriority(Notification.PRIORITY_HIGH)
					.setDefaults(Notification.DEFAULT_ALL)
					.setTicker(ticker)
					.setWhen(notifyWhen)
					.setAutoCancel(autoCancel)
					.setOngoing(ongoing)
					.setContentTitle(title)
					.setContentText(text)
					.setStyle(new NotificationCompat.BigTextStyle().bigText(text));
			if (pendingIntent != null) {
				mBuilder.setContentIntent(pendingIntent);
			}
			if (sound) {
				mBuilder.setSound(alarmSound);
			}
			// An exception at any step, from creating the channel to posting, is printed and
			// swallowed, so callers get no sign of failure.
			notificationManager.notify(id, mBuilder.build());
		}catch(Exception e) {
			e.printStackTrace();
		}
	}

	public static void cancelNotification(Context context, int id) {
		try{
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(id);
		}
		catch(Exception e){}
	}

	/**
	 * Targets ServiceChannel but does not create it. On Android O and later the channel must
	 * already exist for the notification to appear. The notification is returned, not posted.
	 */
	public static Notification getNotification(Context context, String title, String msg, String image, int id) {
		Intent myIntent = new Intent(context, MainActivity.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, id, myIntent, PendingIntent.FLAG_IMMUTABLE);
		Resources resources = context.getResources();
		String PackageName = "com.quatator.batterysoundapp";
		String SERVICE_CHANNEL_ID = "ServiceChannel";
		int icon = resources.getIdentifier(PackageName+":mipmap/"+image, null, null);
		Notification notification = new NotificationCompat.Builder(context, SERVICE_CHANNEL_ID)
				.setContentTitle(title)
				.setContentText(msg)
				.setSmallIcon(icon)
				.setPriority(android.app.Notification.PRIORITY_HIGH)
				.setDefaults(Notification.DEFAULT_ALL)
				.setContentIntent(pendingIntent).build();
		return notification;
	}

	/**
	 * Creates CHANNEL_ID at low importance before building. On Android O and later the channel's
	 * importance governs, so the high priority set below applies only on older versions. The
	 * notification is returned, not posted.
	 */
	public static Notification getForegroundServiceNotification(Context context, String description, String title, String msg, String image, int id, String CHANNEL_ID) {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			NotificationChannel serviceChannel = new NotificationChannel( CHANNEL_ID, description, NotificationManager.IMPORTANCE_LOW );
			NotificationManager manager = context.getSystemService( NotificationManager.class );
			manager.createNotificationChannel( serviceChannel );
		}
		Intent myIntent = new Intent(context, MainActivity.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, id, myIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		Resources resources = context.getResources();
		String PackageName = "com.quatator.batterysoundapp";
		int icon = resources.getIdentifier(PackageName+":mipmap/"+image, null, null);
		Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID)
				.setContentTitle(title)
				.setContentText(msg)
				.setSmallIcon(icon)
				.setPriority(android.app.Notification.PRIORITY_HIGH)
				.setDefaults(Notification.DEFAULT_ALL)
				.setContentIntent(pendingIntent)
				.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.app_icon)).build();
		return notification;
	}
	
	/**
	 * Tapping the notification opens cls with the bundle's extras. autoCancel is false, so the
	 * notification stays after the tap. A blank title becomes the app name and a blank text
	 * becomes the notification string. Any exception is dropped.
	 */
	public static void showNotification(Context context, String title, String subText, String text, boolean sound, boolean ongoing, int id, Class<?> cls, Bundle bundle) {
		try{
			Resources resources = context.getResources();
			Intent intent = new Intent(context, cls);
			if (bundle!=null){
				intent.putExtras(bundle);
			}
			if (!Globals.isValidValue(title))title = resources.getString(R.string.app_name);
			if (!Globals.isValidValue(text))text = resources.getString(R.string.notification);
			SystemNotification systemNotification = new SystemNotification(title, subText, text, context, id, intent, false, sound, ongoing);
			systemNotification.show();
		}
		catch(Exception e){}
	}
}
