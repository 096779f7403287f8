package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' OAuth scope names (a sign-in service, not rebuilt).
 */
public final class Scopes {
	public static final String PLUS_LOGIN = "https://www.googleapis.com/auth/plus.login";

	private Scopes() {
	}
}
