/*
 * Shows the customer-center help site in a WebView. onCreate checks that the SDK singletons exist,
 * records the login state and a market account id, then builds the WebView and loads the help
 * page. The request carries app, member, device and store details in its query string, and the
 * host is chosen by the configured target server. The WebView client closes the screen on a
 * special close link, sends policy links out through UIHelper.openUrl, and prefills the market
 * user field on the payment inquiry page. Every close goes through finish, which sends view kind 3
 * to JSONManager.
 */
package com.brareno.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brareno.core.PPConfig;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.request.RequestProcessor;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.Member;
import com.brareno.core.model.YN;
import com.brareno.ui.PPImpl;
import com.brareno.ui.internal.JSONManager;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;

public class PPCustomerCenter extends PPBaseActivity {
	private PPCore mCore = null;
	private PPImpl mPP = null;

	private static final String EULA_TOS_INT = "/mobile/policies/tosINT";
	private static final String EULA_PRIVACY_INT = "/mobile/policies/privacyINT";
	private static final String EULA_OPERATION = "/mobile/policies/operation";
	private static final String EULA_TOS_GAMES = "/mobile/policies/tos";
	private static final String EULA_PRIVACY_GAMES = "/mobile/policies/privacy";

	private static final String BRARENO = "BRARENO";
	private static final String KAKAOTALK = "KAKAOTALK";
	private static final String OZMARKET = "OZMARKET";

	private WebView webView;
	private String mMarketId;

	private boolean isLogin;

	/**
	 * Returns false if either singleton lookup throws, so onCreate can finish at once instead of
	 * using null fields.
	 */
	private boolean checkValidInstance() {
		try {
			mPP = (PPImpl) PPImpl.getInstanceIfValid();
			mCore = PPCore.getInstance();
		} catch (Exception e) {
			return false;
		}

		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (!checkValidInstance()) {
			finish();
		} else {

			PPLog.d("pplus", "PPCustomerCenter onCreate! orientaion:" + mCore.getConfig().optionalConfig.csboardOrientation.configOrientation);
			UIHelper.doRotateScreen(this, mCore.getConfig().optionalConfig.csboardOrientation.configOrientation);

			// Read once here; loadCustomerCenterUrl uses this saved value, not a fresh login
			// check.
			isLogin = mPP.isLogin();
			setContentView(ResourceUtil.get_layout("pp_customer_center"));

			// mMarketId stays null for any other PG, and for GOOGLEPLAY when no account string is
			// found; onPageFinished then skips the prefill.
			PPConfig.PG pg = mCore.getConfig().optionalConfig.pg;
			if (pg == PPConfig.PG.GOOGLEPLAY) {
				String googleAccounts = Utility.getGoogleAccounts(getApplicationContext());
				if (googleAccounts != null && googleAccounts.length() > 0) {
					mMarketId = googleAccounts;
				}
			} else if (pg == PPConfig.PG.TSTORE) {
				mMarketId = mCore.getPhoneNumber();
			}

			// Must run before loadCustomerCenterUrl, which loads into the webView field that
			// setWidgets assigns.
			setWidgets();
			loadCustomerCenterUrl();
		}
	}

	@Override
	public void onBackPressed() {
		// Back first steps through the WebView's page history, and leaves the screen only when
		// there is none.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	private void setWidgets() {

		webView = (WebView) findViewById(ResourceUtil.get_id("pp_customer_webview"));

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// Only this exact string closes the screen; returning true stops the WebView from
				// trying to load the custom scheme.
				if (url.equals("brareno://overview?close=true")) {
					finish();
					return true;
				} else if (url.contains(EULA_TOS_INT) || url.contains(EULA_PRIVACY_INT) || url.contains(EULA_TOS_GAMES) || url.contains(EULA_PRIVACY_GAMES) || url.contains(EULA_OPERATION)) {
					UIHelper.openUrl(PPCustomerCenter.this, url);
					return true;
				}

				// false lets the WebView load every other URL itself.
				return false;
			}

