package com.facebook;

/**
 * Stand-in for the Facebook SDK 3.x audience of what the app posts (a sign-in service, not rebuilt).
 */
public enum SessionDefaultAudience {
	ONLY_ME
}
