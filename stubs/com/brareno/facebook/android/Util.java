package com.brareno.facebook.android;

import android.content.Context;
import android.webkit.CookieManager;

/**
 * Stand-in for the older Facebook SDK's Util, repackaged under the SDK's name (a sign-in service,
 * not rebuilt): it clears the web login's cookies.
 */
public final class Util {
	private Util() {
	}

	public static void clearCookies(Context context) {
		CookieManager.getInstance().removeAllCookies(null);
	}
}
