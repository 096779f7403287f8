/*
 * Receives a broadcast that carries a "referrer" extra and stores that value with a timestamp in
 * two private SharedPreferences files. It then hands the same intent to further receivers named
 * under "forward" in this receiver's manifest meta-data. onReceive writes the preferences first
 * and calls forwardToChain afterwards, even when the writes throw. The timestamp helpers share one
 * pattern and zone, so a stored value parses back.
 */
package com.brareno.core.internal;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class ReferrerReceiver extends BroadcastReceiver {
	public static final String PREFKEY = "referrer_shared_preference";
	public static final String PREFKEY_INVITATION = "referrer_shared_preference_for_invitation";
	public static final String REFERRER = "referrer";
	public static final String TIMESTAMP = "timestamp";

	/**
	 * current timestamp to string, for storing in local cache data
	 * 
	 * @return date to string
	 */
	private static String formatTimestamp()  {
		// Produces 14 digits from year to second in a fixed GMT+9 zone, regardless of the device's
		// zone.
		Date now = new Date();
		java.text.DateFormat df = new SimpleDateFormat("yyyyMMddHHmmss",
				Locale.KOREA);
		df.setTimeZone(TimeZone.getTimeZone("GMT+9"));
		return df.format(now);
	}
	
	private static Date parseTimestamp(String timestamp) throws ParseException {
		// Mirrors formatTimestamp's pattern and zone; text in any other form throws
		// ParseException.
		java.text.DateFormat df = new SimpleDateFormat("yyyyMMddHHmmss",
				Locale.KOREA);
		df.setTimeZone(TimeZone.getTimeZone("GMT+9"));
		return df.parse(timestamp);
	}

	/**
	 * Dispatches the intent data to multiple BroadcastReceivers. The forward
	 * value should be separated by ';' for each BroadcastReceiver full qualified
	 * class name.
	 * 
	 * @param context
	 *            context
	 * @param intent
	 *            intent
	 */
	private static void forwardToChain(Context context, Intent intent) {
		// Meta-data is read from this receiver's own manifest entry; if it is not declared there,
		// NameNotFoundException is logged and nothing is forwarded.
		final ComponentName thisComponent = new ComponentName(context,
				ReferrerReceiver.class);
		try {
			PackageManager packageManager = context.getPackageManager();
			ActivityInfo receiverInfo = packageManager.getReceiverInfo(thisComponent,
					PackageManager.GET_META_DATA);
			Bundle metaData = receiverInfo.metaData;
			if (metaData == null) {
				Log.d("pplus", "[ReferrerReceiver] no meta-data");
				return;
			}
			String[] forwards = null;
			Object value = metaData.get("forward");
			if (value == null) {
				forwards = null;
			} else if (value instanceof String[]) {
				forwards = (String[]) value;
			} else if (value instanceof String) {
				// A single string is split on semicolons with surrounding spaces removed, so "a.B
				// ; c.D" yields a.B and c.D.
				forwards = ((String) value).split("\\s*;\\s*");
			} else {
				// This exception is not caught in this method and reaches onReceive.
				throw new RuntimeException("forward value should be either string or string-array");
			}
			if (forwards == null) {
				Log.d("pplus", "[ReferrerReceiver] no forward value");
				return;
			}
			// Each target is built with its no-argument constructor and runs synchronously inside
			// this call; a failure in one is logged and the loop goes on. Empty names are skipped,
			// and a reference to this class is refused so the chain cannot recurse into itself.
			for (int i = 0; i < forwards.length; i++) {
				String otherReceiver = forwards[i];
				try {
					if (otherReceiver.length() != 0) {
						Class<?> otherReceiverClass = Class.forName(otherReceiver);
						if (otherReceiverClass.equals(ReferrerReceiver.class)) {
							Log.e("pplus",
									"[ReferrerReceiver] self recursive chain found");
						} else {
							BroadcastReceiver receiver = (BroadcastReceiver) otherReceiverClass
									.newInstance();
							receiver.onReceive(context, intent);
						}
					}
				} catch (Exception ex) {
					Log.e("pplus", "[ReferrerReceiver] execution of " + otherReceiver
							+ " failed", ex);
				}
			}
		} catch (PackageManager.NameNotFoundException ignore) {
			Log.d("pplus",
					thisComponent.getClassName()
							+ " is not registered as INSTALL_REFERRER's receiver");
		}
	}

	/**
	 * Same creation and self-check as the loop in forwardToChain for one class name, but failures
	 * propagate to the caller.
	 */
	private static void invokeReceiverClass(String receiverClassName,
			Context context, Intent intent) throws ClassNotFoundException,
			IllegalAccessException, InstantiationException {
		if (receiverClassName.length() == 0)
			return;
		Class<?> receiverClass = Class.forName(receiverClassName);
		if (receiverClass.equals(ReferrerReceiver.class)) {
			Log.e("pplus", "[ReferrerReceiver] self recursive chain found");
		} else {
			BroadcastReceiver instance = (BroadcastReceiver) receiverClass.newInstance();
			instance.onReceive(context, intent);
		}
	}

	/**
	 * Same parsing of the "forward" value as forwardToChain; returns null when the key is absent.
	 */
	private static String[] getForwardTargets(Bundle metaData) {
		String[] forwards = null;
		Object value = metaData.get("forward");
		if (value == null) {
			forwards = null;
		} else if (value instanceof String[]) {
			forwards = (String[]) value;
		} else if (value instanceof String) {
			forwards = ((String) value).split("\\s*;\\s*");
		} else {
			throw new RuntimeException(
					"forward value should be either string or string-array");
		}
		return forwards;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String referrer = intent.getStringExtra("referrer");
		// A missing extra is stored as an empty string, so a receipt is still recorded.
		if (referrer == null) {
			referrer = "";
		}
		Log.d("pplus", "install referrer received: " + referrer);

		try {
			SharedPreferences pref = context.getSharedPreferences(PREFKEY,
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			editor.putString(REFERRER, referrer);
			editor.putString(TIMESTAMP, formatTimestamp());
			// commit writes synchronously; each file gets its own formatTimestamp call, so the two
			// timestamps can differ by a second.
			editor.commit();
			
			pref = context.getSharedPreferences(PREFKEY_INVITATION,
					Context.MODE_PRIVATE);
			editor = pref.edit();
			editor.putString(REFERRER, referrer);
			editor.putString(TIMESTAMP, formatTimestamp());
			editor.commit();
		} catch (RuntimeException ex) {
			try {
				forwardToChain(context, intent);
			} catch (RuntimeException forwardEx) {
				Log.e("pplus", "referrer receiver chain throwed error", forwardEx);
			}
			throw ex;
		}
		forwardToChain(context, intent);
	}
}
