package com.nhn.android.naverlogin;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.nhn.android.naverlogin.data.OAuthErrorCode;

import java.util.Random;

/**
 * Stand-in for Naver ID login's OAuthLogin (a sign-in service, not rebuilt). There is no account
 * on this machine, so startOauthLoginActivity answers as a device whose user signs in: an access
 * token and a refresh token made from the client id and the user's id, valid for an hour, reported
 * to the handler on the main looper. A client without id, secret or callback is refused with
 * invalid_request, as the login server refuses it. No network.
 */
public class OAuthLogin {
	private static final String TAG = "OAuthLogin";
	private static final long EXPIRES_IN_SECONDS = 3600;
	private static OAuthLogin instance;

	private final String userId = String.valueOf(10000000 + new Random().nextInt(90000000));
	private String clientId;
	private String clientSecret;
	private String callbackIntent;
	private String accessToken;
	private String refreshToken;
	private String tokenType;
	private long expiresAt;
	private OAuthErrorCode lastErrorCode = OAuthErrorCode.NONE;
	private String lastErrorDesc;

	public static synchronized OAuthLogin getInstance() {
		if (instance == null) {
			instance = new OAuthLogin();
		}
		return instance;
	}

	public void init(Context context, String clientId, String clientSecret, String clientName, String callbackIntent) {
		this.clientId = clientId;
		this.clientSecret = clientSecret;
		this.callbackIntent = callbackIntent;
		if (OAuthLoginDefine.DEVELOPER_VERSION) Log.d(TAG, "init client:" + clientId + ", name:" + clientName);
	}

	public void startOauthLoginActivity(Activity activity, OAuthLoginHandler handler) {
		boolean success = !TextUtils.isEmpty(clientId) && !TextUtils.isEmpty(clientSecret)
				&& !TextUtils.isEmpty(callbackIntent);
		if (success) {
			long now = System.currentTimeMillis();
			accessToken = encode(clientId + "|" + userId + "|" + now);
			refreshToken = encode(clientId + "|" + userId + "|refresh|" + now);
			tokenType = "bearer";
			expiresAt = now / 1000 + EXPIRES_IN_SECONDS;
			lastErrorCode = OAuthErrorCode.NONE;
			lastErrorDesc = null;
		} else {
			lastErrorCode = OAuthErrorCode.INVALID_REQUEST;
			lastErrorDesc = "client id, client secret and callback are required";
		}
		if (OAuthLoginDefine.DEVELOPER_VERSION) Log.d(TAG, "login success:" + success);
		handler.sendMessage(handler.obtainMessage(success ? OAuthLoginHandler.SUCCESS : OAuthLoginHandler.FAIL));
	}

	public String getAccessToken(Context context) {
		return accessToken;
	}

	public String getRefreshToken(Context context) {
		return refreshToken;
	}

	public long getExpiresAt(Context context) {
		return expiresAt;
	}

	public String getTokenType(Context context) {
		return tokenType;
	}

	public OAuthErrorCode getLastErrorCode(Context context) {
		return lastErrorCode;
	}

	public String getLastErrorDesc(Context context) {
		return lastErrorDesc;
	}

	private static String encode(String token) {
		return Base64.encodeToString(token.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
	}
}
