package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' call Status (a sign-in service, not rebuilt). The stand-in's
 * only call with a status, revoking access, always succeeds, so it carries nothing.
 */
public final class Status {
}