			@Override
			public void onPageFinished(WebView view, String url) {

				// Only on the payment inquiry page, and only when a market id is known.
				if (url.contains("/help/inquiry/pay") && !TextUtils.isEmpty(mMarketId)) {
					// escape the value so it stays inside the JavaScript string literal
					String escapedMarketId = mMarketId.replace("\\", "\\\\").replace("'", "\\'");
					// A javascript: URL runs in the loaded page, and this one calls the page's own
					// $ function to set the field.
					String javascriptFunc = "javascript:$('#market_user_name').val('" + escapedMarketId + "')";

					webView.loadUrl(javascriptFunc);
				}
			};
		});

		// Needed both for the help site itself and for the script run in onPageFinished.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result) {
				try {
					// The dialog cannot be cancelled, so OK and its result.confirm() are the only
					// way to resume the page's script.
					new AlertDialog.Builder(PPCustomerCenter.this).setTitle("??????")
					    .setMessage(message)
					    .setPositiveButton(android.R.string.ok,
					            new AlertDialog.OnClickListener() {
						            public void onClick(DialogInterface dialog, int which) {
						                result.confirm();
						            }
					            }).setCancelable(false).create().show();
				} catch (Exception e) {
				}
				// true tells the WebView the alert is handled here, so it shows no dialog of its
				// own.
				return true;
			};
		});

	}

	private void loadCustomerCenterUrl() {
		boolean isExtern = false;

		// A non-null external session id marks an external user, and it wins over a normal login.
		if (mCore.getExternalSessionId() != null) {
			isExtern = true;
		}

		String userType = isExtern ? KAKAOTALK : BRARENO;
		String userName = "";

		// An external user sends the session id as the name; a logged-in anonymous member sends
		// the nickname, others the email, and a logged-out user sends an empty name.
		if (isExtern) {
			userName = mCore.getExternalSessionId();
		} else if (isLogin) {
			Member member = mCore.getLoginMember();
			if (member.getAnonymousYn() == YN.Y) {
				userName = member.getNickname();
			} else {
				userName = member.getEmail();
			}
		}

		PPConfig.PG pg = mCore.getConfig().optionalConfig.pg;
		String postData = "app_id=" + mCore.getConfig().appId
		        + "&member_id=" + (isLogin ? mCore.getMemerId() : "")
		        + "&user_type=" + userType
		        + "&user_name=" + Uri.encode(userName, "@")
		        + "&store_cd=" + pg.name()
		        + "&os_ver=" + Build.VERSION.RELEASE
		        + "&app_ver=" + Util.getAppVersion(this)
		        + "&Local_cd=" + Util.getLocaleCode()
		        + "&jailbreak_yn=" + mCore.isRootedDevice().name()
		        + "&device_name=" + Build.MODEL
		        + (isLogin ? "" : "&login_yn=N");

		// Like the policy pages: test servers use plain HTTP, the live server HTTPS.
		String scheme = "http://";
		String host;
		PPConfig.ApiServer targetServer = mCore.getConfig().targetServer;

		if (targetServer == PPConfig.ApiServer.QA) {
			host = "qa.www.sdkportal.example";
		} else if (targetServer == PPConfig.ApiServer.DEV) {
			RequestProcessor.ApiHost hostInfo = RequestProcessor.ApiHost.getHostByApiServer(PPConfig.ApiServer.DEV);

			if (hostInfo.host.equals("dev.sdkportal.example")) {
				host = "dev.www.sdkportal.example";
			} else {
				host = hostInfo.host + ":" + hostInfo.port + "/matrix/www";
			}

		} else if (targetServer == PPConfig.ApiServer.TQ) {
			host = "tq.www.sdkportal.example";
		} else {
			scheme = "https://";
			host = "www.sdkportal.example";
		}

		PPLog.d("pplus", "url : " + scheme + host + "/mobile/help?" + postData);

		webView.loadUrl(scheme + host + "/mobile/help?" + postData);
	}

	@Override
	public void finish() {
		// The notice is sent before the activity actually finishes, for every close path.
		JSONManager.invokeOnViewClose(3);
		super.finish();
	}

}
