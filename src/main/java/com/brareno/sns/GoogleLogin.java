/*
 * Signs in through GoogleApiClient with the Plus login and email scopes, then finishes with an
 * OAuth token or an error detail. The first successful connection revokes access and reconnects. A
 * later connection failure stores mConnectionResult and starts its resolution, and
 * onActivityResult reconnects after RESULT_OK. Only a connection made while mConnectionResult is
 * set fetches the token, which happens on an AsyncTask. The static bundle keys must be set by the
 * caller before starting.
 */
package com.brareno.sns;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;

public class GoogleLogin extends Activity {

	public static final String TAG = "pplus_GoogleLogin";
	public static boolean DEBUG = false;
	/**
	 * 실패했을때 return value
	 */
	public static final int RESULT_FAILED = -2;
	/**
	 * 오류가 난 경우에 오류 메시지를 확인하기 위한 key
	 */
	public static String BUNDLE_KEY_ERROR_DETAIL;

	/**
	 * 성공했을때 dataIntent에서 access token을 추출하기 위한 key
	 */
	public static String BUNDLE_KEY_ACCESS_TOKEN;

	/**
	 * Request code for auto Google Play Services error resolution.
	 */
	private static final int REQUEST_CODE_SIGN_IN = 1;

	private static final int REQUEST_CODE_GET_GOOGLE_PLAY_SERVICES = 2;

	private GoogleApiClient mGoogleApiClient;
	/**
	 * Null until onConnectionFailed runs. While it is null, onConnected revokes access instead of
	 * fetching a token.
	 */
	private ConnectionResult mConnectionResult;

	private AsyncTask<Void, Void, String> mTask;

	/**
	 * Requested as a client scope and appended to the token scope string.
	 */
	private static final String SCOPE_EMAIL = "https://www.googleapis.com/auth/userinfo.email";

	public static final boolean isAvailable(Context context) {
		return GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// google play service가 설치되지 않았으면 stop
		int serviceStatus = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (serviceStatus != ConnectionResult.SUCCESS) {
			// This failure carries no intent data, so no error detail is returned.
			setResult(RESULT_FAILED);
			finish();
			return;
		}

		mGoogleApiClient = new GoogleApiClient.Builder(this).addApi(Plus.API).addScope(Plus.SCOPE_PLUS_LOGIN)
				.addScope(new Scope(SCOPE_EMAIL)).addConnectionCallbacks(mConnectionCallback)
				.addOnConnectionFailedListener(mConnectionFailed).build();

		// log-in 단계가 따로 존재하는 것이 아닌 처음 connect() 요청시 task를 다 수행함 (disconnect()가
		// 호출되기 전까지는 connection을 끊는것이 아님)
		mGoogleApiClient.connect();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mTask != null) {
			mTask.cancel(true);
			mTask = null;
		}

		if (mGoogleApiClient != null) {
			// Callbacks are unregistered before the disconnect so that none of them reaches the
			// finished activity.
			mGoogleApiClient.unregisterConnectionCallbacks(mConnectionCallback);
			mGoogleApiClient.unregisterConnectionFailedListener(mConnectionFailed);
			mGoogleApiClient.disconnect();
			mGoogleApiClient = null;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (DEBUG) Log.v(TAG, "onActivityResult:" + requestCode + ", " + resultCode);

        // Only the resolution started in onConnectionFailed uses this code. RESULT_OK reconnects
        // unless a connection is already up or pending; RESULT_CANCELED finishes as a cancel;
        // any other code fails.
        if (requestCode == REQUEST_CODE_SIGN_IN) {
            if (resultCode == RESULT_OK && (!mGoogleApiClient.isConnected()) && (!mGoogleApiClient.isConnecting())) {
            	if (DEBUG) Log.v(TAG, "onActivityResult - try to connect");
                mGoogleApiClient.connect();
            } else {
                /** 사용자가 취소한 경우 RESULT_CANCELED, 그 외에는 오류로 처리 */
            	if (resultCode == RESULT_CANCELED) {
            		setResult(RESULT_CANCELED);
            		finish();
            	} else {
            		// An empty string is kept as the detail, because setError replaces only null
            		// with "Unknown".
            		setError("");
            	}
            }
        }
	}

