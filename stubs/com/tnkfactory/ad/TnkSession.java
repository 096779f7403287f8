package com.tnkfactory.ad;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Tnk ad SDK's session (an ad service, not rebuilt): it only logs the start.
 */
public class TnkSession {
	public static void applicationStarted(Context context) {
		Log.i("TnkSession", "application started: " + context.getPackageName());
	}
}
