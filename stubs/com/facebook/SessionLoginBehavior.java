package com.facebook;

/**
 * Stand-in for the Facebook SDK 3.x login behaviours (a sign-in service, not rebuilt). The stand-in
 * signs in the same way for each.
 */
public enum SessionLoginBehavior {
	SSO_WITH_FALLBACK, SSO_ONLY, SUPPRESS_SSO
}
