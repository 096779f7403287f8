/*
 * Runs the email/password login screen, which also offers social-login buttons, a dropdown of past
 * IDs, and links to find an ID or password or to sign up. onCreate checks the SDK instance and
 * reads the PREV_ACTIVITY extra into `when`. It then binds views before attaching listeners, and
 * the listeners depend on those bound views. The login button validates both fields and calls
 * PPCore login. Its callback either continues to the policy flow on the stored caller activity,
 * or, for specific error codes, opens the captcha screen, a restriction URL, the merge
 * confirmation, or a dormant-account dialog. `when` is forwarded as PREV_ACTIVITY to each next
 * screen.
 */
package com.brareno.ui.activity.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.model.ErrorCode;
import com.brareno.core.model.Member;
import com.brareno.core.model.SnsService;
import com.brareno.ui.activity.PPWhiteTitle;
import com.brareno.ui.dialog.PPAlertDialog;
import com.brareno.ui.internal.JSONManager;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.PPEditDropItem;
import com.brareno.ui.widget.PPEditItem;

import java.util.ArrayList;
import java.util.Map;

public class PPLogin extends PPWhiteBaseActivity {
	Button loginBtn;
	Button facebookBtn, googleBtn, naverBtn;
	PPEditItem loginPw;
	PPEditDropItem loginId;
	TextView tvFindId, tvFindPw, tvSignUp;

	/**
	 * True only when the screen was opened from "welcome" or "merge". It adds a previous button to
	 * the title and stops onBackPressed from firing the cancel callback.
	 */
	private boolean prevWelcome = false;

	/**
	 * Origin tag forwarded as PREV_ACTIVITY. Any incoming value other than "welcome" or "merge",
	 * including a missing extra, is replaced by "login".
	 */
	private String when;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

