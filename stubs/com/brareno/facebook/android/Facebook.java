package com.brareno.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import java.io.IOException;

/**
 * Stand-in for the older Facebook SDK's Facebook class, repackaged under the SDK's name (a sign-in
 * service, not rebuilt). There is no account on this machine, so authorize answers as a device
 * whose user signs in: an access token made from the app id and the asked permissions. A dialog
 * answers as a user who completes it; a feed post gets a post id. Listeners are called on the
 * main looper, as the SDK's dialogs call them. No network.
 */
public class Facebook {
	private static final Handler handler = new Handler(Looper.getMainLooper());
	private static final long EXPIRES_IN_SECONDS = 60L * 24 * 3600;

	private final String appId;
	private String accessToken;

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	public Facebook(String appId) {
		this.appId = appId;
	}

	public void authorize(Activity activity, String[] permissions, int activityCode, final DialogListener listener) {
		String token = appId + "|" + TextUtils.join(",", permissions) + "|" + System.currentTimeMillis();
		setAccessToken(Base64.encodeToString(token.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP));
		final Bundle values = new Bundle();
		values.putString("access_token", accessToken);
		values.putString("expires_in", String.valueOf(EXPIRES_IN_SECONDS));
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(values);
			}
		});
	}

	public void dialog(Context context, String action, Bundle parameters, final DialogListener listener) {
		final Bundle values = new Bundle();
		if ("feed".equals(action)) {
			values.putString("post_id", Integer.toHexString(String.valueOf(accessToken).hashCode()) + "_"
					+ System.currentTimeMillis());
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(values);
			}
		});
	}

	public void logout(Context context) throws IOException {
		Util.clearCookies(context);
		setAccessToken(null);
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}

	public void setAccessExpires(long time) {
	}
}
