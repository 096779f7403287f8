package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.Random;

/**
 * Stand-in for Google Play services' sign-in screen (a sign-in service, not rebuilt), the
 * resolution that a SIGN_IN_REQUIRED ConnectionResult starts for result. There is no account on
 * this machine, so it answers as a device whose user picks an account and grants the asked
 * scopes: it keeps that account and those scopes and finishes with RESULT_OK at once. The
 * sign-in lives in the app's preferences, where GoogleApiClient and Plus read it.
 */
public class SignInActivity extends Activity {
	static final String EXTRA_SCOPES = "scopes";
	private static final String STORE = "com.google.android.gms.signin";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences.Editor editor = store(this).edit();
		if (getAccountName(this) == null) {
			editor.putString("account", "user" + (100000 + new Random().nextInt(900000)) + "@gmail.example");
		}
		editor.putString("scopes", getIntent().getStringExtra(EXTRA_SCOPES)).commit();
		setResult(RESULT_OK);
		finish();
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
