package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import signin.stub.SignInScreen;

/**
 * Stand-in for the Facebook SDK 3.x Session (a sign-in service, not rebuilt). There is no account on
 * this machine, so opening a session shows the stand-ins' sign-in screen, where the device's user
 * signs in (the session opens with an access token made from the app id, the user id and the asked
 * permissions) or cancels (the login fails). Each state change
 * reaches the UiLifecycleHelper callbacks on the main looper while the session is the active one, as
 * the SDK posts them. The token is cached in the app's preferences. No network.
 */
public class Session {
	private static final String CACHE = "com.facebook.Session.cache";
	/** The request code of the sign-in screen, as FacebookLogin reads it. */
	private static final int LOGIN_REQUEST_CODE = 64206;
	private static final Handler handler = new Handler(Looper.getMainLooper());
	static final List<StatusCallback> activeCallbacks = new ArrayList<StatusCallback>();
	private static Session activeSession;

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	private final Context context;
	private final String applicationId;
	private SessionState state = SessionState.CREATED;
	private String accessToken;
	private List<String> permissions = new ArrayList<String>();

	private Session(Context context, String applicationId) {
		this.context = context.getApplicationContext();
		this.applicationId = applicationId;
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	/**
	 * Opens the cached token as the active session, or returns null when no token is cached.
	 */
	public static Session openActiveSessionFromCache(Context context) {
		SharedPreferences cache = context.getSharedPreferences(CACHE, Context.MODE_PRIVATE);
		if (!cache.contains("token")) {
			return null;
		}
		Session session = new Session(context, cache.getString("application_id", null));
		session.accessToken = cache.getString("token", null);
		session.permissions = Arrays.asList(TextUtils.split(cache.getString("permissions", ""), ","));
		setActiveSession(session);
		session.setState(SessionState.OPENED);
		return session;
	}

	public boolean isOpened() {
		return state.isOpened();
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void closeAndClearTokenInformation() {
		accessToken = null;
		cache().edit().remove("token").commit();
		setState(SessionState.CLOSED);
	}

	/**
	 * OPENING, and the request's activity starts the sign-in screen for result; its answer comes
	 * back through onActivityResult.
	 */
	public void openForRead(OpenRequest openRequest) {
		permissions = openRequest.permissions;
		setState(SessionState.OPENING);
		openRequest.activity.startActivityForResult(new Intent(openRequest.activity, SignInScreen.class)
				.putExtra(SignInScreen.EXTRA_SERVICE, "Facebook"), LOGIN_REQUEST_CODE);
	}

	/**
	 * The sign-in screen's answer, handed on by UiLifecycleHelper: OPENED when the user signed in,
	 * CLOSED_LOGIN_FAILED when the user cancelled.
	 */
	void onActivityResult(int requestCode, int resultCode) {
		if (state != SessionState.OPENING || requestCode != LOGIN_REQUEST_CODE) {
			return;
		}
		if (resultCode != Activity.RESULT_OK) {
			setState(SessionState.CLOSED_LOGIN_FAILED);
			return;
		}
		String token = applicationId + "|" + getUserId() + "|" + TextUtils.join(",", permissions);
		accessToken = Base64.encodeToString(token.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
		cache().edit().putString("application_id", applicationId).putString("token", accessToken)
				.putString("permissions", TextUtils.join(",", permissions)).commit();
		setState(SessionState.OPENED);
	}

	/**
	 * The device user's id, made once and kept with the cache.
	 */
	String getUserId() {
		SharedPreferences cache = cache();
		if (!cache.contains("user_id")) {
			cache.edit().putString("user_id", String.valueOf(100000000L + new Random().nextInt(900000000))).commit();
		}
		return cache.getString("user_id", null);
	}

	List<String> getPermissions() {
		return permissions;
	}

	private SharedPreferences cache() {
		return context.getSharedPreferences(CACHE, Context.MODE_PRIVATE);
	}

	private void setState(final SessionState newState) {
		state = newState;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (activeSession != Session.this) {
					return;
				}
				for (StatusCallback callback : new ArrayList<StatusCallback>(activeCallbacks)) {
					callback.call(Session.this, newState, null);
				}
			}
		});
	}

	public static class Builder {
		private final Context context;
		private String applicationId;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setApplicationId(String applicationId) {
			this.applicationId = applicationId;
			return this;
		}

		public Session build() {
			return new Session(context, applicationId);
		}
	}

	/**
	 * Only the activity and the permissions count; the stand-in signs in alike for every audience
	 * and login behaviour.
	 */
	public static class OpenRequest {
		private final Activity activity;
		private List<String> permissions = new ArrayList<String>();

		public OpenRequest(Activity activity) {
			this.activity = activity;
		}

		public OpenRequest setDefaultAudience(SessionDefaultAudience defaultAudience) {
			return this;
		}

		public OpenRequest setPermissions(List<String> permissions) {
			this.permissions = permissions;
			return this;
		}

		public OpenRequest setLoginBehavior(SessionLoginBehavior loginBehavior) {
			return this;
		}
	}
}
