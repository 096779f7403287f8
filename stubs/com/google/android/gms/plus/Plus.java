package com.google.android.gms.plus;

import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.SignInActivity;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.plus.model.people.Person;

/**
 * Stand-in for Google Play services' Google+ API (a sign-in service, not rebuilt). The account and
 * the current person are the user signed in on the stand-in's sign-in screen; the person's display
 * name is the account's user name. No network.
 */
public final class Plus {
	public static final Api API = new Api();
	public static final Scope SCOPE_PLUS_LOGIN = new Scope(Scopes.PLUS_LOGIN);

	public static final Account AccountApi = new Account() {
		@Override
		public PendingResult<Status> revokeAccessAndDisconnect(GoogleApiClient googleApiClient) {
			SignInActivity.revokeAccess(googleApiClient.getContext());
			googleApiClient.disconnect();
			return new PendingResult<Status>(new Status());
		}

		@Override
		public String getAccountName(GoogleApiClient googleApiClient) {
			return SignInActivity.getAccountName(googleApiClient.getContext());
		}
	};

	public static final People PeopleApi = new People() {
		@Override
		public Person getCurrentPerson(GoogleApiClient googleApiClient) {
			String accountName = SignInActivity.getAccountName(googleApiClient.getContext());
			final String displayName = accountName.substring(0, accountName.indexOf('@'));
			return new Person() {
				@Override
				public String getDisplayName() {
					return displayName;
				}
			};
		}
	};

	private Plus() {
	}
}
