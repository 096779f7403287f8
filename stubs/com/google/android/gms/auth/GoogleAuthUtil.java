package com.google.android.gms.auth;

import android.content.Context;
import android.util.Base64;

/**
 * Stand-in for Google Play services' GoogleAuthUtil (a sign-in service, not rebuilt): the OAuth
 * token is made from the account and the asked scope string. No network.
 */
public final class GoogleAuthUtil {
	private GoogleAuthUtil() {
	}

	public static String getToken(Context context, String accountName, String scope) {
		String token = accountName + "|" + scope;
		return Base64.encodeToString(token.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
	}
}
