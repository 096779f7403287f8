package com.google.android.gms.plus.model.people;

/**
 * Stand-in for Google Play services' Google+ person (a sign-in service, not rebuilt).
 */
public interface Person {
	String getDisplayName();
}
