/*
 * Runs an identity and adult-verification page in a WebView and turns the page's custom-scheme
 * "closeview" links into results for the rest of the SDK. onCreate reads the "state" extra into
 * mode flags, posts the access token, mode and any stored cert info to a URL built by makeURL, and
 * starts the SMS receiver and timer. The page then drives the flow: shouldOverrideUrlLoading
 * handles terms links and result links, and onPageFinished fills in the phone number and tracks
 * the current URL. The same mode flags decide how success, error and the back key are reported, so
 * a new mode needs a branch in each place.
 */
package com.brareno.ui.activity.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.SmsMessage;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.PersonCert;
import com.brareno.core.internal.request.RequestProcessor;
import com.brareno.core.internal.request.RequestScheme;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.model.AuthInfo;
import com.brareno.core.model.Member;
import com.brareno.core.model.YN;
import com.brareno.ui.PPImpl;
import com.brareno.ui.activity.PPWhiteTitle;
import com.brareno.ui.internal.EulaLinkItem;
import com.brareno.ui.internal.JSONManager;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpHost;
import org.apache.http.util.EncodingUtils;

public class PPMemberApprove extends PPWhiteBaseActivity {
	PPWhiteTitle titleView;
	Button prevBtn;
	WebView mWebView = null;

	// URL
	private String targetUrl = "";
	/**
	 * Form body built once in onCreate; webViewChangeHome posts the same bytes again, so a retry
	 * resends exactly the first request's parameters.
	 */
	private byte[] postData = null;

	/**
	 * Stays true until the first onPageFinished, so the delayed loading dialog is shown at most
	 * once and removed once.
	 */
	boolean isFirstLoading = true;
	/**
	 * Becomes false only when a login member exists and its anonymous flag is N; only
	 * onBackPressed reads it, to choose between the login screen and the welcome/exit path.
	 */
	boolean isAnonymousUser = true; // 임시 유저인지 여부
	boolean isPurchase = false; // 결제인지
	boolean isCheckAuth = false; // 핀계정 연동 시 인증 받을 건지
	boolean isIndependent = false; // custom 상태로 호출되었는지 여부
	boolean isCertificate = false; // 인증해야만 하는 상황
	/**
	 * Set when the "isMust" key is present, whatever its value; in cert mode it decides whether
	 * back only offers exit or also lets the user put off verification.
	 */
	boolean isMust = false;

	private String state = "";
	/**
	 * URL of the last finished page; onBackPressed ignores the back key while it contains the
	 * step6 path.
	 */
	private String currentUrl = "";

	// sms 인증번호 수신에 필요한 변수
	private static String receivedSMS = "";
	/**
	 * Read from PPCore in onCreate and injected into the page on the step3 path.
	 */
	private String phoneNumber;
	private CountDownTimer timer;

	View viewWeb = null;
	View viewUrlFail = null;

	Dialog jsAlert = null;

	private BroadcastReceiver smsBroadcastReceiver = null;
	/**
	 * Same action string is used for the receiver's IntentFilter and for the check inside
	 * onReceive.
	 */
	private String PHONE_AUTH_SMS_RECEIVER = "android.provider.Telephony.SMS_RECEIVED";

	int VERSION_CODES_HONEYCOMB = 11;
	/**
	 * True below API level 11; in that case the previous button is never toggled and
	 * back-navigation within WebView history is skipped.
	 */
	boolean isFroyo = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		PPLog.d("pplus_approve", "PPMemberApprove class onCreate...");

		// Validate Instance
		if (!Utility.checkValidInstance(true)) {
			this.finish();
			return;
		}

		if (Build.VERSION.SDK_INT < VERSION_CODES_HONEYCOMB) {
			isFroyo = true;
		}

		// 전달받은 Intent extra 확인
		Bundle extra = getIntent().getExtras();

		// With no extras, state stays "" and every mode flag stays false, so the default login
		// branches apply and "when=" is posted empty.
		if (extra != null) {
			if (extra.containsKey("state")) {
				state = extra.getString("state");
			} else {
				// 이게 기본값임
				state = "reg";
			}

			// Comparisons ignore case, and because the four strings differ at most one flag is
			// true; "reg" or any other value leaves all four false.
			isPurchase = state.equalsIgnoreCase("pay") ? true : false;
			isCheckAuth = state.equalsIgnoreCase("pmangid") ? true : false;
			isIndependent = state.equalsIgnoreCase("custom") ? true : false;
			isCertificate = state.equalsIgnoreCase("cert") ? true : false;

			if (extra.containsKey("isMust")) {
				isMust = true;
			}
		}

