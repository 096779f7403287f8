package kr.co.cashslide;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * Stand-in for the Cashslide ad SDK (an ad service, not rebuilt): it records the app's first
 * launch once, in its own preferences, and logs it.
 */
public class Cashslide {
	private final Context context;
	private final String appId;

	public Cashslide(Context context, String appId) {
		this.context = context;
		this.appId = appId;
	}

	public void appFirstLaunched() {
		SharedPreferences prefs = context.getSharedPreferences("cashslide", Context.MODE_PRIVATE);
		if (!prefs.getBoolean("launched_" + appId, false)) {
			prefs.edit().putBoolean("launched_" + appId, true).commit();
			Log.i("Cashslide", "first launch of " + appId);
		}
	}
}
