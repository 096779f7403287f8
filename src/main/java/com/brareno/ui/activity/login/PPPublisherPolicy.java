/*
 * Shows the game service policy page in a WebView and reports whether the user agreed. The
 * activity closes at once if Utility.checkValidInstance(false) fails, or if the user is already
 * logged in while PPImpl.loginAPICalled is false. Logged-in users get a POST carrying udid and
 * access token; everyone else gets a GET with the app id in the path. The WebViewClient intercepts
 * every navigation: the agree URL records consent and finishes, and any other URL opens outside. A
 * load error swaps in a failure layout whose retry button reloads with the same targetUrl and
 * postData.
 */
package com.brareno.ui.activity.login;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.request.RequestProcessor;
import com.brareno.core.internal.request.RequestScheme;
import com.brareno.core.internal.util.PPLog;
import com.brareno.ui.PPImpl;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;

import org.apache.http.HttpHost;
import org.apache.http.util.EncodingUtils;

/**
 * 게임 서비스 정책 창
 */
public class PPPublisherPolicy extends PPWhiteBaseActivity {

	Button agreeBtn;
	WebView mWebView = null;
	/**
	 * targetUrl and postData are set in onCreate. postData stays null on the GET path, and
	 * webViewChangeHome relies on that to choose between GET and POST.
	 */
	private String targetUrl = "";
	private byte[] postData = null;

	/**
	 * Makes sure the loading dialog is removed only once, after the first page finishes loading.
	 */
	boolean isFirstLoading = true;
	/**
	 * viewWeb and viewUrlFail are always toggled in opposite directions, so only one of them is
	 * visible at a time.
	 */
	View viewWeb = null;
	View viewUrlFail = null;
	Button btnWebRetry;

	/**
	 * Holds the most recent JavaScript alert dialog built by onJsAlert.
	 */
	Dialog jsAlert = null;

