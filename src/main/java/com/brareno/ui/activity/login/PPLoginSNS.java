package com.brareno.ui.activity.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.OAuthAuthorizeResult;
import com.brareno.core.internal.model.RegisterResult;
import com.brareno.core.internal.request.RequestProcessor.ApiHost;
import com.brareno.core.internal.request.RequestScheme;
import com.brareno.core.internal.request.UrlRequest;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.model.ErrorCode;
import com.brareno.core.model.Member;
import com.brareno.core.model.SnsService;
import com.brareno.core.model.YN;
import com.brareno.ui.activity.PPBaseActivity;
import com.brareno.ui.internal.JSONManager;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpHost;

/**
 * 외부 SNS (Facebook 등) 을 이용해서 로그인 한다.
 *
 */
public class PPLoginSNS extends PPBaseActivity {

	/**
	 * Request code for the error alert. When its result arrives the activity finishes, and for the
	 * "login" type it first reports an unknown-error failure.
	 */
	private static final int ACTIVITY_POPUP_ERROR_DIALOG = 101;
	
	/**
	 * Request code for the SDK login activity started in delegateSnsSDK and handled in
	 * onActivityResult.
	 */
	private static final int ACTIVITY_POPUP_SNS_DIALOG = 200;
	
	final private String commandURL = "brareno://";

	/**
	 * The mode values that loginProcess compares against. MODE_ERROR is checked only after the SDK
	 * token exchange succeeds.
	 */
	final private String MODE_REGISTER = "register";
	
	final private String MODE_DUPEMAIL = "dupemail";
	
	final private String MODE_LOGIN = "login";
	
	final private String MODE_SSO = "setsso";
	
	final private String MODE_ERROR = "error";
	
	/**
	 * When the manifest has no Facebook id, setupSnsSDK falls back to this value and returns
	 * false. That forces the WebView path, and the URL still carries a provider_client_id.
	 */
	private final static String PMANG_APP_ID_FACEBOOK = "YOUR_FACEBOOK_APP_ID";

	/**
	 * Manifest meta-data key that setupSnsSDK reads. A non-empty value enables the SDK path.
	 */
	private final static String KEY_APP_ID_FACEBOOK	= "com.brareno.sns.facebook.ApplicationId";
	
	private final static String PMANG_APP_ID_GOOGLE = "YOUR_GOOGLE_CLIENT_ID";
	
	private final static String PMANG_APP_ID_NOPENID = "YOUR_NAVER_CLIENT_ID";
	
	private final static String KEY_APP_ID_GOOGLE = "com.brareno.sns.Google.ApplicationId";
	
	private final static String KEY_APP_ID_NAVER = "com.brareno.sns.Naver.ApplicationId";
	
	// naver openid sdk만 해당!!
	private final static String KEY_SNS_NAVER_CALLBACK = "com.brareno.sns.Naver.CallBack";
	/**
	 * These Naver-only meta-data values are read only when the Naver SDK activity is launched, and
	 * are passed to it as intent extras.
	 */
	private final static String KEY_SNS_NAVER_CLIENT_SECRET = "com.brareno.sns.Naver.ClientSecret";
	private final static String KEY_SNS_NAVER_CLIENT_NAME = "com.brareno.sns.Naver.ClientName";
	
	private WebView webView;
	private String type;				// login or sso
	private String mode;				// error/login/register/dupemail/setsso
	private String provider;			// facebook/google/nopenid
	/**
	 * Set by setupSnsSDK before anything else runs. It is sent in the WebView URL and in every
	 * server call, and is null when the provider extra is null.
	 */
	private String providerClientId;    // gpm client_id	
	private String accessToken;			// sns access token
	private String refreshToken;		// refresh_token
	private String offline;				// 세션연장을 할것인지 아닌지에 대한 값 true / false
	private String account_srl;			// 신규 계정/이전에 로그인 했던 계정
	private String userid;				// 중복 계정시 해당 계정의 아이디
	private String code;				// 인증 코드
	private String when; 	// 현재 activity를 어느 상황에서 띄운 것인지 명시
	private String errCode; 			// 인증서버의 에러 메세지 코드
	private String errMessage; 			// 인증서버의 에러 메세지
	/**
	 * True while an SDK login activity is outstanding. It is saved with instance state so a
	 * recreated activity does not launch the SDK a second time, and it is cleared when the SDK
	 * result arrives.
	 */
	private boolean hasAuthorizeActivity;
	/**
	 * Set when reflective configuration of the SDK class throws. While true, a RESULT_CANCELED
	 * from the SDK request leaves this activity (and its WebView) open instead of reporting a
	 * cancel and finishing.
	 */
	private boolean mUseSnsWebView;

