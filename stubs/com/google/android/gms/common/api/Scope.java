package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' OAuth Scope (a sign-in service, not rebuilt).
 */
public final class Scope {
	final String uri;

	public Scope(String uri) {
		this.uri = uri;
	}
}
