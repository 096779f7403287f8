package com.google.android.gms.common.api;

/**
 * Stand-in for a Google Play services API token, such as Plus.API (a sign-in service, not
 * rebuilt). The stand-in client serves every API alike, so it carries nothing.
 */
public final class Api {
}