	@Override
	protected int getContentId() {
		return ResourceUtil.get_layout("pp_diag_publisher_policy");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// An invalid instance finishes the activity before any view is built.
		if (!Utility.checkValidInstance(false)) {
			finish();
			return;
		}

		// 로그인 API 호출 없이 이미 로그인된 경우에는 닫는다.
		if (PPCore.getInstance().isLoggedIn() && !PPImpl.loginAPICalled) {
			finish();
			return;
		}

		PPLog.d("pplus_login", " PublisherEula onCreate");
		setWidget();
		setListener();

		// The logged-in branch POSTs credentials. For example, it sends the bytes of
		// "udid=<udid>&access_token=<token>&result_scheme_ver=2" encoded as UTF-8.
		if (PPCore.getInstance().isLoggedIn()) {
			targetUrl = makeURL(); 
			// post 로 전송
			StringBuffer buffer = new StringBuffer();
			buffer.append("udid=" + PPCore.getInstance().getUdid());
			buffer.append("&access_token=" + PPCore.getInstance().getAccessToken());
			buffer.append("&result_scheme_ver=2");
			postData = EncodingUtils.getBytes(buffer.toString(), "utf-8"); // 읽어올 값. post방식으로 데이터를 상대방에게 전송하려면 버퍼가 필요하다.

			PPLog.d("pplus_login", "publisher policy (game service policy) : " + targetUrl);

			mWebView.postUrl(targetUrl, postData); // webview 에 웹페이지 요청. 즉 로딩.

			// The loading dialog appears 100 ms after the POST, and only if the first page has not
			// finished by then. The GET branch never shows it.
			mWebView.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (isFirstLoading)
						showDialog(DIAG_LOADING);
				}

			}, 100);
		} else {
			// For example, appId "123" produces makeURL() + "/123?result_scheme_ver=2".
			targetUrl = makeURL() + "/" + PPCore.getInstance().getConfig().appId + "?result_scheme_ver=2";

			PPLog.d("pplus_login", "publisher policy (game service policy) : " + targetUrl);

			mWebView.loadUrl(targetUrl);// 해당 URL 의 웹페이지를 웹뷰에 보여줌 (로딩후)
		}

	}

	private void setWidget() {
		setNoPadding();
		setTitle(Utility.getResourceSafely(getResources(), ResourceUtil.get_string("pp_eula_publisher_title")));
		setContentLayoutFullParent();

		viewWeb = findViewById(ResourceUtil.get_id("pp_web_layout"));
		viewUrlFail = findViewById(ResourceUtil.get_id("pp_web_fail_layout"));

		initWebView(); // 웹뷰 설정해줌. 동의 URL이 아닌 다른것 누르면 디바이스의 브라우져로 넘어가게끔.

		btnWebRetry = (Button) findViewById(ResourceUtil.get_id("pp_web_retry_btn"));
	}

	private void setListener() {

		btnWebRetry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				webViewChangeHome();
			}
		});
	}

	private void initWebView() {
		// The WebView is created in code and added to the pp_web_layout container, so mWebView
		// only exists after setWidget has run.
		mWebView = new WebView(this);
		LinearLayout llLayout = (LinearLayout) findViewById(ResourceUtil.get_id("pp_web_layout"));
		llLayout.addView(mWebView);

		mWebView.setBackgroundColor(Color.rgb(40, 40, 40)); // WebView 기본 배경색 설정
		mWebView.setScrollBarStyle(android.view.View.SCROLLBARS_INSIDE_OVERLAY);// WebView 스크롤 바 설정(오버레이 표시)

		WebSettings websetting = mWebView.getSettings();

		websetting.setJavaScriptEnabled(true); // Setting JavaScriptEnabled True
		// With caching off, every load and retry fetches the page again. Form and password saving
		// are disabled.
		websetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
		websetting.setBuiltInZoomControls(false); // 기본 ZoomControl 을 사용하지 않습니다.
		websetting.setSaveFormData(false);
		websetting.setSavePassword(false);


		websetting.setSupportZoom(false);
		mWebView.setWebChromeClient(new WebChromeClient() {

			@Override
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
				jsAlert = UIHelper.makeConfirmDiag(PPPublisherPolicy.this, message, false, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						result.confirm();
					}
				}, ResourceUtil.get_string("pp_confirm"));
				jsAlert.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						result.cancel();
					}
				});
				try {
					jsAlert.show();
				} catch (Exception e) {

				}
				return true;
			}

			@Override
			public void onConsoleMessage(String message, int lineNumber, String sourceID) {

			}

		});
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				PPLog.d("pplus_login", "catch url : " + url);
				if (url.equals("brareno://closeview?link=agree")) {
					Utility.setAgreePolicyMobilePrivacy(true);
					// A logged-in user continues into the member auth flow. Otherwise RESULT_OK
					// tells the caller that the user agreed.
					if (PPCore.getInstance().isLoggedIn()) {
						UIHelper.loginMemberAuthFlow();
					} else {
						setResult(RESULT_OK);
					}
					finish();
				} else {
					UIHelper.openUrl(PPPublisherPolicy.this, url);
				}
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// The flag is cleared on the first finished page, so later page loads never touch
				// the loading dialog.
				if (isFirstLoading) {
					removeDialog(DIAG_LOADING);
					isFirstLoading = false;
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				String msg = String.format("errorCode:%d,  description:%s, failingUrl:%s", errorCode, description, failingUrl);
				PPLog.d("pplus_login", "[onReceivedError] : " + msg);

				super.onReceivedError(view, errorCode, description, failingUrl);
				// Any load error hides the web layout; the retry button restores it through
				// webViewChangeHome.
				webViewChangeError();
			}

		});
	}

	private void webViewChangeError() {
		viewWeb.setVisibility(View.GONE);
		viewUrlFail.setVisibility(View.VISIBLE);
	}

	private void webViewChangeHome() {
		viewWeb.setVisibility(View.VISIBLE);
		viewUrlFail.setVisibility(View.GONE);

		// Retry reloads targetUrl the same way as onCreate: a POST with the body when one was
		// built, otherwise a GET.
		if (postData != null)
			mWebView.postUrl(targetUrl, postData);
		else
			mWebView.loadUrl(targetUrl);
	}

	/**
	 * 테스트 서버는 http
	 */
	private String makeURL() {
		// The scheme is HTTP for the QA, DEV and TQ hosts and HTTPS for all others. Only DEV uses
		// the host's own port; the rest use the scheme's port.
		RequestProcessor.ApiHost targetHost = RequestProcessor.ApiHost.getHostByApiServer(PPCore.getInstance().getConfig().targetServer);
		RequestScheme scheme = RequestScheme.HTTPS;


		if (targetHost == RequestProcessor.ApiHost.QA || targetHost == RequestProcessor.ApiHost.DEV || targetHost == RequestProcessor.ApiHost.TQ)
			scheme = RequestScheme.HTTP;

		HttpHost host;
		if (targetHost == RequestProcessor.ApiHost.DEV)
			host = new HttpHost(targetHost.host, targetHost.port, scheme.name());
		else
			host = new HttpHost(targetHost.host, scheme.port, scheme.name());

		// The result is the scheme, host and port, followed by the host's urlPrefix and the fixed
		// policy path.
		return host.toString() + targetHost.urlPrefix + "/eula/4/game";

	}

	@Override
	public void onBackPressed() {
		// The back key only acts when the user is not logged in. It asks for confirmation, and the
		// positive button returns RESULT_CANCELED and finishes.
		if (!PPCore.getInstance().isLoggedIn()) {
			Dialog alert = UIHelper.makeConfirmDiag(this, getResources().getString(ResourceUtil.get_string("pp_sdk_kill_message")), true,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								setResult(RESULT_CANCELED);
								finish();
								break;
							}
						}
					}, ResourceUtil.get_string("pp_exit"));
			alert.show();
		}
	}

	@Override
	protected void init() {
		// init only applies the base class's web view layout.
		setWebViewLayout();
	}

	@Override
	protected int getBottomId() {
		return 0;
	}

	@Override
	protected int getFooterId() {
		return 0;
	}
}