	/**
	 * fb/google sdk delegator
	 * 
	 * @param savedInstanceState
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mUseSnsWebView = false;
		PPLog.d("pplus_login", "PPLoginSNS onCreate");
		
		// If this check fails, the activity finishes without reading extras or showing any UI.
		if (!Utility.checkValidInstance(false)) {
			PPLog.e("pplus_login", "PPPmangFbLogin core instance is null....");
			finish();
		} else {
			this.provider = getIntent().getStringExtra("SNS_PROVIDER");	
			this.type = getIntent().getStringExtra("SNS_LOGIN_TYPE");	
			this.when = getIntent().getStringExtra("PREV_ACTIVITY");
			
			// Restores the flag so a recreated activity knows the SDK activity was already
			// started.
			if (savedInstanceState != null) {
				hasAuthorizeActivity = savedInstanceState.getBoolean("hasAuthorizeActivity");
			}
			
			// Order matters here. setupSnsSDK must run first because it fills providerClientId.
			// The short-circuit skips delegateSnsSDK when the manifest has no id, and either
			// failure falls back to the WebView.
			if (!setupSnsSDK() || !delegateSnsSDK()) {
				PPLog.d("pplus_login", "no sns sdk in app! try sns login by webview! type:" + type + ", provider:" + provider + ", provider_client_id:" + providerClientId);
				initWebview();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels any server authorize request still in flight when the activity goes away.
		cancelPendingTask();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("hasAuthorizeActivity", hasAuthorizeActivity);
	}
	
	/**
	 * This can run more than once, for example after an SDK failure or a failed token exchange.
	 * Each call rebinds the layout, clears cookies and reloads the login URL.
	 */
	private void initWebview() {
		setContentView(ResourceUtil.get_layout("pp_pmang_fb_login_web"));
		setWidgets();
		loadPmangSnsLoginUrl(type);		
	}

	/**
	 * Both stay 0 until delegateSnsSDK sets them. SNS_RESULT_OK becomes -1, the platform
	 * RESULT_OK, and SNS_RESULT_FAILED is read from the SDK class.
	 */
	private int SNS_RESULT_OK;
	private int SNS_RESULT_FAILED;

