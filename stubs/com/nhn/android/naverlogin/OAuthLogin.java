package com.nhn.android.naverlogin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.nhn.android.naverlogin.data.OAuthErrorCode;

import java.util.Random;

import signin.stub.SignInScreen;

/**
 * Stand-in for Naver ID login's OAuthLogin (a sign-in service, not rebuilt). There is no account
 * on this machine, so startOauthLoginActivity shows the stand-ins' sign-in screen, where the
 * device's user signs in (an access token and a refresh token made from the client id and the
 * user's id, valid for an hour) or cancels (user_cancel); the answer reaches the handler on the
 * main looper. A client without id, secret or callback is refused with invalid_request, as the
 * login server refuses it. No network.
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

	public void startOauthLoginActivity(Activity activity, final OAuthLoginHandler handler) {
		if (TextUtils.isEmpty(clientId) || TextUtils.isEmpty(clientSecret) || TextUtils.isEmpty(callbackIntent)) {
			answer(handler, OAuthErrorCode.INVALID_REQUEST, "client id, client secret and callback are required");
			return;
		}
		activity.startActivity(new Intent(activity, SignInScreen.class).putExtra(SignInScreen.EXTRA_SERVICE, "Naver")
				.putExtra(SignInScreen.EXTRA_RECEIVER, new ResultReceiver(null) {
					@Override
					protected void onReceiveResult(int resultCode, Bundle resultData) {
						if (resultCode != Activity.RESULT_OK) {
							answer(handler, OAuthErrorCode.USER_CANCEL, OAuthErrorCode.USER_CANCEL.getCode());
							return;
						}
						accessToken = encode(clientId + "|" + userId);
						refreshToken = encode(clientId + "|" + userId + "|refresh");
						tokenType = "bearer";
						expiresAt = System.currentTimeMillis() / 1000 + EXPIRES_IN_SECONDS;
						answer(handler, OAuthErrorCode.NONE, null);
					}
				}));
	}

	/** Keeps the login's outcome (NONE when it succeeded) and reports it to the handler. */
	private void answer(OAuthLoginHandler handler, OAuthErrorCode errorCode, String errorDesc) {
		lastErrorCode = errorCode;
		lastErrorDesc = errorDesc;
		boolean success = errorCode == OAuthErrorCode.NONE;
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
