/*
 * Runs a Facebook login for read permissions and finishes with either the access token or an error
 * detail in the result intent. onCreate builds a UiLifecycleHelper around a status callback,
 * closes any cached session, and opens a new one; the Android lifecycle methods forward to that
 * helper. The status callback and onActivityResult share mCancelled, so a login that the user
 * cancelled is reported as RESULT_CANCELED rather than as an error. Callers must assign
 * BUNDLE_KEY_ACCESS_TOKEN and BUNDLE_KEY_ERROR_DETAIL before starting, because both result paths
 * store their extras under these static keys.
 */
package com.brareno.sns;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionDefaultAudience;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.internal.Utility;
import com.facebook.model.GraphUser;

import java.util.Arrays;

/**
 * Facebook에 로그인하여 access token을 결과로 돌려주는 Activity.
 */
public class FacebookLogin extends Activity {
	public static final String TAG = "pplus_FacebookLogin";
	/**
	 * When true, the status callback logs and fetches the user through fetchUserInfo before it
	 * returns the token, instead of returning the token at once.
	 */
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

	public static final String FACEBOOK_PACKAGE_NAME = "com.facebook.katana";
	/**
	 * Read permissions passed to the open request in onCreate.
	 */
	public static final String[] PERMISSIONS = new String[] { "public_profile", "user_friends", "email" };
	/**
	 * Set by onActivityResult when the login request comes back with RESULT_CANCELED, and read by
	 * the status callback when the session reaches CLOSED_LOGIN_FAILED.
	 */
	private boolean mCancelled;

	/**
	 * Reports availability only from whether the app metadata declares a Facebook application id.
	 */
	public static final boolean isAvailable(Context context) {
		return isFacebookAvailable(context);
	}

	/**
	 * True once an open request has been issued. It is saved in the instance state so that a
	 * recreated activity does not start a second login, and onActivityResult clears it.
	 */
	private boolean mHasPengingSession;
	private UiLifecycleHelper mUiHelper;
	private RequestAsyncTask mTask;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (DEBUG) Log.i("pplus_FacebookLogin", "Bundle key error:" + BUNDLE_KEY_ERROR_DETAIL);
		if (DEBUG) Log.i("pplus_FacebookLogin", "Bundle key access token:" + BUNDLE_KEY_ACCESS_TOKEN);

		// setError finishes here while mUiHelper is still null, which is why every lifecycle
		// method null-checks the helper.
		if (isFacebookAvailable(getApplicationContext()) == false) {
			setError("Facebook is not avaiable");
			return;
		}

		if (savedInstanceState != null) {
			mHasPengingSession = savedInstanceState.getBoolean("hasSession");
		}

		mUiHelper = new UiLifecycleHelper(this, new Session.StatusCallback() {
			@Override
			public void call(Session session, SessionState state, Exception exception) {
				if (DEBUG) Log.v("pplus_FacebookLogin", "Session.StatusCallback:" + session + "-" + state);
				// An opened session ends the activity with its token; a failed login ends it as a
				// cancel or an error; any other state is only logged.
				if (state.isOpened()) {
					// Login Success
					String accessToken = session.getAccessToken();
					if (DEBUG) {
						Log.i(TAG, "Logged in...");
						// In debug mode the token is returned only after the /me request succeeds.
						fetchUserInfo(session);// get user info
					} else {
						setAccessToken(accessToken);
					}

				} else if (state == SessionState.CLOSED_LOGIN_FAILED) {
					if (mCancelled) {
						setResult(Activity.RESULT_CANCELED);
						finish();
					} else {
						setError("LOGIN_FAILED");

					}
				} else {
					if (DEBUG) Log.i(TAG, "Logged out...");
				}

			}
		});
		// The helper is created with the callback before the session is opened, so that state
		// changes of the new session reach the callback.
		mUiHelper.onCreate(savedInstanceState);

		// This block is skipped when a login was already pending before a configuration change.
		if (mHasPengingSession == false) {
			Session session = openSessionFromCache(FacebookLogin.this);

			// 새 session을 open하기 전에 이전 session을 close합니다.
			if (session != null) {
				if (DEBUG) Log.i(TAG, "Close previous session");
				// Closing the cached session clears its stored token, so the user goes through
				// login again instead of reusing an old token.
				session.closeAndClearTokenInformation();
				session = null;
			}

			if (session == null) {
				if (DEBUG) Log.i(TAG, "Create new session");

				String applicationId = Utility.getMetadataApplicationId(FacebookLogin.this);
				session = new Session.Builder(FacebookLogin.this).setApplicationId(applicationId).build();
				Session.setActiveSession(session);

				Session.OpenRequest openRequest = new Session.OpenRequest(FacebookLogin.this);

				if (openRequest != null) {
					openRequest.setDefaultAudience(SessionDefaultAudience.ONLY_ME);
					openRequest.setPermissions(Arrays.asList(PERMISSIONS));
					// SSO_WITH_FALLBACK uses single sign-on first and falls back to the web
					// dialog.
					openRequest.setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK);

					session.openForRead(openRequest);					
				}
			}