	/**
	 * Maps the provider to an SDK activity class and requires a non-empty client id. It returns
	 * true once the class is configured, even when no new activity is launched. It returns false
	 * when the class is missing or unavailable, or when reflection throws.
	 */
	private boolean delegateSnsSDK() {
		PPLog.d("pplus_login", "delegateSnsSDK type:" + type + ", provider:" + provider + ", provider_client_id:" + providerClientId);
		Class<?> snsLoginActivity = null;
		if (SnsService.facebook.name().equals(provider) && !TextUtils.isEmpty(providerClientId)) {
			snsLoginActivity = loadClass("com.brareno.sns.FacebookLogin");
		} else if (SnsService.google.name().equals(provider) && !TextUtils.isEmpty(providerClientId)) {
			snsLoginActivity = loadClass("com.brareno.sns.GoogleLogin");
		} else if (SnsService.nopenid.name().equals(provider) && !TextUtils.isEmpty(providerClientId)) {
			snsLoginActivity = loadClass("com.brareno.sns.NaverOpenIdLogin");
		} 
		
		// isSnsAvaiable calls the class's static isAvailable(Context). A false result here skips
		// all configuration.
		if (snsLoginActivity != null && isSnsAvaiable(getApplicationContext(), snsLoginActivity)) {
			try {
				SNS_RESULT_OK = -1;
				SNS_RESULT_FAILED = getResultCode(snsLoginActivity, "RESULT_FAILED");

				// Writes the SDK class's static key fields so its result intent uses this
				// activity's extra names; for example, the token comes back under
				// "SNS_ACCESTOKEN". A missing or wrongly typed field throws, which is caught below
				// and leads to the WebView fallback.
				setField(snsLoginActivity, String.class, "BUNDLE_KEY_ERROR_DETAIL", "BUNDLE_KEY_ERROR_DETAIL");
				setField(snsLoginActivity, String.class, "BUNDLE_KEY_ACCESS_TOKEN", "SNS_ACCESTOKEN");
				setField(snsLoginActivity, boolean.class, "DEBUG", true);

				if (SnsService.nopenid.name().equals(provider)) {
					// naver openid sdk!!
					setField(snsLoginActivity, String.class, "BUNDLE_KEY_CLIENT_ID", "SNS_PROVIDER_CLIENT_ID");
					setField(snsLoginActivity, String.class, "BUNDLE_KEY_CLIENT_SECRET", "SNS_PROVIDER_CLIENT_SECRET");
					setField(snsLoginActivity, String.class, "BUNDLE_KEY_CLIENT_NAME", "SNS_PROVIDER_CLIENT_NAME");
					setField(snsLoginActivity, String.class, "BUNDLE_KEY_CALLBACK", "SNS_PROVIDER_CALLBACK");
				}

				// Skips launching when an SDK activity is already outstanding, which happens with
				// restored state. It still returns true, so the WebView is not opened on top.
				if (!hasAuthorizeActivity) {
					PPLog.d("pplus_login", "delegateSnsSDK: start sns sdk activity!");
					Intent intent = new Intent(this, snsLoginActivity);
					if (SnsService.nopenid.name().equals(provider)) {
						// naver openid sdk!!
						intent.putExtra("SNS_PROVIDER_CLIENT_ID", providerClientId);
						intent.putExtra("SNS_PROVIDER_CLIENT_SECRET", getMetaDataString(this, KEY_SNS_NAVER_CLIENT_SECRET));
						intent.putExtra("SNS_PROVIDER_CLIENT_NAME", getMetaDataString(this, KEY_SNS_NAVER_CLIENT_NAME));
						intent.putExtra("SNS_PROVIDER_CALLBACK", getMetaDataString(this, KEY_SNS_NAVER_CALLBACK));
					}
					startActivityForResult(intent, ACTIVITY_POPUP_SNS_DIALOG);
					hasAuthorizeActivity = true;
				}
				
				return true;
				
			} catch (Exception e) {
				// Flags the failure for the cancel handling in onActivityResult, then falls
				// through to return false.
				mUseSnsWebView = true;
				e.printStackTrace();
			}
		}
		
		PPLog.d("pplus_login", "delegateSnsSDK: sns sdk is not avaiable!");
		
		return false;
	}

	/**
	 * Returns null when the class is not on the classpath, which delegateSnsSDK treats as "no
	 * SDK".
	 */
	private static Class<?> loadClass(String name) {
		Class<?> returnClass = null;
		try {
			returnClass = Class.forName(name);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return returnClass;
	}

	/**
	 * Reads a static int field, which works even when the field is private. A non-int field raises
	 * a RuntimeException, and a missing field raises NoSuchFieldException; both propagate to
	 * delegateSnsSDK's catch.
	 */
	private int getResultCode(Class<?> sdkClass, String fieldName) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
		Field field = sdkClass.getDeclaredField(fieldName) ;
	    field.setAccessible(true);
	    if (field.isAccessible() && field.getType() == int.class) {
	    	return field.getInt(null);
	    } else
	        throw new RuntimeException("Field not found:" + fieldName);
	}
	