	private GoogleApiClient.ConnectionCallbacks mConnectionCallback = new GoogleApiClient.ConnectionCallbacks() {

		@Override
		public void onConnected(Bundle connectionHint) {
			if (DEBUG) Log.v(TAG, "onConnected");
			if (mConnectionResult == null) {
				/**
				 * 아직 resolution 과정을 거치지 않은 경우, 기존 access를 revoke하고 다시 connect함
				 */
				if (DEBUG) Log.v(TAG, "revokeAccessAndDisconnect");
				// After the revoke completes, the client disconnects and connects again. Each
				// connection that succeeds while mConnectionResult is still null repeats this
				// revoke.
				Plus.AccountApi.revokeAccessAndDisconnect(mGoogleApiClient).setResultCallback(
						new ResultCallback<com.google.android.gms.common.api.Status>() {
							@Override
							public void onResult(com.google.android.gms.common.api.Status status) {
								mGoogleApiClient.disconnect();
								mGoogleApiClient.connect();
							}
						});

			} else {
				try {
					final Context context = getApplicationContext();
					// The person and the account name are used only for logging; the account name
					// also selects the token.
					final Person person = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);
					final String accountName = Plus.AccountApi.getAccountName(mGoogleApiClient);

					if (DEBUG) Log.i(TAG,
							"Person:" + (person != null ? person.getDisplayName() : "Unknown"));
					if (DEBUG) Log.i(TAG, "AccountName:" + accountName);

					if (mTask != null) {
						mTask.cancel(true);
					}

					mTask = new AsyncTask<Void, Void, String>() {

						@Override
						protected String doInBackground(Void... params) {

							String accessToken = null;
							try {
								// The scope string has the form "oauth2:" followed by the Plus
								// login scope, a space and SCOPE_EMAIL.
								String scope = "oauth2:" + Scopes.PLUS_LOGIN + " " + SCOPE_EMAIL;
								// getToken blocks, so it runs in the background. A failure leaves
								// the token null, which onPostExecute reports through
								// setError(null) as "Unknown".
								accessToken = GoogleAuthUtil.getToken(context, accountName, scope);
							} catch (Exception e) {
								e.printStackTrace();
							}
							
							return accessToken;
						}

						@Override
						protected void onPostExecute(String result) {
							if (DEBUG) Log.i(TAG, "AccessToken received:" + (result != null));
							mTask = null;
							if(result != null)
							{
								setAccessToken(result);
							}
							else
							{
								setError(null);
							}
							
						}

					}.execute();
				} catch (Exception e) {
					// Exceptions thrown while reading the account or starting the task also end in
					// an "Unknown" error.
					e.printStackTrace();
					setError(null);
				}

			}
		}

		@Override
		public void onConnectionSuspended(int errorCode) {
			// 연결이 끊기면 다시 connect
			if (DEBUG) Log.v(TAG, "onConnectionSuspended");
			mGoogleApiClient.connect();
		}
	};

	private GoogleApiClient.OnConnectionFailedListener mConnectionFailed = new GoogleApiClient.OnConnectionFailedListener() {

		@Override
		public void onConnectionFailed(ConnectionResult result) {
			if (DEBUG) Log.v(TAG, "onConnectionFailed");
			// Stored first, so that the next onConnected takes the token branch.
			mConnectionResult = result;

			if (!result.hasResolution()) {
				setError(null);
				return;
			}

			try {
				// Starts the resolution UI; its outcome comes back to onActivityResult under
				// REQUEST_CODE_SIGN_IN.
				mConnectionResult.startResolutionForResult(GoogleLogin.this, REQUEST_CODE_SIGN_IN);
			} catch (IntentSender.SendIntentException e) {
				e.printStackTrace();
				setError(null);
			}
		}
	};

	/**
	 * Returns the token under BUNDLE_KEY_ACCESS_TOKEN with RESULT_OK and ends the activity.
	 */
	private void setAccessToken(String accessToken) {
		Intent data = new Intent();
		data.putExtra(BUNDLE_KEY_ACCESS_TOKEN, accessToken);
		setResult(RESULT_OK, data);
		finish();
	}

	private void setError(String errorMsg) {
		Intent data = new Intent();

		if (errorMsg == null) {
			errorMsg = "Unknown";
		}

		data.putExtra(BUNDLE_KEY_ERROR_DETAIL, errorMsg);
		setResult(RESULT_FAILED, data);// cancel or failed
		finish();
	}
}