			mHasPengingSession = true;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mUiHelper != null) {
			mUiHelper.onSaveInstanceState(outState);
		}

		// Persists the pending flag that onCreate restores from the key "hasSession".
		outState.putBoolean("hasSession", mHasPengingSession);

	}

	protected void onPause() {
		super.onPause();
		if (mUiHelper != null) {
			mUiHelper.onPause();
		}
	}

	protected void onResume() {
		super.onResume();
		if (mUiHelper != null) {
			mUiHelper.onResume();
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		// Cancels an in-flight /me request so that its callback does not set a result after the
		// activity is destroyed.
		if (mTask != null) {
			mTask.cancel(true);
			mTask = null;
		}

		if (mUiHelper != null) {
			mUiHelper.onDestroy();
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (DEBUG) Log.i(TAG, "onActivityResult:" + requestCode + "-" + resultCode);
		if (mUiHelper != null) {
			// The helper receives the result first so that the session can complete or fail the
			// login.
			mUiHelper.onActivityResult(requestCode, resultCode, data);
		}

		// A RESULT_CANCELED for this fixed request code marks the login as cancelled by the user.
		if (requestCode == 64206
				&& resultCode == Activity.RESULT_CANCELED) {
			// 사용자가 로그인을 취소한 경우
			mCancelled = true;
		}

		mHasPengingSession = false;

	}

	/**
	 * Any exception from the metadata lookup counts as unavailable.
	 */
	private static boolean isFacebookAvailable(Context context) {
		boolean isAvailable = false;
		try {
			isAvailable = Utility.getMetadataApplicationId(context) != null;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return isAvailable;
	}

	/**
	 * Returns the active session if it is open; otherwise it returns whatever the cache restores,
	 * which may be null.
	 */
	private Session openSessionFromCache(Context context) {
		Session session = Session.getActiveSession();
		if (session == null || !session.isOpened()) {
			session = Session.openActiveSessionFromCache(context);
		}

		return session;
	}

	/**
	 * 사용자 정보를 조회한 뒤 access token을 결과로 돌려줌
	 */
	private void fetchUserInfo(final Session session) {
		if (DEBUG) Log.i(TAG, "try to fetch user info");
		Request request1 = Request.newMeRequest(session, new Request.GraphUserCallback() {

			@Override
			public void onCompleted(final GraphUser user, Response response) {
				// The request has completed, so the task reference is dropped before any result is
				// set.
				mTask = null;

				String errorMsg = null;

				if (response == null) {
					setError("unkown error from facebook api!!");
					return;
				}

				if (response.getError() != null) {
					errorMsg = response.getError().getErrorMessage();
					if (DEBUG) response.getError().getException().printStackTrace();
				} else {
					if (user != null) {
						if (DEBUG) {
							Log.i(TAG, "user:" + user.getName());
							if (user.asMap().get("email") != null) {
								Log.i(TAG, "email:" + user.asMap().get("email").toString());
							}
						}

						// setAccessToken calls setResult again with the data intent, which
						// replaces this result.
						setResult(RESULT_OK);
						String accessToken = session.getAccessToken();
						setAccessToken(accessToken);
					} else {
						errorMsg = "Failed to query user info";
					}

				}

				// errorMsg holds either the Graph API error message or the missing-user message.
				if (errorMsg != null) {
					setError(errorMsg);
				}

			}
		});

		// Cancels an earlier request so that only the newest one can finish the activity.
		if (mTask != null) {
			mTask.cancel(true);
		}

		mTask = Request.executeBatchAsync(request1);

	}

	private void setAccessToken(String accessToken) {
		Intent data = new Intent();
		data.putExtra(BUNDLE_KEY_ACCESS_TOKEN, accessToken);
		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * A null message becomes "Unknown". RESULT_FAILED is -2, which keeps it apart from RESULT_OK
	 * (-1) and RESULT_CANCELED (0).
	 */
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