	/**
	 * Sets a static field only if its declared type matches exactly, so boolean.class does not
	 * match a Boolean field. A mismatch throws, as in getResultCode.
	 */
	private <TYPE> void setField(Class<?> sdkClass, Class<?> type, String fieldName, TYPE newValue) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
	    Field field = sdkClass.getDeclaredField(fieldName) ;
	    field.setAccessible(true);
	    if (field.isAccessible() && field.getType() == type) {
	    	field.set(null, newValue);
	    } else
	        throw new RuntimeException("Field not found:" + fieldName);
	}
	
	/**
	 * Returns null when the key is absent from an existing bundle, and "" when there is no bundle
	 * or the lookup throws. Callers test with TextUtils.isEmpty, which treats both the same.
	 */
	private static String getMetaDataString(Context context, String key){
		PackageManager pm = context.getPackageManager();
		try {
			Bundle bundle = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
			if(bundle != null) return bundle.getString(key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
	
	/** 각 SDK 가 사용가능한지, static boolean isAvailable 함수를 공통으로 이용 */
	private static boolean isSnsAvaiable(Context context, Class<?> snsClass) {
		try {
			// getMethod finds only public methods. Any exception, including a missing method or a
			// null result failing to unbox, is caught and yields false.
			Method m = snsClass.getMethod("isAvailable", Context.class);
			if (m != null) {				
				return ((Boolean) m.invoke(null, context)).booleanValue();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Handle for the SDK-token exchange. At most one is kept: it is cancelled before a new one
	 * starts and nulled in both callbacks.
	 */
	private AsyncTask<UrlRequest<OAuthAuthorizeResult, String>, Integer, OAuthAuthorizeResult> authorizeTask;
	private void cancelPendingTask() {
		if (authorizeTask != null) {
			authorizeTask.cancel(true);
			authorizeTask = null;
		}
	}
	
	/**
	 * For each known provider it reads the manifest client id. It returns true only when that id
	 * is non-empty; otherwise it stores the fallback constant. An unknown provider gets "", so the
	 * URL omits provider_client_id.
	 */
	private boolean setupSnsSDK() {
		boolean useSdk = false;
		
		if (provider != null) {
			if (SnsService.facebook.name().equals(provider)) {
				providerClientId = getMetaDataString(this, KEY_APP_ID_FACEBOOK);
				if (TextUtils.isEmpty(providerClientId)) {
					providerClientId = PMANG_APP_ID_FACEBOOK;
				} else {
					useSdk = true;
				}
			} else if (SnsService.google.name().equals(provider)) {
				providerClientId = getMetaDataString(this, KEY_APP_ID_GOOGLE);
				if (TextUtils.isEmpty(providerClientId)) {
					providerClientId = PMANG_APP_ID_GOOGLE;
				} else {
					useSdk = true;
				}
			} else if (SnsService.nopenid.name().equals(provider)) {
				providerClientId = getMetaDataString(this, KEY_APP_ID_NAVER);
				if (TextUtils.isEmpty(providerClientId)) {
					providerClientId = PMANG_APP_ID_NOPENID;
				} else {
					useSdk = true;
				}
			} else {
				providerClientId = "";
			}
		}
		
		return useSdk;
	}
	
	/**
	 * page 구성!
	 */
	private void setWidgets() {
		this.webView = (WebView) findViewById(ResourceUtil.get_id("pp_pmang_fb_login_web"));
		// Clears cookies so the login page starts without any session left from an earlier WebView
		// login.
		CookieManager.getInstance().removeAllCookie();
				
		this.webView.getSettings().setJavaScriptEnabled(true);
		this.webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				PPLog.d("pplus_login", "webview shouldOverrideUrlLoading");
				// Returning true stops the WebView from trying to load the custom scheme. Parsing
				// must finish before loginProcess reads the fields.
				if (url.startsWith(commandURL)) { // 파라미터 추출
					parsingParam(url);
					loginProcess();
					return true;
				} else {
					return super.shouldOverrideUrlLoading(view, url);
				}
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String callURL) {
				// Load errors are only logged; the page stays as the WebView left it.
				PPLog.e("pplus_login", "webveiw call:" + callURL + ", error:" + errorCode + ", description:" + description);
			}

		});
		
		this.webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
				try{
					new AlertDialog.Builder(PPLoginSNS.this)
					.setTitle("??????")
					.setMessage(message)
					.setPositiveButton(android.R.string.ok,
							new AlertDialog.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									result.confirm();
								}
							})
					.setCancelable(false)
					.create()
					.show();
				} catch(Exception e) {
					
				}
				
				return true;
			};
		});
	}
	
	/**
	 * 전달받은 URL에서 파라미터를 추출한다.
	 * @param url
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	private Map<String, String> parsingUrlParam(String url) throws UnsupportedEncodingException {
		Map<String, String> params = new HashMap<String, String>();
		
		// A segment without "=" maps its key to "", so "offline" gives offline="". For duplicate
		// keys the later value wins, because put replaces.
		String paramStr = url.substring(commandURL.length());
		String [] arrParams = paramStr.split("&");
		for (String param : arrParams) {
			String [] keyValue = param.split("=");
			
			String key = URLDecoder.decode(keyValue[0], "UTF-8");
			String value = "";
			if (keyValue.length > 1 ) value = URLDecoder.decode(keyValue[1], "UTF-8");
			
			params.put(new String(key), new String(value));
		}
		
		return params;
	}
	
	/**
	 * 전달받은 url에서 파라미터를 추출해서 멤버변수를 초기화 시킨다
	 * @param url
	 */
	private void parsingParam(String url) {
		Map<String, String> params;
		try {
			params = parsingUrlParam(url);
		} catch (UnsupportedEncodingException e) {
			PPLog.d("pplus_login", "parameter parsing error : " + e);
			return;
		}
		
		// Every field is overwritten, including provider, and a key missing from the URL sets the
		// field to null.
		mode		= params.get("mode");
		provider	= params.get("provider");
		accessToken	= params.get("provider_access_token");
		refreshToken = params.get("provider_refresh_token");
		offline 	= params.get("offline");
		
		account_srl = params.get("account_srl");
		userid		= params.get("userid");
		
		code 		= params.get("code");
		errCode 	= params.get("error_code");
		errMessage 	= params.get("error_message_detail");
		
		PPLog.d("pplus_login", "mode:" + mode);
		PPLog.d("pplus_login", "provider:" + provider);
		// Token and code values are masked in the log; only null versus present is shown.
		PPLog.d("pplus_login", "accessToken:" + (accessToken == null ? "null" : "***"));
		PPLog.d("pplus_login", "refreshToken:" + (refreshToken == null ? "null" : "***"));
		PPLog.d("pplus_login", "offline:" + offline);
		PPLog.d("pplus_login", "account_srl:" + account_srl);
		PPLog.d("pplus_login", "userid:" + userid);
		PPLog.d("pplus_login", "code:" + (code == null ? "null" : "***"));
		PPLog.d("pplus_login", "errCode:" + errCode);
		PPLog.d("pplus_login", "errMessageDetail:" + errMessage);
	}
	
	public void onBackPressed() {
		super.onBackPressed();
		// super.onBackPressed already finishes. For the "login" type the caller's history is also
		// unwound.
		if (this.type.equals("login")) {
			UIHelper.goBackHistory(this);
		}
	}
	
	/**
	 * 내부 함수
	 * 
	 * @param type 로그인 서버 요청 메서드(login, sso)
	 */
	private void loadPmangSnsLoginUrl(String type) {		
		// Builds the URL from the configured server. QA, DEV and TQ use HTTP, and the rest use
		// HTTPS; DEV keeps its own port, while the others use the scheme's port. An example result
		// is host + prefix +
		// "/accounts/sns/gpmoauth/login?app_id=A&provider=google&provider_client_id=C".
		ApiHost targetHost = ApiHost.getHostByApiServer(PPCore.getInstance().getConfig().targetServer);
		
		RequestScheme scheme;
		if (targetHost == ApiHost.QA || targetHost == ApiHost.DEV || targetHost == ApiHost.TQ) {
			scheme = RequestScheme.HTTP;
		} else {
			scheme = RequestScheme.HTTPS;
		}
		
		final HttpHost host;
		if (targetHost == ApiHost.DEV) {
			host = new HttpHost(targetHost.host, targetHost.port, scheme.name());
		} else {
		    host = new HttpHost(targetHost.host, scheme.port, scheme.name());
		}
		
		StringBuilder loginUrl = new StringBuilder(host.toString());
		loginUrl.append(targetHost.urlPrefix);
		loginUrl.append("/accounts/sns/gpmoauth/").append(type);
		loginUrl.append("?app_id=").append(PPCore.getInstance().getConfig().appId);
		loginUrl.append("&provider=").append(this.provider);
		if (!TextUtils.isEmpty(providerClientId)) {
			loginUrl.append("&provider_client_id=").append(providerClientId);
		}
		
		PPLog.d("pplus_login", "pmang_sns login url : "+loginUrl.toString());
		
		webView.loadUrl(loginUrl.toString());
	}
	
	/**
	 * 전달받은 mode 에 따른 로그인 process 실행
	 */
	private void loginProcess() {
		PPLog.d("pplus_login", "loginProcess "+ mode);
		// A null mode, which happens when the URL lacked "mode", is handled as an error, just like
		// an unrecognised mode.
		if(this.mode == null) {
			sns_error();
		} else if(mode.equals(MODE_REGISTER)) { 		// 계정 없는 유저 (register or dupemail)
			sns_register();
		}  else if(mode.equals(MODE_LOGIN)) { 			// 계정 있는 유저 (login)
			sns_login();
		} else if(mode.equals(MODE_DUPEMAIL)) { 		// 계정 중복된 유저 (계정 선택 or 계정 생성)
			sns_dupemail();
		} else if (mode.equals(MODE_SSO)) {				// sso 등록을 위한 모드
			sns_setsso();
		} else {
			sns_error();									// 그 밖의 에러
		}
	}

	/**
	 * SNS 회원가입 요청
	 * @return
	 */
	private boolean sns_register() {
		PPLog.d("pplus_login", "sns_register() "+mode);
		boolean result = false;
		
		// Without a provider and token, it only logs and returns false; no UI is shown and the
		// activity stays open.
		if (TextUtils.isEmpty(provider) || TextUtils.isEmpty(accessToken)) {
			PPLog.e("pplus_login", "sns_register error - require provider, access_token value... "+ provider + ", " + (TextUtils.isEmpty(accessToken) ? "" : "***"));
			result = false;
		} else {
			// The last argument is false here. In sns_dupemail's "new account" choice the same
			// call passes true.
			PPCore.getInstance().registerSNS(new RegisterSNSCallback(), provider, providerClientId, accessToken, refreshToken, offline, false);			
			result = true;
		}
		
		return result;
	}
		
	/**
	 * 계정이 중복건일 경우 로그인 or 회원가입 케이스를 선택하게 한다.
	 * @return
	 */
	private boolean sns_dupemail() {
		PPLog.d("pplus_login", "sns_dupemail() "+mode);
		boolean result = false;
		
		// All four values come from the "dupemail" redirect or the authorize result, and all are
		// required before offering the choice.
		if (TextUtils.isEmpty(account_srl) || TextUtils.isEmpty(userid) || TextUtils.isEmpty(provider) || TextUtils.isEmpty(accessToken)) {
			PPLog.e("pplus_login", "sns_dupemail error - require provider, access_token value... "+ provider + ", " + (accessToken == null || accessToken.isEmpty() ? accessToken : "***"));
			result = false;
		} else {
			// Positive links to the existing account by handing all state to PPLoginSNSDup.
			// Negative registers a new account with the flag set to true, and this activity stays
			// open until that callback finishes it.
			Dialog alert = UIHelper.makeCustomYesNoDiag(this, getResources().getString(ResourceUtil.get_string("pp_member_sns_register_yesno")), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which){
					case DialogInterface.BUTTON_POSITIVE:	// 계정 연결
						// This activity finishes first, so the next screen is started from the
						// stored caller activity rather than from this one.
						finish();
						PPLog.d("pplus_login", "sns_dupemail() login exist member");
						Activity act = LoginControllerDataStore.getLoginCallerActivity();
						Intent i = new Intent(act, PPLoginSNSDup.class);
						i.putExtra("must_login_user_cancel_callback", "false");
						
						i.putExtra("SNS_ACCOUNT_SRL", account_srl);
						i.putExtra("SNS_USERID", userid);
						i.putExtra("SNS_PROVIDER", provider);
						i.putExtra("SNS_PROVIDER_CLIENT_ID", providerClientId);
						i.putExtra("SNS_ACCESTOKEN", accessToken);
						i.putExtra("SNS_REFRESHTOKEN", refreshToken);
						i.putExtra("SNS_OFFLINE", offline);
						i.putExtra("SNS_LOGIN_TYPE", type);
						i.putExtra("PREV_ACTIVITY", when);
						UIHelper.goNextHistory(act, PPLoginSNSDup.class, i);
						break;
						
					case DialogInterface.BUTTON_NEGATIVE: // 신규 계정 생성
						PPLog.d("pplus_login", "sns_dupemail() register new member");
						PPCore.getInstance().registerSNS(new RegisterSNSCallback(), provider, providerClientId, accessToken, refreshToken, offline, true);
						break;
					}
				}
			}, ResourceUtil.get_string("pp_member_login"), ResourceUtil.get_string("pp_member_register"));
			alert.show();
			
			result = true;
		}
		
		return result;
	}
		
	/**
	 * 인증 코드로 로그인 
	 * @return
	 */
	private boolean sns_login() {
		PPLog.d("pplus_login", "sns_login() "+mode);
		boolean result = false;
		
		// Login needs the code issued by the server; account_srl is passed with it and may be
		// null.
		if (TextUtils.isEmpty(code)) {
			PPLog.e("pplus_login", "fb_login error - require code value... "+ code);
			result = false;
		} else {
			PPCore.getInstance().loginByAuthCode(new LoginSNSCallback(), YN.N, code, this.account_srl, UIHelper.getSDKVersion());			
			result = true;
		}
		
		return result;
	}
	
	private boolean sns_setsso() {
		PPLog.d("pplus_login", "sns_setsso....");
		// The activity finishes on both success and error. An alert is shown only for
		// ApiFailException, using its detail message.
		PPCore.getInstance().registerSnsSso(new ApiCallbackAdapter<Boolean>(){
			@Override
			public void onSuccess(Boolean result) {
				PPLog.d("pplus_login", "registerSnsSso success... ");
				finish();
			}
			@Override
			public void onError(Throwable e) {
				PPLog.d("pplus_login", "registerSnsSso error... : " + e);
				if (e instanceof ApiFailException) {
					ApiFailException ae = (ApiFailException)e;
					UIHelper.showAlertDialog(PPLoginSNS.this, ae.getErrorMessageDetail());                      
				} 
				finish();
			}
		}, provider, providerClientId, accessToken, refreshToken, offline);
		
		return true;
	}
		
	/**
	 * 에러
	 * @return
	 */
	private boolean sns_error() {
		PPLog.d("pplus_login", "sns_error() "+mode);
		
		// Falls back to a generic message when the server sent no error detail.
		if(errMessage == null) {
			errMessage = getString(ResourceUtil.get_string("pp_pmang_error_msg_unknown_login_error"));
		} 
		// Shown for a result so that, once dismissed, the ACTIVITY_POPUP_ERROR_DIALOG branch
		// finishes the activity.
		UIHelper.showAlertDialogForResult(this, ACTIVITY_POPUP_ERROR_DIALOG, errMessage);
		return true;
	}
		
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		PPLog.d("pplus_login", "requestCode:" + requestCode + ", resultCode:" + resultCode);
		if (requestCode == ACTIVITY_POPUP_ERROR_DIALOG) {
			if(this.type.equals("login")) {
				JSONManager.invokeOnLoginFailByUnknownError();
			}
			finish();
		} else if (requestCode == ACTIVITY_POPUP_SNS_DIALOG) {
			// Cleared first so that any later recreation is allowed to launch the SDK again.
			hasAuthorizeActivity = false;
			
			// With a token and the "login" type, it exchanges the SDK token with the server, using
			// an empty refresh token and offline "true". On success the result's fields replace
			// the state and loginProcess runs. On error it falls back to the WebView. An empty
			// token falls through to the WebView.
			if (resultCode == SNS_RESULT_OK && data != null) {
				accessToken = data.getStringExtra("SNS_ACCESTOKEN");			
				if (!TextUtils.isEmpty(accessToken) && "login".equals(type)) {
					cancelPendingTask();
					refreshToken = "";
					offline = "true";
					authorizeTask = PPCore.getInstance().authorizeGPM_OAuth(new ApiCallbackAdapter<OAuthAuthorizeResult>() {
						@Override
						public void onError(Throwable e) {
							authorizeTask = null;
							initWebview();
						}
		
						@Override
						public void onSuccess(OAuthAuthorizeResult result) {
							authorizeTask = null;
							mode = result.getMode();
							if (mode.equals(MODE_ERROR)) { // 에러인 경우 변수값 설정
								errCode = result.getErrorCode();
								errMessage = result.getErrorMessageDetail();
							} else {
								account_srl	= result.getAccountSrl();
								code = result.getCode();
								userid = result.getUserid();
								provider = result.getProvider();
								accessToken = result.getProviderAccessToken();
								offline = result.getOffline();
							}
		
							loginProcess();
						}
					}, provider, providerClientId, accessToken, refreshToken, offline);
					return;
				} else if("sso".equals(type)) {
					// setsso result!
					this.mode = MODE_SSO;
					// For the "sso" type the SDK token goes straight to sns_setsso, with an empty
					// refresh token and offline value.
					refreshToken = "";
					offline = "";
					loginProcess();
					return;
				}
			} else if (resultCode == RESULT_CANCELED) {
				// A user cancel reports failure and finishes, unless reflection had failed
				// earlier. In both cases it returns without opening the WebView.
				if (!mUseSnsWebView) {
					JSONManager.invokeOnLoginFailByCancel();
					finish();
				}
				return;
			} else if (resultCode == SNS_RESULT_FAILED) {
				// sns sdk 실패시!! get error message
				if (data != null) {
					String errorMessage = data.getStringExtra("BUNDLE_KEY_ERROR_DETAIL");
				}
			}
			
			// retry using webview!!
			initWebview();
		}
	}

	/**
	 * Handles the result of loginByAuthCode. Every outcome finishes this activity first; success
	 * continues to the caller's policy flow.
	 */
	private final class LoginSNSCallback extends ApiCallbackAdapter<Member> {

		@Override
		public void onError(Throwable e) {
			
			PPLog.d("pplus_login", "LoginSNSCallback onError... : " + e);
			finish();
			
			if (e instanceof ApiFailException) {
				ApiFailException ae = (ApiFailException)e;
				// When the server requires an account merge, it saves the listed apps and opens
				// the merge confirmation with the auth code, account and nickname. Other errors
				// show an alert.
				if (ae.resultCode.equals(ErrorCode.API_ERR_AUTH_ACCOUNT_MERGE_REQUIRE.code)) {

					LoginControllerDataStore.saveMergedApps(ae.errorParams.get("apps"));
					
					Activity act = LoginControllerDataStore.getLoginCallerActivity();
					Intent i = new Intent(act, PPMemberMergeConfirm.class);
						i.putExtra("AUTH_CODE", code);
						i.putExtra("SNS_ACCOUNT_SRL", account_srl);
						i.putExtra("SNS_MERGE", "login");
						i.putExtra("MEMBER_NAME", ae.errorParams.get("nickname").toString());
						i.putExtra("PREV_ACTIVITY", when);
					UIHelper.goNextHistory(PPLoginSNS.this, PPMemberMergeConfirm.class, i);

					PPLog.d("pplus_login", "merge... code : " + (code == null ? "null" : "***"));
				} else {
					UIHelper.showAlertDialog(PPLoginSNS.this, ae.getErrorMessageDetail());
				}
			} else {
				UIHelper.showAlertDialog(PPLoginSNS.this, e);
			}
		}
		
		@Override
		public void onSuccess(Member result) {
			PPLog.d("pplus_login", "LoginSNSCallback onSuccess");
			finish();
			Activity act = LoginControllerDataStore.getLoginCallerActivity();
			UIHelper.RequirePolicyFlow(act);
		}

	}
	
	/**
	 * Shared by sns_register and the "new account" choice in sns_dupemail. It finishes first, then
	 * either continues to the policy flow or shows the error.
	 */
	private final class RegisterSNSCallback extends ApiCallbackAdapter<RegisterResult> {
		@Override
		public void onError(Throwable e) {
			finish();
			
			PPLog.d("pplus_login", "RegisterFbCallback onError... : " + e);
			if (e instanceof ApiFailException) {
				ApiFailException ae = (ApiFailException)e;

				UIHelper.showAlertDialog(PPLoginSNS.this, ae.getErrorMessageDetail());
			} else {
				UIHelper.showAlertDialog(PPLoginSNS.this, e);
			}
		}

	
		@Override
		public void onSuccess(RegisterResult result) {
			finish();
			PPLog.d("pplus_login", "RegisterFbCallback onSuccess ");
			Activity act = LoginControllerDataStore.getLoginCallerActivity();
			UIHelper.RequirePolicyFlow(act);
		}
		
	}
	
}
