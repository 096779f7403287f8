/*
 * Shown when an SNS sign-in finds an existing member with the same email: it reads the SNS account
 * data from the launching intent, shows the existing id, and asks for that member's password. The
 * password and the SNS tokens go to the server together in one loginAndSetSSO call. On success the
 * screen closes and the policy flow starts from the login caller activity. A merge-required error
 * hands every SNS extra plus the password to PPMemberMergeConfirm, and back returns to PPWelcome
 * or PPLogin according to PREV_ACTIVITY.
 */
package com.brareno.ui.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.model.ErrorCode;
import com.brareno.core.model.Member;
import com.brareno.core.model.SnsService;
import com.brareno.core.model.YN;
import com.brareno.ui.activity.PPWhiteTitle;
import com.brareno.ui.dialog.PPAlertDialog;
import com.brareno.ui.internal.JSONManager;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.PPEditItem;

import java.util.Map;

public class PPLoginSNSDup extends PPWhiteBaseActivity {
	
	TextView guideText2;
	TextView loginId;
	PPEditItem loginPw;
	private String type; 
	private String when; 
	private String accountSrl;
	private String userId;
	private String provider;
	private String providerClientId;
	private String accessToken;
	private String refreshToken;
	private String offline;
    TextView tvFindPw;
    boolean sso_mode = false;
	
