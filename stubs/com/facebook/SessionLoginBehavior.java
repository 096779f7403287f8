package com.facebook;

/**
 * Stand-in for the Facebook SDK 3.x login behaviours (a sign-in service, not rebuilt): only the one
 * the SDK asks for.
 */
public enum SessionLoginBehavior {
	SSO_WITH_FALLBACK
}
