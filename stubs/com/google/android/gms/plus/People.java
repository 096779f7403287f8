package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;

/**
 * Stand-in for Google Play services' Google+ people API (a sign-in service, not rebuilt).
 */
public interface People {
	Person getCurrentPerson(GoogleApiClient googleApiClient);
}
