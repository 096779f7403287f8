/*
 * Login screen for when the server's AuthInfo lists existing ids for this user, read from the
 * "merge_auth_info" extra. Those ids fill a drop-down, and two guide lines show the id count and
 * the server's limit count. When the limit flag is set, the id field is disabled and sign-up does
 * nothing. Password reset and sign-up forward the same AuthInfo and back-key flag to the next
 * screen. A successful login starts the policy flow, and merge-required goes to
 * PPMemberMergeConfirm. Back navigation works only when the intent carried back_key_enable "true".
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.model.AuthInfo;
import com.brareno.core.model.ErrorCode;
import com.brareno.core.model.Member;
import com.brareno.ui.activity.PPWhiteTitle;
import com.brareno.ui.dialog.PPAlertDialog;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.PPEditDropItem;
import com.brareno.ui.widget.PPEditItem;

import java.util.Map;

public class PPMemberApproveExceeded extends PPWhiteBaseActivity {

	TextView guideText;
	PPEditDropItem loginId;
	PPEditItem loginPw;
	private String[] exceededIds;
	/**
	 * selectedId starts empty, and onWindowFocusChanged keeps opening the drop-down for as long as
	 * it stays empty.
	 */
	private String selectedId = "";
    private String exceededIdstr;
	private boolean isExceeded;
    private int exceededCount;
    private String passToken;
	Button prevBtn;
	Button loginBtn;
	LinearLayout btnResetPw;
	TextView tvSignup;
	PPWhiteTitle titleView;

	private String when; // 전에 거친 Activity
	/**
	 * mAuthInfo is the source of the ids, the limit flag, the limit count and the token. It is
	 * forwarded as-is to the reset-password and sign-up screens.
	 */
	private AuthInfo mAuthInfo = null;
	/*
     * 현재화면에서 뒤로가기 이벤트 컨트롤이 필요한지
     */
    private boolean backKeyEnable;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
        PPLog.d("pplus_approve", "onCreate PPMemberApproveExceeded");
		// when is only used to pass PREV_ACTIVITY on to the merge confirm screen.
		when = getIntent().getStringExtra("PREV_ACTIVITY");
		
		getIntentData();
		
        setWidget();
        setListener();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		
		// On each focus change while no id is selected, the keyboard is hidden and the id list
		// opens. After a login tap, selectedId holds the typed id and this stops. If that typed
		// value was empty, the list keeps opening.
		if (selectedId.length() == 0) {
			UIHelper.hideKeyboard(getApplicationContext(), loginId.getWindowToken());
			loginId.showDropDown();
		}
	}
	
	private void getIntentData() {
		Intent i = getIntent();
		
		if(i == null)
			finish();
		
		mAuthInfo = (AuthInfo) getIntent().getSerializableExtra("merge_auth_info");
		// This array drives both the drop-down adapter and the first guide count.
		exceededIds = mAuthInfo.getPmangidList().toArray(new String[0]);
        exceededIdstr = mAuthInfo.getPmangidListStr();
        isExceeded = mAuthInfo.getPmangidLimit();
        exceededCount = mAuthInfo.getLimitCount();
        // The token is forwarded to PPResetPassword as member_approve_temp_token.
        passToken = mAuthInfo.token();
		

		
		// Only the exact string "true" enables back. For example, null, "TRUE" or "false" all
		// leave backKeyEnable false.
		String backKey = i.getStringExtra("back_key_enable");
		if(backKey!=null && backKey.equals("true"))
			backKeyEnable = true;
		else
			backKeyEnable = false;
		
		PPLog.d("pplus_approve", "exceeded:" + isExceeded + ", IDs:"+exceededIdstr + ", backKey:" + backKey + ", exceededCount:" + exceededCount);
	}
	
	private void setWidget() {
		
        this.setTitle(getString(ResourceUtil.get_string("pp_pmang_existid_login")));
        
		// The prev button is fetched only when back is enabled; otherwise prevBtn stays null, and
		// setListener checks the same flag before using it.
		if(backKeyEnable == true){
			titleView = (PPWhiteTitle) findViewById(ResourceUtil.get_id("pp_white_title"));
			prevBtn = titleView.getLeftButton(getString(ResourceUtil.get_string("pp_prev")));
		}
		loginId = (PPEditDropItem) findViewById(ResourceUtil.get_id("pp_login_email"));

		// An exceeded account locks the id field and hides the keyboard, so the user can only keep
		// what the drop-down offers. Otherwise the field takes email-style input.
		if(isExceeded){
            loginId.setDisable();
            hideKeyboard();
		}else{
            loginId.getEdit().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		}
		
		loginPw = (PPEditItem) findViewById(ResourceUtil.get_id("pp_login_pass"));
        loginPw.getEdit().setTransformationMethod(new PasswordTransformationMethod());
        loginPw.getEdit().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        loginPw.getEdit().setTypeface(Utility.PP_DEFAULT_FONT);
        loginPw.getEdit().setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
					loginBtn.performClick();
				return false;
			}
		});
        
        loginBtn = (Button) findViewById(ResourceUtil.get_id("pp_btn_login"));
        
        guideText = (TextView) findViewById(ResourceUtil.get_id("pp_approve_exceeded_guide1"));
        
        String msg = getString(ResourceUtil.get_string("pp_approve_exceeded_guide1"));
        // The placeholder is replaced with the number of listed ids; with 3 ids, the guide shows
        // 3.
        msg = msg.replace("n???", exceededIds.length+"???");
        
        guideText.setText(msg);
        
        
        TextView portGuide2 = (TextView) findViewById(ResourceUtil.get_id("pp_approve_exceeded_guide1_1"));
        
        String msg2 = getString(ResourceUtil.get_string("pp_approve_exceeded_guide1_1"));
        // The second guide uses the server's limit count instead, so the two lines can show
        // different numbers.
        msg2 = msg2.replace("n???", exceededCount+"???");
        
        portGuide2.setText(msg2);
        
        
        btnResetPw = (LinearLayout) findViewById(ResourceUtil.get_id("pp_btn_reset_passwd"));
        
        tvSignup = (TextView) findViewById(ResourceUtil.get_id("pp_signup"));
        // Sign-up is only restyled as disabled here; its click handler separately ignores taps
        // while isExceeded is true.
        if(isExceeded){
        	tvSignup.setTextAppearance(this,ResourceUtil.get_style("pp_text_btn_disable"));
        }
	}
	
	private void setListener() {
		
		// The adapter and arrow are set only when at least one id exists. With an empty list, the
		// field has no suggestions.
		if(exceededIds.length>0) {
			PPLog.d("pplus_approve", exceededIds.toString());
            loginId.getIconArrow().setVisibility(View.VISIBLE);
			
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, ResourceUtil.get_layout("pp_dropdown_list"), exceededIds); 
	        loginId.getAutoCompleteTextView().setAdapter(adapter);  
		}
		btnResetPw.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Reset needs an id. If it is empty, the email alert is shown and the screen stays.
				if(loginId.getEditVal().length()==0) {
		            UIHelper.showAlertDialog(PPMemberApproveExceeded.this, PPAlertDialog.DIAG_EMAIL_ERROR);
		            return;
				}
				// This screen closes and PPResetPassword gets the AuthInfo, the chosen id, the
				// temp token, and the back flag as a "true"/"false" string.
				finish();
				Intent i = new Intent(PPMemberApproveExceeded.this, PPResetPassword.class);
				i.putExtra("merge_auth_info", mAuthInfo);	
				i.putExtra("selected_login_id", loginId.getEditVal());
				i.putExtra("member_approve_temp_token", passToken);
				i.putExtra("back_key_enable", backKeyEnable?"true":"false");
				UIHelper.goNextHistory(PPMemberApproveExceeded.this, PPResetPassword.class, i);
			}
		});

		// Disable 일 경우, 클릭 되지 않도록 처리함
		tvSignup.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isExceeded)
					return;
				
				finish();
				Intent i = new Intent(PPMemberApproveExceeded.this, PPSignup.class);
				i.putExtra("merge_auth_info", mAuthInfo);	
				i.putExtra("back_key_enable", backKeyEnable?"true":"false");
                UIHelper.goNextHistory(PPMemberApproveExceeded.this, PPSignup.class, i);
			}
		});
		
		loginBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// selectedId is set before login so that later focus changes stop reopening the
				// drop-down.
				selectedId = loginId.getEditVal();
				login();
			}
		});
		
		if(backKeyEnable == true){
			prevBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					onBackPressed();
				}
			});
		}
	}
	
	private void login() {
		if( loginPw.getEdit().length() != 0) {
            processLogin();
        } else {
            UIHelper.showAlertDialog(this, PPAlertDialog.DIAG_PASSWD_ERROR);
        }
	}
	
	
	public void processLogin(){
		if (isLoading())
            return;

        // The plain login call gets false, the callback, the id and password from the fields, and
        // the SDK version. The isLoading guard above prevents overlapping calls.
        showLoading(PPCore.getInstance().login(false, new ApiCallbackAdapter<Member>() {

            @Override
            public void onSuccess(Member obj) {

                stopLoading();
                finish();
                PPLog.d("pplus_approve", "next flow - RequirePolicyFlow");
                Activity act = LoginControllerDataStore.getLoginCallerActivity();
                // Success finishes this screen and starts the policy flow from the stored caller
                // activity.
                UIHelper.RequirePolicyFlow(act);
            }

            @Override
            public void onError(Throwable e) {

                stopLoading();

                if (e instanceof ApiFailException) {
                    ApiFailException ae = (ApiFailException) e;
					// A restricted account opens the url from the error params; with null params,
					// the screen just stays.
					if (ae.resultCode.equals(ErrorCode.API_ERR_RESTRICTED_ABUSE_ACCOUNT.code)) {
                        Map<String, String> errorParams = ae.getErrorParams();
                        if (errorParams != null) {
                            String url = errorParams.get("url");
                            UIHelper.openUrlUseHistory(PPMemberApproveExceeded.this, url);
                        }
                    } else if(ae.resultCode.equals(ErrorCode.API_ERR_AUTH_ACCOUNT_MERGE_REQUIRE.code)){
						
						// On merge-required, "apps" is saved, and the merge screen gets the id as
						// EMAIL, the password as ETC, the nickname, and PREV_ACTIVITY. No SNS
						// extras are sent from this screen.
						finish();
						String apps = ae.errorParams.get("apps");
						LoginControllerDataStore.saveMergedApps(apps);
						
						Activity act = LoginControllerDataStore.getLoginCallerActivity();
						Intent i = new Intent(act, PPMemberMergeConfirm.class);
						i.putExtra("EMAIL", loginId.getEditVal());
						i.putExtra("ETC", loginPw.getEditVal());
						i.putExtra("MEMBER_NAME", ae.errorParams.get("nickname").toString());
						i.putExtra("PREV_ACTIVITY", when);
						
						UIHelper.goNextHistory(PPMemberApproveExceeded.this, PPMemberMergeConfirm.class, i);
						
						
                    } else {
                        UIHelper.showAlertDialog(PPMemberApproveExceeded.this, ae.getErrorMessageDetail());
                    }
                } else {
                    // Failures that are not API results use the base class error dialog.
                    showErrorDiaglog(e);
                }
            }
        }, this.loginId.getEditVal(), this.loginPw.getEditVal(),UIHelper.getSDKVersion()));
	}

	/**
	 * Turns a bracketed list string into ids: "[a, b]" becomes {"a","b"}. An input of "[]" becomes
	 * a single empty string, not an empty array.
	 */
	private String[] parseExceededIds(String ids){
		ids = ids.replace("[", "");
		ids = ids.replace("]","");
		ids = ids.replace(", ",",");
		
		return ids.split(",");
	}
	
	@Override
	protected void init() {
	}

	@Override
	protected int getContentId() {
		return ResourceUtil.get_layout("pp_white_login_approve_exceeded");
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
		
		// Back is passed to the default handling only when enabled; otherwise the key is ignored
		// and the screen stays.
		if(backKeyEnable == true){
			super.onBackPressed();
		}
	}
}
