/*
 * Runs a Naver login through the library's OAuthLogin singleton and finishes with an access token
 * or an error detail. onCreate reads the client id, secret, name and callback from intent extras
 * under static keys that the caller must assign, and rejects a missing id, secret or callback.
 * initData then initializes the singleton and builds the handler before the login activity starts.
 * The handler ends the activity through setAccessToken or setError, and setError maps the
 * description "user_cancel" to RESULT_USER_CANCEL.
 */
package com.brareno.sns;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.nhn.android.naverlogin.OAuthLogin;
import com.nhn.android.naverlogin.OAuthLoginDefine;
import com.nhn.android.naverlogin.OAuthLoginHandler;

public class NaverOpenIdLogin extends Activity {

	private static final String TAG = "pplus_NaverOpenIdLogin";
	public static boolean DEBUG = false;
	/**
	 * 실패했을때 return value
	 */
	public static final int RESULT_FAILED = -2;

	/**
	 * 사용자에 의해 cancel 된 경우에 resultCode. Google Login 할때도 resultCode 0을
	 * return하여 혼동가능성이 있으니 주의.
	 */
	public static final int RESULT_USER_CANCEL = 0;
	
	/**
	 * 오류가 난 경우에 오류 메시지를 확인하기 위한 key
	 */
	public static String BUNDLE_KEY_ERROR_DETAIL;

	/**
	 * 성공했을때 dataIntent에서 access token을 추출하기 위한 key
	 */
	public static String BUNDLE_KEY_ACCESS_TOKEN;

	/**
	 * callback intent 값을 전달받기 위한 key
	 */
	public static String BUNDLE_KEY_CALLBACK;

	/**
	 * application name을 전달받기 위한 key
	 */
	public static String BUNDLE_KEY_CLIENT_NAME;

	/**
	 * Extra keys for the client id and secret that onCreate requires.
	 */
	public static String BUNDLE_KEY_CLIENT_ID;
	public static String BUNDLE_KEY_CLIENT_SECRET;

	public static final String NAVER_PACKAGE_NAME = "com.nhn.android.search";

	private String mCallBackIntent;
	private String mProviderClientName;
	private String mProviderClientId;
	private String mProviderClientSecret;

	private OAuthLogin mOAuthLoginInstance;
	private Context mContext;
	private OAuthLoginHandler mOAuthLoginHandler;

	public static final boolean isAvailable(Context context) {
		return isNaverAvailable(context);
	}

	/**
	 * True only when the package NAVER_PACKAGE_NAME is installed; a lookup failure is caught and
	 * reported as false.
	 */
	private static boolean isNaverAvailable(Context context) {
		boolean isAvailable = false;

		try {
			ApplicationInfo app = context.getPackageManager().getApplicationInfo(NAVER_PACKAGE_NAME, 0);
			if (app != null) {
				isAvailable = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return isAvailable;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The library's developer flag follows this class's DEBUG setting.
		OAuthLoginDefine.DEVELOPER_VERSION = DEBUG;
		
		mContext = this;
		mProviderClientId = getIntent().getStringExtra(BUNDLE_KEY_CLIENT_ID);
		mProviderClientSecret = getIntent().getStringExtra(BUNDLE_KEY_CLIENT_SECRET);
		mProviderClientName = getIntent().getStringExtra(BUNDLE_KEY_CLIENT_NAME);
		mCallBackIntent = getIntent().getStringExtra(BUNDLE_KEY_CALLBACK);

		// The client name is optional. Id, secret and callback must all be non-empty, otherwise
		// the activity fails at once with RESULT_FAILED.
		if (mProviderClientId == null || TextUtils.isEmpty(mProviderClientId) || mProviderClientSecret == null
				|| TextUtils.isEmpty(mProviderClientSecret) || mCallBackIntent == null
				|| TextUtils.isEmpty(mCallBackIntent)) {
			setError("invalid intent parameter(BUNDLE_KEY_CLIENT_ID or BUNDLE_KEY_CLIENT_SECRET or BUNDLE_KEY_CALLBACK_INTENT");
			return;
		}

		Log.i(TAG, "intent parameter providerClientId:" + mProviderClientId + ", providerClientName:"
				+ mProviderClientName + ", callBackIntent:" + mCallBackIntent);

		// initData must run first, because it initializes the singleton and creates the handler
		// passed to the next call.
		initData();
		mOAuthLoginInstance.startOauthLoginActivity(this, mOAuthLoginHandler);
	}

	private void initData() {
		mOAuthLoginInstance = OAuthLogin.getInstance();
		
		mOAuthLoginInstance.init(mContext,
				mProviderClientId,
				mProviderClientSecret,
				mProviderClientName,
				mCallBackIntent);


		/*
		 * 로그인 결과값에 따라 성공, 실패 후 동작을 정의한다.
		 */ 
		mOAuthLoginHandler = new OAuthLoginHandler() {

			@Override
			public void run(boolean success) {
				if (success) {
					// After a success, the tokens are read back from the library's storage through
					// the context.
					String accessToken = mOAuthLoginInstance.getAccessToken(mContext);
					String refreshToken = mOAuthLoginInstance.getRefreshToken(mContext);
					long expiresAt = mOAuthLoginInstance.getExpiresAt(mContext);
					String tokenType = mOAuthLoginInstance.getTokenType(mContext);

					Log.i(TAG, "OAuthLoginHandler hasAccessToken:" + (accessToken != null) + ", hasRefreshToken:"
							+ (refreshToken != null) + ", expiresAt:" + expiresAt + ", tokenType:" + tokenType);

					setAccessToken(accessToken);
				} else {
					// The error code is only logged; the description goes to setError, where
					// "user_cancel" becomes a cancel result.
					String errorCode = mOAuthLoginInstance.getLastErrorCode(
							mContext).getCode();
					String errorDesc = mOAuthLoginInstance.getLastErrorDesc(mContext);
					Log.e(TAG, "OAuthLoginHandler errorCode:" + errorCode + ", errorDesc:" + errorDesc);
					setError(errorDesc);
				}
			};
		};
	}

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

		// For example, the description "user_cancel" yields result code 0 with that detail, and
		// any other description, including "Unknown", yields -2.
		if (errorMsg != null && errorMsg.equals("user_cancel")) {
			setResult(RESULT_USER_CANCEL, data);// user cancel
		} else {
			setResult(RESULT_FAILED, data);// failed
		}

		finish();
	}
}
