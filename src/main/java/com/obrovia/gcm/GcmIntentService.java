/*
 * Handles incoming push intents on the IntentService worker thread. onHandleIntent reads the
 * message type from the intent and acts on the extras in one of three ways. Send errors, deleted
 * messages and type "1" messages post a system notification. Type "2" messages store their text
 * under PUSH_NOTIFICATION_KEY in the shared user preferences. After the try block, on the normal
 * path and after a caught NullPointerException, the intent is passed to
 * GcmBroadcastReceiver.completeWakefulIntent.
 */
package com.obrovia.gcm;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.support.v4.app.bk;
import android.support.v4.app.bl;
import android.util.Log;

import com.google.android.gms.d.a;
import com.obrovia.api.Variables;
import com.obrovia.ui.SplashScreen;
import com.presspadapp.enduromagazine.R;

public class GcmIntentService extends IntentService {
	/**
	 * Every notification uses this one id, so a new message replaces the one still shown instead
	 * of adding another.
	 */
	public static final int NOTIFICATION_ID = 1;
	private NotificationManager mNotificationManager;
	bl builder;
	private String TAG = "GCM";
	public static final String PUSH_NOTIFICATION_KEY = "push_text";

	public GcmIntentService() {
		super("GcmIntentService");
	}
	/**
	 * Each call overwrites the previously saved message. commit writes synchronously, which runs
	 * here on the service's worker thread.
	 */
	private void saveNorification(String message) {
		// Variables.preferences is shared and created lazily here.
		if (Variables.preferences == null) {
			Variables.preferences = getSharedPreferences("user_preferences", Context.MODE_PRIVATE);
		}
		SharedPreferences.Editor editor = Variables.preferences.edit();
		editor.putString(PUSH_NOTIFICATION_KEY, message);
		editor.commit();
	}
	private void sendNotification(String msg) {
		mNotificationManager = (NotificationManager) this .getSystemService(Context.NOTIFICATION_SERVICE);
		// Tapping the notification opens SplashScreen. With request code 0 and no flags, repeated
		// calls match the same PendingIntent.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				new Intent(this, SplashScreen.class), 0);

		Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
		bl mBuilder =
		        new bl(this)
		        .a(R.drawable.ic_stat)
		        .a(getString(R.string.app_name))
		        .a(new bk().c(msg))
		        .a(largeIcon)
				.b(msg)
				.d(true)
				.a(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
		mBuilder.a(contentIntent);
		// The object returned by mBuilder.b() is posted under NOTIFICATION_ID.
		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.b());
	}
	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			Bundle extras = intent.getExtras();
			a gcm = a.a(this);
			String messageType = gcm.a(intent);
			// If getExtras returns null, this line throws a NullPointerException, which the catch
			// below logs.
			if (!extras.isEmpty()) {
				if ("send_error".equals(messageType)) {
					sendNotification("Send error: " + extras.toString());
				} else if ("deleted_messages".equals(messageType)) {
					sendNotification("Deleted messages on server: " +extras.toString());
				} else if ("gcm".equals(messageType)) {
					// A missing "type" or "message" extra makes get return null, and toString then
					// throws into the catch below. Type values other than "1" and "2" are only
					// logged.
					if(extras.get("type").toString().equals("1")){
						sendNotification(extras.get("message").toString());
					}else if(extras.get("type").toString().equals("2")){
						saveNorification(extras.get("message").toString());
					}
					Log.i(TAG, "Received: " + extras.toString());
				}
			}
		}catch(NullPointerException e){
			Log.e("Push","Nullpointer");
			e.printStackTrace();
		}
		// Not reached if an exception other than NullPointerException escapes the try block.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}
}