    	// On a failed instance check the activity finishes without binding views, so every widget
    	// field stays null.
    	if (Utility.checkValidInstance(false) == false)
    		finish();
    	else {
    		when = getIntent().getStringExtra("PREV_ACTIVITY");
    		// Example: an extra of "merge" keeps when="merge" and sets prevWelcome. An extra of
    		// "signup", or no extra, leaves prevWelcome false and sets when="login".
    		if ( when != null && (when.equals("welcome") || when.equals("merge")) ){
    			prevWelcome = true;
    		}else{
    			when = "login";
    		}
    	    PPLog.d("pplus_login", "PPLogin intent when:"+when+", prevWelcome:"+prevWelcome);
    		// setWidget must run first, because setListener and setLastLoginId use the views it
    		// looks up.
    		setWidget();
    		setListener();
    				
    		setLastLoginId();

    	}
    }
    
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// loginId is still null here if onCreate stopped at the instance check, so it is looked up
		// again before the past-ID dropdown is opened on each focus change.
		if(loginId == null) loginId = (PPEditDropItem) findViewById(ResourceUtil.get_id("pp_login_email"));
		loginId.showDropDown();
	}

	PPWhiteTitle titleView;
	Button prevBtn;
	
	private void setWidget() {
		setTitle(getString(ResourceUtil.get_string("pp_pmang_login")));
		// The previous button is fetched only in the welcome/merge flow. Otherwise prevBtn stays
		// null, which is why setListener guards it with the same flag.
		if(prevWelcome){
			titleView = (PPWhiteTitle)findViewById(ResourceUtil.get_id("pp_white_title"));
			prevBtn = titleView.getLeftButton(getString(ResourceUtil.get_string("pp_prev")));
		}

		loginBtn = (Button)findViewById(ResourceUtil.get_id("pp_btn_login"));
		facebookBtn = (Button)findViewById(ResourceUtil.get_id("pp_btn_login_facebook"));
		googleBtn = (Button)findViewById(ResourceUtil.get_id("pp_btn_login_google"));
		naverBtn = (Button)findViewById(ResourceUtil.get_id("pp_btn_login_naver"));
		
		loginId = (PPEditDropItem)findViewById(ResourceUtil.get_id("pp_login_email"));
		loginId.getEdit().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

		loginPw = (PPEditItem)findViewById(ResourceUtil.get_id("pp_login_pass"));
		
		loginPw.getEdit().setTransformationMethod(new PasswordTransformationMethod());
		// setInputType with a visible-password variation switches the TextView to a monospace
		// typeface, so the default font is reapplied on the next line. The transformation method
		// keeps the characters masked.
		loginPw.getEdit().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		
		loginPw.getEdit().setTypeface(Utility.PP_DEFAULT_FONT);

		loginPw.getEdit().setOnEditorActionListener(new TextView.OnEditorActionListener() {
		    @Override
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		        // The keyboard Done action or a hardware Enter takes the same path as tapping
		        // login. Returning false leaves the editor's default handling in place.
		        if(actionId == EditorInfo.IME_ACTION_DONE || (event!= null && event.getKeyCode()==KeyEvent.KEYCODE_ENTER)){
		        	loginBtn.performClick();
		    		
		        }
		        return false;
		    }
		});
		tvFindId = (TextView)findViewById(ResourceUtil.get_id("pp_find_id"));
		tvFindPw = (TextView)findViewById(ResourceUtil.get_id("pp_find_pw"));
		tvSignUp = (TextView)findViewById(ResourceUtil.get_id("pp_signup"));

	}
	
	private void setListener() {
		loginBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if( checkEditTextField() )
					processLogin();
			}
		});
		
		
		
		loginId.selectedNextFocus(loginPw);
		 
		facebookBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each social button finishes this screen and then starts PPLoginSNS through
				// UIHelper, passing `when`, "login" and the provider's enum name. The third button
				// passes nopenid.
				finish();
				UIHelper.goOAuthProcess(PPLogin.this, PPLoginSNS.class, when, "login",SnsService.facebook.name());
				
			}
		});

		googleBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				UIHelper.goOAuthProcess(PPLogin.this, PPLoginSNS.class, when,"login" ,SnsService.google.name());
			}
		});
		
		naverBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				UIHelper.goOAuthProcess(PPLogin.this, PPLoginSNS.class, when,"login",SnsService.nopenid.name());
			}
		});

		if(prevWelcome){
			prevBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
		}
				
		tvFindId.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both find links append "?from=ppsdk" to a URL string resource and open the
				// result through the history-aware opener.
				String url = getApplicationContext().getString(ResourceUtil.get_string("pp_find_id_url"));
				url = url +"?from=ppsdk";
				UIHelper.openUrlUseHistory(PPLogin.this, url);
			}
		});		
		
		tvFindPw.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String url = getApplicationContext().getString(ResourceUtil.get_string("pp_find_pw_url"));
				url = url +"?from=ppsdk";
				UIHelper.openUrlUseHistory(PPLogin.this, url);
			}
		});
		tvSignUp.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
				// The sign-up intent is built against the caller activity kept by
				// LoginControllerDataStore, not this finished screen, and carries `when` as
				// PREV_ACTIVITY.
				Activity act = LoginControllerDataStore.getLoginCallerActivity();
				Intent i = new Intent(act, PPSignup.class);
				i.putExtra("PREV_ACTIVITY",when);	
				UIHelper.goNextHistory(PPLogin.this, PPSignup.class, i);
			}
		});		

	}
	
	private void setLastLoginId() {
		ArrayList<String> loginHistory = PPCore.getInstance().getLastLoginIds();
		
		// The arrow icon and the adapter are set only when PPCore returns a non-empty ID history.
		// With null or empty history the field has no suggestions.
		if(loginHistory != null && loginHistory.size() > 0){
			PPLog.d("pplus_login", "PPLogin historyIDs : "+loginHistory.toString());
			loginId.getIconArrow().setVisibility(View.VISIBLE);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, ResourceUtil.get_layout("pp_dropdown_list"), loginHistory);
			loginId.getAutoCompleteTextView().setAdapter(adapter);
		}
	}
	
    /**
     * Returns true only when both fields are non-empty. Otherwise it shows one dialog and focuses
     * a field. Example: ID "a@b" with an empty password gives DIAG_PASSWD_ERROR and focuses the
     * password. An empty ID with a password gives DIAG_EMAIL_ERROR. Both empty gives
     * DIAG_BOTH_ERROR and focuses the ID.
     */
    protected boolean checkEditTextField() {
    	boolean isValid = true;
    	
    	if(loginId.getEdit().length()==0 || loginPw.getEdit().length()==0){
    		
    		int diagId;
    		if(loginId.getEdit().length() != 0){
    			diagId = PPAlertDialog.DIAG_PASSWD_ERROR;
    			loginPw.requestFocus();
    		}
    		else if(loginPw.getEdit().length() != 0){
    			diagId = PPAlertDialog.DIAG_EMAIL_ERROR;
    			loginId.requestFocus();
    		}
    		else{
    			diagId = PPAlertDialog.DIAG_BOTH_ERROR;
    			loginId.requestFocus();
    		}
    		
    		UIHelper.showAlertDialog(this, diagId);

    		isValid = false;
    	}
    	
    	return isValid;
    }

	@Override
	protected void init() {

	}

	@Override
	protected int getContentId() {
		return ResourceUtil.get_layout("pp_white_login");
	}

	@Override
	protected int getBottomId() {
		return ResourceUtil.get_layout("pp_white_login_sns");
	}

	@Override
	protected int getFooterId() {
		// Returns 0 instead of a layout id for the footer, while the bottom area uses the SNS
		// layout.
		return 0;
	}

	protected void processLogin() {
		// The isLoading guard drops a second request, for example Enter followed by a tap.
		// showLoading takes the request that login returns, which is built from the typed ID,
		// password and SDK version.
		if (isLoading()) return;
		
		showLoading(PPCore.getInstance().login(false, new ApiCallbackAdapter<Member>() {	

			@Override
			public void onSuccess(Member result) {
				
				stopLoading();
				
				// On success the screen finishes and the policy flow continues from the stored
				// caller activity.
				finish();
				PPLog.d( "pplus_login", "login onSuccess... next flow - RequirePolicyFlow");
				
				Activity act = LoginControllerDataStore.getLoginCallerActivity();
				UIHelper.RequirePolicyFlow(act);

			}
			
			@Override
			public void onError(Throwable e) {
				
				stopLoading();

				if( e instanceof ApiFailException ){
					ApiFailException ae = (ApiFailException) e;
					// After too many wrong passwords the screen finishes and opens PPLoginCaptcha
					// with the typed email under BUNDLE_KEY_CAPTCHA_EMAIL; that screen builds its
					// captcha image URL from it.
					if(ae.resultCode.equals(ErrorCode.API_ERR_WRONG_PASSWORD_COUNT_EXCEEDED.code)){
						finish();
						Activity act = LoginControllerDataStore.getLoginCallerActivity();
						Intent intent = new Intent(act, PPLoginCaptcha.class);
						intent.putExtra("BUNDLE_KEY_CAPTCHA_EMAIL", loginId.getEdit().getText().toString());
						intent.putExtra("PREV_ACTIVITY",when);	
						
						UIHelper.goNextHistory(PPLogin.this, PPLoginCaptcha.class, intent);	
						return;
					}
					else if (ae.resultCode.equals(ErrorCode.API_ERR_RESTRICTED_ABUSE_ACCOUNT.code)) {
						// A restricted account opens the URL from the error params while this
						// screen stays open. With null params nothing is shown.
						Map<String, String> errorParams = ae.getErrorParams();
						if (errorParams!= null) {
							String url = errorParams.get("url");
							UIHelper.openUrlUseHistory(PPLogin.this, url);
						}
						return;
					}
					else if(ae.resultCode.equals(ErrorCode.API_ERR_AUTH_ACCOUNT_MERGE_REQUIRE.code)) {
						// When a merge is required, the app list is saved and PPMemberMergeConfirm
						// receives the email, the password under "ETC", and the server's nickname.
						finish();
						LoginControllerDataStore.saveMergedApps(ae.errorParams.get("apps"));
						Activity act = LoginControllerDataStore.getLoginCallerActivity();
						Intent i = new Intent(act, PPMemberMergeConfirm.class);
						i.putExtra("EMAIL", loginId.getEditVal());
						i.putExtra("ETC", loginPw.getEditVal());
						i.putExtra("MEMBER_NAME", ae.errorParams.get("nickname").toString());
						i.putExtra("PREV_ACTIVITY",when);	
						UIHelper.goNextHistory(PPLogin.this, PPMemberMergeConfirm.class, i);
					} else if (ae.resultCode.equals(ErrorCode.API_ERR_SLEEP_ACCOUNT.code)) {
						PPLog.d("pplus_login", "sleep account");
						// A dormant account gets a confirm dialog with the server's detail
						// message. Confirming dismisses it and opens a fixed web login page
						// through the history-aware opener.
						Dialog sleepAlert = UIHelper.makeConfirmDiag(PPLogin.this, ae.getErrorMessageDetail(), false, new DialogInterface.OnClickListener() {

						       public void onClick(DialogInterface dialog, int which) {
						    	   dialog.dismiss();
						    	   String mPmangLoginUrl = "https://secure.m.portal.example/?view=user_login&hash=pmangHome";

						   		   UIHelper.openUrlUseHistory(PPLogin.this, mPmangLoginUrl);
						    	  
					           }
						  }, ResourceUtil.get_string("pp_confirm") );
						
						// An exception thrown while showing the dialog is caught and ignored.
						try{
							sleepAlert.show();
						}catch(Exception e1){
						}
					} else {
						// Any other API code shows the server's detail text. Non-API failures go
						// to showErrorDiaglog instead.
						UIHelper.showAlertDialog(PPLogin.this, ae.getErrorMessageDetail());
					}
				}
				else{	
					showErrorDiaglog(e);
				}
			}
			
		}, loginId.getEditVal(), loginPw.getEditVal(), UIHelper.getSDKVersion()));
	}
	
	@Override
	public void onBackPressed() {
		
		// Going back finishes the screen and, if a session exists, logs out, with the outcome only
		// logged. It then steps back in history.
		finish();

		if(PPCore.getInstance().isLoggedIn()) {
			PPCore.getInstance().logout(new ApiCallbackAdapter<Boolean>() {
				@Override
				public void onSuccess(Boolean result) {
					PPLog.w("pplus_login", "logout success!");
				}

				@Override
				public void onError(Throwable exception) {
					PPLog.w("pplus_login", "logout fail! exception:"+ exception.getMessage());
				}
			});
		}
		
		UIHelper.goBackHistory(this);

		// Outside the welcome/merge flow, the cancel callback fires only when the extra is exactly
		// the string "true".
		if(!prevWelcome && getIntent() != null) {
			String temp = getIntent().getStringExtra("must_login_user_cancel_callback");
			PPLog.d("pplus_login", "cancel_callback : " + temp);
			if(temp != null && temp.equals("true")) {
				JSONManager.invokeOnLoginFailByCancel();
			}
		}
		
	}
	

}
