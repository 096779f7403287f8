package com.google.android.gsf;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.UUID;

/**
 * Stand-in for Google's push service (GCM) on the device, a push server that is not rebuilt. It
 * takes the "com.google.android.c2dm.intent.REGISTER" and "...UNREGISTER" requests that the app
 * sends to the package com.google.android.gsf and answers, as the service does, with a
 * "com.google.android.c2dm.intent.REGISTRATION" broadcast to the requesting app: "registration_id"
 * for a registration, "unregistered" for an unregistration. The registration id is made from the
 * app's package and the sender id, so it stays the same for one app and sender. No network.
 */
public class PushRegistrationService extends Service {
	public static final String ACTION_REGISTER = "com.google.android.c2dm.intent.REGISTER";
	public static final String ACTION_UNREGISTER = "com.google.android.c2dm.intent.UNREGISTER";

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		PendingIntent app = intent.getParcelableExtra("app");
		String packageName = app.getCreatorPackage();
		Intent answer = new Intent("com.google.android.c2dm.intent.REGISTRATION").setPackage(packageName);
		if (ACTION_REGISTER.equals(intent.getAction())) {
			String sender = intent.getStringExtra("sender");
			answer.putExtra("registration_id", sender + ":" + UUID.nameUUIDFromBytes((packageName + "/" + sender).getBytes()));
		} else {
			answer.putExtra("unregistered", packageName);
		}
		sendBroadcast(answer);
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