		Member member = PPCore.getInstance().getLoginMember();
		if (member != null && member.getAnonymousYn() == YN.N) {
			isAnonymousUser = false;
		}

		PPLog.d("pplus_approve",
				" init Purchase:" + isPurchase + ", isAnonymousUser:" + isAnonymousUser + ", isCheckAuth:" + isCheckAuth + ", isIndependent:" + isIndependent + ", isCertificate:" + isCertificate);
		// Outside pay mode the screen is only valid after the login API has run; otherwise it
		// closes before any receiver or WebView setup.
		if (!isPurchase && !PPImpl.loginAPICalled) {
			this.finish();
			return;
		}

		// Registered on the application context so it matches the unregister call in onDestroy.
		if (smsBroadcastReceiver == null) {
			smsBroadcastReceiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {

					if (intent.getAction() != null && intent.getAction().equals(PHONE_AUTH_SMS_RECEIVER)) {
						// Every PDU is converted, but only the first message body is searched for
						// the code.
						Object[] messages = (Object[]) intent.getExtras().get("pdus");
						SmsMessage[] smsMessage = new SmsMessage[messages.length];
						for (int i = 0, len = messages.length; i < len; i++) {
							smsMessage[i] = SmsMessage.createFromPdu((byte[]) messages[i]);
						}
						String message = smsMessage[0].getMessageBody().toString(); // sms 수신 메세지 통째로 갖고 옴
						PPLog.d("pplus_approve", "sms receive message : " + message);

						try {
							// The six characters directly after this fixed marker become
							// receivedSMS; if the marker ends at index 20, substring(20, 26) is
							// taken. If fewer than six characters follow, substring throws, the
							// catch logs it and receivedSMS keeps its old value.
							String searchStr = "????????????????????? ";
							int startStr = message.indexOf(searchStr);
							if (-1 != startStr) {// 문자 검색 결과가 -1이 아닌경우
								startStr = startStr + searchStr.length();
								receivedSMS = message.substring(startStr, startStr + 6);
							}
						} catch (Exception e) {
							PPLog.d("pplus_approve", "smsBroadcastReceiver Exception : " + e.toString());
						}
					}
				}
			};
			getApplicationContext().registerReceiver(smsBroadcastReceiver, new IntentFilter(PHONE_AUTH_SMS_RECEIVER));
		}

		// 화면 세팅
		setWidget();
		setListener();
		this.phoneNumber = PPCore.getInstance().getPhoneNumber();
		// setWidget must run before this, because makeURL and postUrl use the WebView that
		// initWebView creates.
		this.targetUrl = makeURL();

		// Values are appended without URL-encoding here; the cert info was already URL-encoded
		// when it was stored after a successful result.
		StringBuffer buffer = new StringBuffer();
		buffer.append("access_token=" + PPCore.getInstance().getAccessToken());
		buffer.append("&when=" + state);
		buffer.append("&result_scheme_ver=2");

		if (Utility.getMemberApproveCertInfo() != null && !Utility.getMemberApproveCertInfo().isEmpty()) {
			PPLog.d("pplus_approve", "MemberApproveCertInfo : " + Utility.getMemberApproveCertInfo());
			buffer.append("&crypt_cert=" + Utility.getMemberApproveCertInfo());
		}

		this.postData = EncodingUtils.getBytes(buffer.toString(), "utf-8");

		PPLog.d("pplus_approve", "postUrl : " + targetUrl);
		mWebView.postUrl(targetUrl, postData);

		// SMS 접수를 위한 Timer Task 실행
		timer = new CountDownTimer(1000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				String url = mWebView.getUrl();
				// Only on the step4 page: the code is escaped for backslash and single quote so it
				// stays inside the JavaScript string literal, and it is cleared after injection so
				// each received code is filled in once.
				if (null != url && url.endsWith("kmc/2/adult_auth_step4")) {
					if (0 < receivedSMS.length()) {
						String javascriptFunc = "javascript:$('#smsNum').val('" + receivedSMS.replace("\\", "\\\\").replace("'", "\\'") + "')";
						mWebView.loadUrl(javascriptFunc);
						receivedSMS = "";
					}
				}
				timer.start();
			}

		};

		this.timer.start();

		// 로딩 Dialog 를 약간의 지연 후 표시
		mWebView.postDelayed(new Runnable() {
			public void run() {
				if (isFirstLoading)
					showDialog(DIAG_LOADING);
			}
		}, 100);
	}

	/**
	 * Builds the title bar, chooses the expired or normal title from PPCore's adult-auth expiry
	 * state, finds the web and failure layouts, and creates the WebView.
	 */
	private void setWidget() {
		setNoPadding();

		super.setContentLayoutFullParent();

		titleView = (PPWhiteTitle) findViewById(ResourceUtil.get_id("pp_white_title"));
		prevBtn = titleView.getLeftButton(getString(ResourceUtil.get_string("pp_prev")));

		// Hidden at start; togglePrevBtnView shows it once the WebView has history.
		prevBtn.setVisibility(View.INVISIBLE);

		if (PPCore.getInstance().isExpireAdultAuth()) {
			setTitle(Utility.getResourceSafely(getResources(), ResourceUtil.get_string("pp_member_confirm_expire")));
		} else {
			setTitle(Utility.getResourceSafely(getResources(), ResourceUtil.get_string("pp_member_confirm")));
		}

		// viewWeb and viewUrlFail are swapped by webViewChangeError and webViewChangeHome; one is
		// visible at a time.
		this.viewWeb = findViewById(ResourceUtil.get_id("pp_web_layout"));
		this.viewUrlFail = findViewById(ResourceUtil.get_id("pp_web_fail_layout"));
		initWebView();
	}

	/**
	 * The retry button reposts the original request, and the title's previous button goes through
	 * onBackPressed, so both back paths share the same mode rules.
	 */
	private void setListener() {
		Button btnWebRetry = (Button) findViewById(ResourceUtil.get_id("pp_web_retry_btn"));
		btnWebRetry.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				webViewChangeHome();
			}
		});

		prevBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	private void togglePrevBtnView() {
		// WebView 히스토리가 있을 때만 이전 버튼 표시
		if (!isFroyo) {
			if (mWebView.canGoBack()) {

				prevBtn.setVisibility(View.VISIBLE);

			} else {

				prevBtn.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Reads the stream line by line and appends "\n" after every line, the last one included; an
	 * IOException stops reading and returns the text gathered so far.
	 */
	public String convertToString(InputStream inputStream) {
		StringBuffer string = new StringBuffer();
		BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

		try {

			while (true) {
				String line = reader.readLine();
				if (line == null) {
					break;
				}
				string.append(line + "\n");
			}

		} catch (IOException e) {
		}

		return string.toString();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		// Created in code and added to pp_web_layout, which is the same view later shown or hidden
		// as viewWeb.
		this.mWebView = new WebView(this);

		// 웹뷰를 레이아웃에 추가
		LinearLayout llLayout = (LinearLayout) findViewById(ResourceUtil.get_id("pp_web_layout"));
		llLayout.addView(mWebView);

		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		// 웹뷰 설정
		WebSettings websetting = mWebView.getSettings();
		// JavaScript must be on for the page's alerts and for the setPhoneNumber and smsNum
		// injections done through loadUrl.
		websetting.setJavaScriptEnabled(true);
		// No cache, and no saved form data or passwords, for the verification pages.
		websetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
		websetting.setBuiltInZoomControls(false);
		websetting.setSaveFormData(false);
		websetting.setSavePassword(false);
		websetting.setSupportZoom(false);

		// Page alerts become app confirm dialogs; the button confirms the JsResult and cancelling
		// the dialog cancels it. Returning true tells the WebView the alert is handled here.
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {

				jsAlert = UIHelper.makeConfirmDiag(PPMemberApprove.this, message, false, new DialogInterface.OnClickListener() {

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
					// If the dialog cannot be shown, only custom mode reports a failure to the
					// caller.
					if (isIndependent) {
						PPLog.d("pplus_approve", "MemberApprove fail - setWebChromeClient");
						JSONManager.invokeonMemberApprovedFail(e);
					}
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

				// Returning true keeps the WebView from loading the URL itself. Checks run in
				// order: the external verification prefix, the two terms links, then any other
				// closeview link.
				PPLog.d("pplus_approve", "[shouldOverrideUrlLoading] : " + url);

				// Kmc 응답 처리
				if (url.startsWith("https://www.kmcert.com/kmcis/")) {

					UIHelper.openUrl(PPMemberApprove.this, url);
					return true;
				}

				// App 내부 링크 연동 CloseView
				// 본인인증 페이지 이용약관 클릭 시
				if (url.equals("brareno://closeview?link=eula1")) {
					int titleRes = ResourceUtil.get_string("pp_eula");
					int urlRes = ResourceUtil.get_string("pp_eula_url");

					EulaLinkItem eulaItem = new EulaLinkItem(titleRes, urlRes);

					UIHelper.showEula(PPMemberApprove.this, eulaItem);
					return true;
				}

				// 본인인증 페이지 개인정보 처리방침 클릭 시
				else if (url.equals("brareno://closeview?link=eula2")) {

					int titleRes = ResourceUtil.get_string("pp_eula_privacy_non_summary");
					int urlRes = ResourceUtil.get_string("pp_eula_privacy_non_summary_url");

					EulaLinkItem eulaItem = new EulaLinkItem(titleRes, urlRes);

					UIHelper.showEula(PPMemberApprove.this, eulaItem);
					return true;
				}
				// 인증 결과 전달 후 webview 종료를 위한 링크연동 CloseView
				else if (url.startsWith("brareno://closeview?")) {

					// The map may be partial or empty if parsing failed; a closeview link without
					// a "close" key falls through to the default handling at the end.
					Map<String, String> params = PPMemberApprove.this.parsingURLParams(url);

					if (params.containsKey("close")) {

						String resultValue = params.get("close");

						// Only the exact value "true" closes; any other value keeps the page open
						// and reports failure only in custom mode.
						if (resultValue.equals("true")) {
							PPLog.d("pplus_approve", "close is true");
							if (params.containsKey("result") && params.get("result").equals("OK")) { // success
								// The cert info is URL-encoded and stored through Utility; the
								// next onCreate appends it to the form body as crypt_cert.
								if (params.containsKey("certinfo")) { // 필수
									String certinfo = params.get("certinfo");
									if (certinfo != null && !certinfo.isEmpty()) {
										PPLog.d("pplus_approve", "MemberApprove certinfo :" + params.get("certinfo"));
										try {
											String encertinfo = URLEncoder.encode(params.get("certinfo"), "UTF-8");

											PPLog.d("pplus_approve", "MemberApprove set certinfo : " + encertinfo);
											Utility.setMemberApproveCertInfo(encertinfo);

										} catch (UnsupportedEncodingException e) {
											PPLog.e("pplus_approve", "MemberApprove certinfo encode fail: " + e.getMessage());
										}
									}
								}

								// Mode branches are checked in the order cert, pay, pmangid,
								// custom and default; since the flags exclude each other, only one
								// runs.
								if (isCertificate) {
									PPLog.d("pplus_approve", "MemberApprove isCertificate:" + isCertificate);
									String loginJSONResult = PPCore.getInstance().getJsonLoginResult();
									// json에 adult_auth 정보 변경
									if (loginJSONResult != null && loginJSONResult.length() > 0) {
										// The cached login JSON is patched by literal text
										// replacement, so each pair changes only when it appears
										// exactly with no spaces, e.g. "req_yn":"Y" becomes
										// "req_yn":"N"; a differently formatted JSON is left
										// unchanged.
										loginJSONResult = loginJSONResult.replace("\"req_yn\":\"Y\"", "\"req_yn\":\"N\"").replace("\"ci_yn\":\"N\"", "\"ci_yn\":\"Y\"")
												.replace("\"adult_auth_yn\":\"N\"", "\"adult_auth_yn\":\"Y\"").replace("\"require_adult_auth\":true", "\"require_adult_auth\":false");
										// 변경된 json 다시 set
										PPCore.getInstance().updataJsonLoginResult(loginJSONResult);
									}
									// 동의 정보 만료
									PersonCert personCert = PPCore.getInstance().getPersonCert();
									if (personCert != null) {
										// The person-cert record is saved back with its reg flag
										// set to N.
										personCert.setRegYn(YN.N);
										PPCore.getInstance().setPersonCert(personCert);
									}
									finish();
									((PPImpl) PPImpl.getInstanceIfValid()).callDelegateLoginSuccess();
								} else if (isPurchase) {
									PPLog.d("pplus_approve", "MemberApprove isPurchase:" + isPurchase);
									finish();
								} else if (isCheckAuth) {// 핀계정 연동 시
															// 성인 인증
									PPLog.d("pplus_approve", "MemberApprove isCheckAuth:" + isCheckAuth);
									Intent retIntent = new Intent();
									retIntent.putExtra("member_approve_result", true);
									if (params.containsKey("userid")) {
										PPLog.d("pplus_approve", "receive user id : " + params.get("userid"));
										retIntent.putExtra("selected_login_id", params.get("userid"));
									}
									// Success returns code 1123899 with member_approve_result true
									// and, if sent, selected_login_id; the pay and pmangid back
									// paths use the same code without extras.
									setResult(1123899, retIntent);
									finish();
								} else if (isIndependent) {
									PPLog.d("pplus_approve", "MemberApprove success isIndependent:" + isIndependent);
									JSONManager.invokeonMemberApproved(true);
									finish();
								} else {

									String loginJSONResult = PPCore.getInstance().getJsonLoginResult();
									// json에 adult_auth 정보 변경
									if (loginJSONResult != null && loginJSONResult.length() > 0) {
										loginJSONResult = loginJSONResult.replace("\"adult_auth_yn\":\"N\"", "\"adult_auth_yn\":\"Y\"").replace("\"require_adult_auth\":true",
												"\"require_adult_auth\":false");
										// 변경된 json 다시 set
										PPCore.getInstance().updataJsonLoginResult(loginJSONResult);
									}

									finish();
									((PPImpl) PPImpl.getInstanceIfValid()).callDelegateLoginSuccess();
								}

							} else if (params.containsKey("result") && params.get("result").equals("ERR")) { // fail
								if (params.containsKey("error") && params.get("error").equals("exceeded")) { // 인증횟수
																												// 초과
									if (params.containsKey("pmangIDs")) {
										String pmangID = params.get("pmangIDs");// [id1,
																				// id2,
																				// ...,idn]포맷
																				// 예상.
										String parsedPmangID = pmangID.replace("[", "").replace("]", "").replace(", ", ",");
										List<String> pmangidList = new ArrayList<String>();
										Collections.addAll(pmangidList, parsedPmangID.split(","));
										String token = params.get("token");

										PPLog.d("pplus_approve", "MemberApprove exceeded:" + pmangID);

										Intent exeededIntent = new Intent(PPMemberApprove.this, PPMemberApproveExceeded.class);

										AuthInfo result = new AuthInfo();
										result.setPmangidList(pmangidList);
										result.setToken(token);
										result.setPmangidLimit(true);// pmangid
																		// 개수에
																		// 의해
																		// exceede가
																		// 발생

										exeededIntent.putExtra("merge_auth_info", result);
										startActivity(exeededIntent);
										finish();
									}
								} else {
									// Any other error finishes the screen; pay mode sets the
									// result code, custom and default modes report the error
									// string, and cert mode still continues with login success.
									if (isPurchase) {
										setResult(1123899);
									} else if (isIndependent) {
										PPLog.d("pplus_approve", "MemberApprove fail isIndependent:" + isIndependent);
										JSONManager.invokeonMemberApprovedFail(params.get("error"));

									} else if (isCertificate) {
										((PPImpl) PPImpl.getInstanceIfValid()).callDelegateLoginSuccess();

									} else {
										PPLog.d("pplus_approve", "MemberApprove fail:" + params.get("error"));
										JSONManager.invokeonMemberApprovedFail(params.get("error"));
									}
									finish();
								}

							} else {

								// A result that is neither OK nor ERR closes the screen and
								// reports failure only in custom mode.
								if (isIndependent) {
									PPLog.d("pplus_approve", "MemberApprove fail ");
									JSONManager.invokeonMemberApprovedFail(params.get("error"));
								}

								finish();
							}

						} else {

							if (isIndependent) {
								PPLog.d("pplus_approve", "MemberApprove fail - close false");
								JSONManager.invokeonMemberApprovedFail(params.get("error"));
							}

							PPLog.d("pplus_approve", "close is false - No Action");
						}
						return true;

					}
				}

				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				PPLog.d("pplus_approve", "[onPageStarted] : " + url);
				super.onPageStarted(view, url, favicon);

			}

			@Override
			public void onPageFinished(WebView view, String url) {
				PPLog.d("pplus_approve", "[onPageFinished] : " + url);
				super.onPageFinished(view, url);

				// The back button is updated after every finished page, so its visibility follows
				// the WebView history.
				togglePrevBtnView();

				currentUrl = url;

				// On the step3 page the page's setPhoneNumber function is called with the device
				// number, but only when that number is non-empty.
				if (url.contains("kmc/2/adult_auth_step3")) {
					if (phoneNumber.length() != 0) {
						// 사용자 디바이스에서 휴대폰 번호를 얻어와서 본인 인증 화면에 출력해 주도록
						String javascriptFunc = "javascript:setPhoneNumber('" + phoneNumber + "')";
						mWebView.loadUrl(javascriptFunc);
					}
				}

				if (isFirstLoading) {
					removeDialog(DIAG_LOADING);
					isFirstLoading = false;
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

				String showErrorTxt = String.format("errorCode:%d,  description:%s, failingUrl:%s", errorCode, description, failingUrl);
				PPLog.d("pplus_approve", "[onReceivedError] : " + showErrorTxt);

				super.onReceivedError(view, errorCode, description, failingUrl);
				// The failure layout replaces the web layout; its retry button restores the web
				// layout and reposts the original data.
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
		mWebView.postUrl(targetUrl, postData);
		PPLog.d("pplus_approve", "postUrl : " + targetUrl);
	}

	private String makeURL() {
		StringBuffer sb = new StringBuffer();

		String TQURL;

		// QA, DEV, TQ 서버는 http, 그 외에는 https 사용
		RequestProcessor.ApiHost TARGETHOST = RequestProcessor.ApiHost.getHostByApiServer(PPCore.getInstance().getConfig().targetServer);
		RequestScheme targetScheme;

		if (TARGETHOST == RequestProcessor.ApiHost.QA || TARGETHOST == RequestProcessor.ApiHost.DEV || TARGETHOST == RequestProcessor.ApiHost.TQ) {
			targetScheme = RequestScheme.HTTP;
		} else {
			targetScheme = RequestScheme.HTTPS;
		}

		if (TARGETHOST == RequestProcessor.ApiHost.DEV) {
			TQURL = new HttpHost(TARGETHOST.host, TARGETHOST.port, targetScheme.name()).toString();
		} else {
			TQURL = new HttpHost(TARGETHOST.host, targetScheme.port, targetScheme.name()).toString();
		}

		sb.append(TQURL);
		sb.append(TARGETHOST.urlPrefix);
		sb.append("/kmc/2/adult_auth");

		return sb.toString();
	}

	@Override
	protected void onDestroy() {
		// Cancelling the timer ends its restart loop, and the receiver is removed from the
		// application context it was registered on.
		super.onDestroy();

		if (timer != null) {
			timer.cancel();
		}

		if (smsBroadcastReceiver != null) {
			getApplicationContext().unregisterReceiver(smsBroadcastReceiver);
		}
	}

	/**
	 * Takes the text after the first "?", splits it on "&", and splits each pair at its first "=",
	 * URL-decoding both sides as UTF-8. For example, "close=true&result=OK" gives {close=true,
	 * result=OK}. A pair without "=" makes substring throw; pairs already read stay in the map and
	 * custom mode reports the failure. A repeated key keeps its last value.
	 */
	private Map<String, String> parsingURLParams(String url) {

		Map<String, String> result = new LinkedHashMap<String, String>();

		try {
			String params = url.substring(url.indexOf("?") + 1, url.length()); // cancel|close|error|result

			PPLog.d("pplus_approve", "parse log : " + params);

			String[] paramArray = params.split("&");

			for (String temp : paramArray) {
				int index = temp.indexOf("=");
				String key = URLDecoder.decode(temp.substring(0, index), "UTF-8");

				String value = URLDecoder.decode(temp.substring(index + 1), "UTF-8");

				result.put(key, value);
			}

		} catch (Exception e) {
			PPLog.d("pplus_approve", "parsingURLParams exception : " + e);

			if (isIndependent) {
				PPLog.d("pplus_approve", "MemberApprove fail - parsingURLParams");
				JSONManager.invokeonMemberApprovedFail(e);
			}
		}

		return result;
	}

	@Override
	protected int getContentId() {
		// Layout id supplied to the base activity for this screen's content.
		return ResourceUtil.get_layout("pp_diag_adult_approve");
	}

	@Override
	protected void init() {
		// Base-class init hook; this screen only applies the WebView layout.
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

	@Override
	public void onBackPressed() {
		// Back is ignored on the step6 page. Pay and pmangid modes always finish with code
		// 1123899. Other modes first go back in WebView history, and only with no history do they
		// report, exit or return to an earlier screen.
		PPLog.d("pplus_approve", "onBackPressed");

		// step6 페이지에서는 뒤로가기를 무시
		if (!currentUrl.contains("kmc/2/adult_auth_step6")) {
			if (isPurchase || isCheckAuth) {
				setResult(1123899);
				finish();
			} else {

				if (mWebView.canGoBack()) {

					// Below API 11, back does nothing while history exists.
					if (!isFroyo) {
						mWebView.goBack();
					}

				} else {

					if (isIndependent) {
						JSONManager.invokeonMemberApproved(false);
						finish();
						return;
					}

					// In cert mode with isMust, the only way out is the exit dialog, whose
					// positive button ends the app.
					if (isCertificate && isMust) {
						Dialog alert = UIHelper.makeConfirmDiag(this, getResources().getString(ResourceUtil.get_string("pp_sdk_kill_message")), true, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
								case DialogInterface.BUTTON_POSITIVE:
									closeApp();
									break;

								default:
									break;
								}
							}
						}, ResourceUtil.get_string("pp_exit"));

						alert.show();
					} else if (isCertificate && !isMust) {
						// Only the negative button acts: it closes this screen and continues with
						// login success; other choices leave the page open.
						Dialog alert = UIHelper.makeYesNoDiag(this, getResources().getString(ResourceUtil.get_string("pp_member_approve_delay_approve")), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
								case DialogInterface.BUTTON_NEGATIVE:
									finish();
									((PPImpl) PPImpl.getInstanceIfValid()).callDelegateLoginSuccess();
									break;

								default:
									break;
								}
							}
						});

						alert.show();

					} else if (!isAnonymousUser) {
						finish();
						Activity act = LoginControllerDataStore.getLoginCallerActivity();
						Intent loginIntent = new Intent(act, PPLogin.class);
						loginIntent.putExtra("must_login_user_cancel_callback", "true");
						UIHelper.goNextHistory(act, PPLogin.class, loginIntent);
					} else {
						// An anonymous user with no external session returns to the welcome
						// screen; with an external session, only the exit dialog is offered.
						if (PPCore.getInstance().getExternalSessionId() == null) {
							finish();
							Activity act = LoginControllerDataStore.getLoginCallerActivity();
							Intent welcomeIntent = new Intent(act, PPWelcome.class);
							welcomeIntent.putExtra("must_login_user_cancel_callback", "true");
							UIHelper.goNextHistory(act, PPWelcome.class, welcomeIntent);
						} else {

							Dialog alert = UIHelper.makeConfirmDiag(this, getResources().getString(ResourceUtil.get_string("pp_sdk_kill_message")), true, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									switch (which) {
									case DialogInterface.BUTTON_POSITIVE:
										closeApp();
										break;

									default:
										break;
									}
								}
							}, ResourceUtil.get_string("pp_exit"));

							alert.show();
						}
					}
				}
			}
		}
	}

	/**
	 * Moves the task to the background and then kills this process, so no code runs after this
	 * call.
	 */
	private void closeApp() {

		moveTaskToBack(true);
		android.os.Process.killProcess(android.os.Process.myPid());
	}

}
