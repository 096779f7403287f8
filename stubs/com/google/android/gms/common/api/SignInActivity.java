package com.google.android.gms.common.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Random;

import signin.stub.SignInScreen;

/**
 * Stand-in for Google Play services' sign-in screen (a sign-in service, not rebuilt), the
 * resolution that a SIGN_IN_REQUIRED ConnectionResult starts for result: the stand-ins' sign-in
 * screen. There is no account on this machine, so OK answers as a device whose user picks an
 * account and grants the asked scopes: it keeps that account and those scopes and finishes with
 * RESULT_OK; back cancels. The sign-in lives in the app's preferences, where GoogleApiClient and
 * Plus read it.
 */
public class SignInActivity extends SignInScreen {
	static final String EXTRA_SCOPES = "scopes";
	private static final String STORE = "com.google.android.gms.signin";

	@Override
	protected void answer(int resultCode) {
		if (resultCode == RESULT_OK) {
			SharedPreferences.Editor editor = store(this).edit();
			if (getAccountName(this) == null) {
				editor.putString("account", "user" + (100000 + new Random().nextInt(900000)) + "@gmail.example");
			}
			editor.putString("scopes", getIntent().getStringExtra(EXTRA_SCOPES)).commit();
		}
		super.answer(resultCode);
	}

	public static String getAccountName(Context context) {
		return store(context).getString("account", null);
	}

	static String getGrantedScopes(Context context) {
		return store(context).getString("scopes", null);
	}

	/**
	 * Takes the grant back; the device keeps its account.
	 */
	public static void revokeAccess(Context context) {
		store(context).edit().remove("scopes").commit();
	}

	private static SharedPreferences store(Context context) {
		return context.getSharedPreferences(STORE, Context.MODE_PRIVATE);
	}
}
