/*
 * Shows a second login screen that adds a captcha image and answer field, which PPLogin opens
 * after too many wrong passwords. onCreate leaves unless the SDK instance is valid and
 * PPImpl.loginAPICalled is set, then reads the email and origin tag. setWidget builds the captcha
 * URL for the configured server from that email and fetches the first image. Login checks three
 * fields and calls captchaLogin. Success enters the policy flow; a merge or restriction code
 * routes to other screens; other failures show an alert and load a fresh image.
 */
package com.brareno.ui.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.internal.ImageGetter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.ImageCallbackAdapter;
import com.brareno.core.internal.request.RequestProcessor;
import com.brareno.core.internal.request.RequestScheme;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.model.ErrorCode;
import com.brareno.core.model.Member;
import com.brareno.ui.PPImpl;
import com.brareno.ui.activity.PPWhiteTitle;
import com.brareno.ui.dialog.PPAlertDialog;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.PPEditItem;

import java.util.Map;

import org.apache.http.HttpHost;

public class PPLoginCaptcha extends PPWhiteBaseActivity {
	Button loginBtn, retryBtn;
	PPEditItem loginPw, loginId, captchaString;
	
	TextView guideCaptcha;
    ImageView ivCaptcha;
	
	/**
	 * Built once in setWidget from captchaEmail. Every refresh requests this same URL.
	 */
	String captchaImgUrl;
	String captchaEmail;
	private String when;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passing 0,0 turns off the enter transition animation.
        overridePendingTransition(0,0);
        if (Utility.checkValidInstance(false) == false)
            finish();
        else{
        	
        	// only valid after a login attempt has been made
        	if(PPImpl.loginAPICalled == false){
        		// Returning here skips setWidget, so no captcha is requested.
        		finish();
        		return;
        	}

        	if(getIntent() != null)
        		captchaEmail = getIntent().getStringExtra("BUNDLE_KEY_CAPTCHA_EMAIL");
        	
        	when = getIntent().getStringExtra("PREV_ACTIVITY");
        	setWidget();
        	setListener();
        }
        
    }
	
	PPWhiteTitle titleView;
	Button prevBtn;

	

	@Override
	protected void init() {
	
	}

	@Override
	protected int getContentId() {
		return ResourceUtil.get_layout("pp_white_login_captcha");
	}
	
	private void setWidget() {
		
		setTitle(getString(ResourceUtil.get_string("pp_captchar_title")));	
		
		titleView = (PPWhiteTitle)findViewById(ResourceUtil.get_id("pp_white_title"));
		prevBtn = titleView.getLeftButton(getString(ResourceUtil.get_string("pp_prev")));
		
		guideCaptcha = (TextView)findViewById(ResourceUtil.get_id("pp_login_captcha_guide"));
		guideCaptcha.setText(Html.fromHtml(getString(ResourceUtil.get_string("pp_login_guide_captcha"))));
		
		loginBtn = (Button)findViewById(ResourceUtil.get_id("pp_btn_login"));
		retryBtn = (Button)findViewById(ResourceUtil.get_id("pp_btn_captcha_refresh"));
		
		loginId = (PPEditItem)findViewById(ResourceUtil.get_id("pp_login_email"));
		loginId.getEdit().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

		loginPw = (PPEditItem)findViewById(ResourceUtil.get_id("pp_login_pass"));
		loginPw.getEdit().setTransformationMethod(new PasswordTransformationMethod());
		loginPw.getEdit().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		loginPw.getEdit().setTypeface(Utility.PP_DEFAULT_FONT);
		loginPw.getEdit().setOnEditorActionListener(new TextView.OnEditorActionListener() {
		    @Override
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		        if(actionId == EditorInfo.IME_ACTION_DONE || (event!= null && event.getKeyCode()==KeyEvent.KEYCODE_ENTER)){
		        	
		        	loginBtn.performClick();
		    		
		        }
		        return false;
		    }
		});
		
		captchaString = (PPEditItem)findViewById(ResourceUtil.get_id("pp_captcha_string"));
		ivCaptcha = (ImageView)findViewById(ResourceUtil.get_id("pp_image_captchar"));

		// Built as PPTermsAndPolicy builds its address: QA, DEV and TQ use HTTP, and only DEV keeps the host's own port.
		RequestProcessor.ApiHost targetHost = RequestProcessor.ApiHost.getHostByApiServer(PPCore.getInstance().getConfig().targetServer);
		RequestScheme scheme = targetHost == RequestProcessor.ApiHost.QA || targetHost == RequestProcessor.ApiHost.DEV || targetHost == RequestProcessor.ApiHost.TQ ? RequestScheme.HTTP : RequestScheme.HTTPS;
		HttpHost host = new HttpHost(targetHost.host, targetHost == RequestProcessor.ApiHost.DEV ? targetHost.port : scheme.port, scheme.name());
		captchaImgUrl = host.toString() + targetHost.urlPrefix + "/accounts/captcha?email=" + Uri.encode(captchaEmail);
		updateCaptcharImage();
	}

	private void setListener() {
		
		retryBtn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View view) {								
				updateCaptcharImage();
			}
		});
		
		prevBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
		
		loginBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				login();
			}
		});

	}

	/**
	 * The image loads asynchronously through ImageGetter. On load the bitmap replaces the current
	 * one; on error the failure is logged and passed to the adapter's default handling.
	 */
	private void updateCaptcharImage() {
		ImageGetter.getImage(new ImageCallbackAdapter() {
			
			@Override
			public void onLoad(Bitmap content) {
				ivCaptcha.setImageBitmap(content);
			}
			
			@Override
            public void onError(Throwable e) {
                PPLog.d("pplus_login", "update_captcha_img_error : " + e);
                super.onError(e);
            }
		}, captchaImgUrl, false);
		
	}
	
	private void login() {
		
		// Checks run in the order captcha, ID, password, and only the first empty field is
		// reported. Example: empty captcha and empty password gives DIAG_CAPTCHAR_ERROR. The outer
		// test ensures one branch replaces the initial 0.
		if(captchaString.getEdit().length() == 0  ||  loginId.getEdit().length() == 0 || loginPw.getEdit().length() == 0){
    		int diagId = 0;
    		if(captchaString.getEdit().length() == 0 ){
    			diagId = PPAlertDialog.DIAG_CAPTCHAR_ERROR;
    			captchaString.requestFocus();
    		}
    		else if(loginId.getEdit().length() == 0){
    			diagId = PPAlertDialog.DIAG_EMAIL_ERROR;
    			loginId.requestFocus();
    		}
    		else if(loginPw.getEdit().length() == 0){
    			diagId = PPAlertDialog.DIAG_PASSWD_ERROR;
    			loginPw.requestFocus();
    		}

    		UIHelper.showAlertDialog(this, diagId);

    	}else{
    		processLogin();
    	}

	}
   
	public void processLogin() {
		// Same duplicate-request guard as PPLogin. captchaLogin receives the ID, password, captcha
		// text and SDK version.
		if (isLoading()) return;
		
		showLoading(PPCore.getInstance().captchaLogin(new ApiCallbackAdapter<Member>() {	

			@Override
			public void onSuccess(Member result) {
				
				stopLoading();
				finish();

				Activity act = LoginControllerDataStore.getLoginCallerActivity();
				UIHelper.RequirePolicyFlow(act);
			}
			
			@Override
			public void onError(Throwable e) {
				
				stopLoading();

				if( e instanceof ApiFailException ){
					ApiFailException ae = (ApiFailException) e;
					//앱 통합이 필요한 경우
					if(ae.resultCode.equals(ErrorCode.API_ERR_AUTH_ACCOUNT_MERGE_REQUIRE.code)){
						finish();
						
						LoginControllerDataStore.saveMergedApps(ae.errorParams.get("apps"));
						Activity act = LoginControllerDataStore.getLoginCallerActivity();
						Intent i = new Intent(act, PPMemberMergeConfirm.class);
						i.putExtra("EMAIL", loginId.getEditVal());
						i.putExtra("ETC", loginPw.getEditVal());
						i.putExtra("MEMBER_NAME", ae.errorParams.get("nickname").toString());
						i.putExtra("BUNDLE_KEY_FROM_CAPTCHA", true);
						i.putExtra("PREV_ACTIVITY",when);	
						UIHelper.goNextHistory(PPLoginCaptcha.this, PPMemberMergeConfirm.class, i);									
					} else if (ae.resultCode.equals(ErrorCode.API_ERR_RESTRICTED_ABUSE_ACCOUNT.code)) {
						// With error params, this screen finishes, a fresh PPLogin is started from
						// the application context, and the URL opens through openUrl.
						// FLAG_ACTIVITY_NEW_TASK is required when starting from a non-activity
						// context. With null params nothing happens.
						Map<String, String> errorParams = ae.getErrorParams();
						if (errorParams!= null) {
							finish();
							Activity act = LoginControllerDataStore.getLoginCallerActivity();

							
							Intent intent = new Intent(act, PPLogin.class);
                            // Each of the three extras is copied only when present, so PPLogin
                            // sees the same auto-login and cancel-callback options this screen
                            // received.
                            if(getIntent() != null && getIntent().getStringExtra("show_auto_login_btn") != null) {
                                String showAutoLoginBtn = getIntent().getStringExtra("show_auto_login_btn");
                                intent.putExtra("show_auto_login_btn", showAutoLoginBtn);
                            }
                            if(getIntent() != null && getIntent().getStringExtra("auto_login_error_str") != null) {
                                String showAutoLoginBtn = getIntent().getStringExtra("auto_login_error_str");
                                intent.putExtra("auto_login_error_str", showAutoLoginBtn);
                            }
                            if(getIntent() != null && getIntent().getStringExtra("must_login_user_cancel_callback") != null) {
                                String mustLoginUserCancelCallback = getIntent().getStringExtra("must_login_user_cancel_callback");
                                intent.putExtra("must_login_user_cancel_callback", mustLoginUserCancelCallback);
                            }
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							PPCore.getInstance().getCtx().startActivity(intent);
							
							String url = errorParams.get("url");
							UIHelper.openUrl(PPLoginCaptcha.this, url);
						}
					} else {
						// Any other failure shows the message and loads a new captcha image, so
						// the next attempt uses a fresh one.
						UIHelper.showAlertDialog(PPLoginCaptcha.this, ae.getErrorMessageDetail());
						updateCaptcharImage();
					}
				}
				else{					
					showErrorDiaglog(e);
					updateCaptcharImage();
				}
			}
			
		}, loginId.getEditVal(), loginPw.getEditVal(), captchaString.getEdit().getText().toString(), UIHelper.getSDKVersion()));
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
		// Going back only finishes and steps back in history, with no logout and no cancel
		// callback, unlike PPLogin.
		finish();
		UIHelper.goBackHistory(this);
		
	}
}