	PPWhiteTitle titleView;
	Button prevBtn;
	Button loginBtn;
	/**
	 * Placeholder word that changeGuideText swaps for the provider label; it goes to replaceAll as
	 * a regex, but plain letters match literally.
	 */
	final String PTOKEN = "provider";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);

        // Intent data must be read first because setWidget uses provider and userId; setWidget
        // must run before setListener because the listeners attach to the views it finds.
        getIntentData();
        
        setWidget();
        setListener();
	}

	private void setWidget() {
        this.setTitle(getString(ResourceUtil.get_string("pp_pmang_login")));
		titleView = (PPWhiteTitle) findViewById(ResourceUtil.get_id("pp_white_title"));
		prevBtn = titleView.getLeftButton(getString(ResourceUtil.get_string("pp_prev")));
		
		loginBtn = (Button) findViewById(ResourceUtil.get_id("pp_btn_login")); 
		
		guideText2 = (TextView) findViewById(ResourceUtil.get_id("pp_sns_duplication_guide2"));
		// provider is already non-null here, since getIntentData falls back to the facebook name.
		guideText2.setText(changeGuideText(provider, getString(ResourceUtil.get_string("pp_sns_duplication_guide2"))));
		
		loginId = (TextView) findViewById(ResourceUtil.get_id("pp_login_email"));
		loginId.setText(userId);
		loginPw = (PPEditItem) findViewById(ResourceUtil.get_id("pp_login_pass"));
        loginPw.getEdit().setTransformationMethod(new PasswordTransformationMethod());
        loginPw.getEdit().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        loginPw.getEdit().setTypeface(Utility.PP_DEFAULT_FONT);
        loginPw.getEdit().setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Both the IME Done action and a hardware Enter key go through the same path as
                // tapping login; returning false leaves the editor's default handling in place.
                if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                    loginBtn.performClick();
                return false;
            }
        });
		tvFindPw = (TextView) findViewById(ResourceUtil.get_id("pp_find_pw"));
	}
	

	private void setListener() {
        tvFindPw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String findPwUrl = getApplicationContext().getString(ResourceUtil.get_string("pp_find_pw_url"));
                // The query string tags the find-password page request as coming from the SDK.
                findPwUrl += "?from=ppsdk";
                UIHelper.openUrlUseHistory(PPLoginSNSDup.this, findPwUrl);
            }
        });
		loginBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				login();
			}
		});
		
		prevBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
	}
	
	/* 가이드 텍스트에서 sns_name(Facebook-Google)을 분기시켜 달리 표시함  */
	private String changeGuideText(String provider, String text){
		// Any provider other than the facebook name, including an unknown one, gets the google
		// label. For example, "facebook" turns every "provider" in the text into the fb label
		// string.
		if(provider.equals(SnsService.facebook.name())){
			text = text.replaceAll(PTOKEN, getString(ResourceUtil.get_string("pp_sns_provider_fb")));
		}else{
			text = text.replaceAll(PTOKEN, getString(ResourceUtil.get_string("pp_sns_provider_google")));
		}
		
		return text;
	}

	private void getIntentData() {
		Intent i = getIntent();
        sso_mode = i.getBooleanExtra("login_mode", false);
		type = i.getStringExtra("SNS_LOGIN_TYPE");
		when = i.getStringExtra("PREV_ACTIVITY");
				
		accountSrl = i.getStringExtra("SNS_ACCOUNT_SRL");
		userId = i.getStringExtra("SNS_USERID");
		provider = i.getStringExtra("SNS_PROVIDER");
		providerClientId = i.getStringExtra("SNS_PROVIDER_CLIENT_ID");
		accessToken = i.getStringExtra("SNS_ACCESTOKEN");
		refreshToken = i.getStringExtra("SNS_REFRESHTOKEN");
		offline = i.getStringExtra("SNS_OFFLINE");
		
		// A missing or empty provider falls back to the facebook name, so the guide text and the
		// login request never get a null provider.
		if(provider==null || provider.length()==0)
			provider = SnsService.facebook.name();
	}

	
	private void login() {
		// An empty password shows the password alert and never reaches the server.
		if( loginPw.getEdit().length() != 0) {
            processLogin();
        } else {
            UIHelper.showAlertDialog(this, PPAlertDialog.DIAG_PASSWD_ERROR);
        }
	}
	
	public void processLogin(){
		// The isLoading guard drops repeated taps or Enter presses while a request is pending, so
		// only one login call runs at a time.
		if (isLoading())
            return;

        // The call gets YN.N, the SNS account serial, the typed password, the provider data and
        // tokens, and the SDK version; its return value is handed to showLoading, which ties the
        // pending call to the loading state.
        showLoading(PPCore.getInstance().loginAndSetSSO(new ApiCallbackAdapter<Member>() {
            @Override
            public void onSuccess(Member obj) {
                stopLoading();
                // This activity finishes first, and the policy flow is then started from the
                // stored login caller activity. The success alert text goes through
                // changeGuideText so it names the right provider.
                finish();
                Activity act = LoginControllerDataStore.getLoginCallerActivity();
                UIHelper.RequirePolicyFlow(act);
				
                UIHelper.showAlertDialog(PPLoginSNSDup.this, changeGuideText(provider, getString(ResourceUtil.get_string("pp_sns_oauth_success"))));
            }

            @Override
            public void onError(Throwable e) {
                stopLoading();
                if (e instanceof ApiFailException) {
                    ApiFailException ae = (ApiFailException) e;
                    // For a restricted account, the url from the error params is opened. If the
                    // params are null, the loading is already stopped and the screen simply stays.
                    if (ae.resultCode.equals(ErrorCode.API_ERR_RESTRICTED_ABUSE_ACCOUNT.code)) {
                        Map<String, String> errorParams = ae.getErrorParams();
                        if (errorParams != null) {
                            String url = errorParams.get("url");
                            UIHelper.openUrlUseHistory(PPLoginSNSDup.this, url);
                        }
                    } else if(ae.resultCode.equals(ErrorCode.API_ERR_AUTH_ACCOUNT_MERGE_REQUIRE.code)){
                    	// On merge-required, the server's "apps" value is saved, and the merge
                    	// screen gets "dupemail" with all SNS extras, the password as ETC, and the
                    	// nickname. PREV_ACTIVITY is passed through unchanged.
                    	PPLog.d("pplus_login", "Duplicate Email - Receive Merge Exception");
            			
						finish();
						String apps = ae.errorParams.get("apps");
						LoginControllerDataStore.saveMergedApps(apps);
						
						Activity act = LoginControllerDataStore.getLoginCallerActivity();
						Intent i = new Intent(act, PPMemberMergeConfirm.class);
						
						i.putExtra("SNS_MERGE", "dupemail");				
						i.putExtra("SNS_ACCOUNT_SRL", accountSrl);
						i.putExtra("SNS_USERID", userId);
						i.putExtra("SNS_PROVIDER", provider);
						i.putExtra("SNS_PROVIDER_CLIENT_ID", providerClientId);
						i.putExtra("SNS_ACCESTOKEN", accessToken);
						i.putExtra("SNS_REFRESHTOKEN", refreshToken);
						i.putExtra("SNS_OFFLINE", offline);		
						i.putExtra("ETC", loginPw.getEditVal());
						i.putExtra("MEMBER_NAME", ae.errorParams.get("nickname").toString());
						i.putExtra("PREV_ACTIVITY", when);
						
						UIHelper.goNextHistory(PPLoginSNSDup.this, PPMemberMergeConfirm.class, i);
                    } else{
                        UIHelper.showAlertDialog(PPLoginSNSDup.this, ae.getErrorMessageDetail());
                    }
                } else {
                    // Failures that are not API results go to the base class error dialog.
                    showErrorDiaglog(e);
                }
            }
        }, YN.N, accountSrl, loginPw.getEditVal(), provider, providerClientId, accessToken, refreshToken, offline, UIHelper.getSDKVersion()));
	}

	@Override
	protected void init() {
	}

	@Override
	protected int getContentId() {
		return ResourceUtil.get_layout("pp_white_login_sns_dup");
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
		// The screen always closes. When PREV_ACTIVITY is "merge", nothing else is started.
		// "welcome" reopens PPWelcome, and any other value reopens PPLogin with the
		// cancel-callback extra set to "true". If the class cannot be loaded, the error is logged
		// and login is reported as failed by cancel.
		finish();
		
		if(!when.equals("merge")){
			try {
				Class<?> nextClass = null;
				if(when.equals("welcome"))
					nextClass = Class.forName("com.brareno.ui.activity.login.PPWelcome");
				else
					nextClass = Class.forName("com.brareno.ui.activity.login.PPLogin");
					
				Intent i = new Intent(this, nextClass);
				i.putExtra("must_login_user_cancel_callback", "true");
				startActivity(i);
			} catch (ClassNotFoundException e) {
				PPLog.e("pplus_login", " error : "+e +"\n"+ e.getStackTrace());
				JSONManager.invokeOnLoginFailByCancel();
			}
		}
	}
	
}
