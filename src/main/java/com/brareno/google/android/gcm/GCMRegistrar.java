package com.brareno.google.android.gcm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

/**
 * Client side of GCM registration. It asks Google's push service (in the Google services
 * framework package) for a registration id, keeps the id that the app's receiver hands back, and
 * keeps the retry backoff that GCMBroadcastReceiver doubles after each failed try. The service
 * answers with a "com.google.android.c2dm.intent.REGISTRATION" broadcast to the app.
 */
public final class GCMRegistrar {
	private static final String GSF_PACKAGE = "com.google.android.gsf";
	private static final String ACTION_REGISTER = "com.google.android.c2dm.intent.REGISTER";
	private static final String ACTION_UNREGISTER = "com.google.android.c2dm.intent.UNREGISTER";
	private static final String EXTRA_APPLICATION = "app";
	private static final String EXTRA_SENDER = "sender";
	private static final String PREFERENCES = "com.brareno.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";
	private static final String PROPERTY_BACKOFF = "backoff";
	private static final int DEFAULT_BACKOFF_MS = 3000;

	private GCMRegistrar() {
	}

	/**
	 * Throws UnsupportedOperationException when the device has no Google services framework.
	 */
	public static void checkDevice(Context context) {
		try {
			context.getPackageManager().getPackageInfo(GSF_PACKAGE, 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new UnsupportedOperationException("Device does not have package " + GSF_PACKAGE);
		}
	}

	/**
	 * Throws IllegalStateException when the app does not declare its C2D_MESSAGE permission or has
	 * no receiver for the registration and message actions.
	 */
	public static void checkManifest(Context context) {
		PackageManager pm = context.getPackageManager();
		String packageName = context.getPackageName();
		String permission = packageName + ".permission.C2D_MESSAGE";
		try {
			pm.getPermissionInfo(permission, 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("Application does not define permission " + permission);
		}
		String[] actions = { "com.google.android.c2dm.intent.REGISTRATION", "com.google.android.c2dm.intent.RECEIVE" };
		for (String action : actions) {
			if (pm.queryBroadcastReceivers(new Intent(action).setPackage(packageName), 0).isEmpty()) {
				throw new IllegalStateException("No receiver for action " + action);
			}
		}
	}

	/**
	 * Starts a registration with a fresh backoff; the id arrives later at the app's receiver.
	 */
	public static void register(Context context, String senderId) {
		resetBackoff(context);
		internalRegister(context, senderId);
	}

	static void internalRegister(Context context, String senderId) {
		Intent intent = new Intent(ACTION_REGISTER);
		intent.setPackage(GSF_PACKAGE);
		intent.putExtra(EXTRA_APPLICATION, PendingIntent.getBroadcast(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
		intent.putExtra(EXTRA_SENDER, senderId);
		context.startService(intent);
	}

	static void internalUnregister(Context context) {
		Intent intent = new Intent(ACTION_UNREGISTER);
		intent.setPackage(GSF_PACKAGE);
		intent.putExtra(EXTRA_APPLICATION, PendingIntent.getBroadcast(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
		context.startService(intent);
	}

	/**
	 * The kept registration id, or "" when the app is not registered.
	 */
	public static String getRegistrationId(Context context) {
		return getPreferences(context).getString(PROPERTY_REG_ID, "");
	}

	static void setRegistrationId(Context context, String regId) {
		getPreferences(context).edit().putString(PROPERTY_REG_ID, regId).commit();
	}

	static boolean isRegistered(Context context) {
		return getRegistrationId(context).length() > 0;
	}

	static int getBackoff(Context context) {
		return getPreferences(context).getInt(PROPERTY_BACKOFF, DEFAULT_BACKOFF_MS);
	}

	static void setBackoff(Context context, int backoff) {
		getPreferences(context).edit().putInt(PROPERTY_BACKOFF, backoff).commit();
	}

	static void resetBackoff(Context context) {
		setBackoff(context, DEFAULT_BACKOFF_MS);
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
