package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

/**
 * Stand-in for Google Play services' Google+ account API (a sign-in service, not rebuilt).
 */
public interface Account {
	PendingResult<Status> revokeAccessAndDisconnect(GoogleApiClient googleApiClient);

	String getAccountName(GoogleApiClient googleApiClient);
}
