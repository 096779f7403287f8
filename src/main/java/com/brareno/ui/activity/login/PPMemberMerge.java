/*
 * Offers the ways to sign in while merging accounts: log in without signup, simple signup, or
 * Facebook, Google and Naver OAuth. The screen is driven by an AuthInfo passed in the intent.
 * Before any flow starts it saves the current member id. Every login, signup and SNS flow comes
 * back under ACTIVITY_POPUP_LOGIN, and the saved id is then compared with the newly logged-in
 * member to decide whether to close with RESULT_OK. When adult authentication is required,
 * PPMemberApprove runs first. On its return the AuthInfo is fetched again and the member is routed
 * to PPLogin or PPMemberApproveExceeded.
 */
package com.brareno.ui.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.model.AuthInfo;
import com.brareno.core.model.SnsService;
import com.brareno.core.model.YN;
import com.brareno.ui.activity.PPWhiteTitle;
import com.brareno.ui.internal.JSONManager;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;

public class PPMemberMerge extends PPWhiteBaseActivity {
	public static final String LOG_TAG = "pplus_temp";	
	
	/**
	 * These two request codes tell onActivityResult which flow returned; they must stay distinct.
	 */
	private static int ACTIVITY_POPUP_LOGIN = 123;
	private static int ACTIVITY_POPUP_MEMBER_APPROVE = 125;

	final String when = "merge";

	private boolean allowAnonymousSignup = false;

	/**
	 * Set only when the caller is "apicall"; Back then reports a login cancel to the game.
	 */
	private boolean backToGame = false;
	private AuthInfo mAuthInfo = null;
	/**
	 * Always ACTIVITY_POPUP_LOGIN, so SNS results fall into the member id comparison branch.
	 */
	private int requestCode = 0;	

	PPWhiteTitle titleView;	
	Button loginBtn;
	Button anonyLoginBtn;
	Button facebookBtn;
	Button googleBtn;
	Button naverBtn;
	Button closeBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		
		if (!Utility.checkValidInstance(true)) {// true : 자체 처리
			finish();
			return;
		}	
		
		if (getIntent() == null) {
			finish();
			return;
		}
		
		this.allowAnonymousSignup = PPCore.getInstance().isAllowAnonymous();
		// processLogin reads this object directly, so the launcher must put it under
		// "merge_auth_info".
		this.mAuthInfo = (AuthInfo) getIntent().getSerializableExtra("merge_auth_info");
		requestCode = ACTIVITY_POPUP_LOGIN;

		String prev = getIntent().getStringExtra("PREV_ACTIVITY");
		
		if (prev != null) {
			if (prev.equals("apicall")) {
				this.backToGame = true;
			}
			
			// Stored only when a PREV_ACTIVITY extra is present; PPMemberApprovePopup later starts
			// PPMemberApprove from this activity.
			LoginControllerDataStore.saveLoginCallerActivity(this); 			
		}
		
		//재 로그인한 경우 id를 서로 비교하기 위해서 사용한다.
		LoginControllerDataStore.setMemberSettingBeforeMemberId(PPCore.getInstance().getLoginMember().getMemberId());
		
		setWidget();
		setListener();
	}	
	
	@Override
	protected void init() {
		
	}
	
	@Override
	protected int getContentId() {
		return ResourceUtil.get_layout("pp_white_welcome");
	}	
	
	@Override
	protected int getBottomId() {
		return ResourceUtil.get_layout("pp_white_login_sns");
	}	
	
	@Override
	protected int getFooterId() {
        return 0;
	}
	
	private void setWidget() {
		setTitle(getString(ResourceUtil.get_string("pp_welcome_pmang_1")));

		loginBtn = (Button) findViewById(ResourceUtil.get_id("pp_btn_login"));
		anonyLoginBtn = (Button) findViewById(ResourceUtil.get_id("pp_btn_anony_login"));
		
		// SNS
		facebookBtn = (Button) findViewById(ResourceUtil.get_id("pp_btn_login_facebook"));
		googleBtn = (Button) findViewById(ResourceUtil.get_id("pp_btn_login_google"));
		naverBtn = (Button) findViewById(ResourceUtil.get_id("pp_btn_login_naver"));

		// This merge title replaces the one set at the top of the method, and both buttons are
		// relabeled for merging.
		setTitle(getString(ResourceUtil.get_string("pp_welcome_pmang_merge")));
		loginBtn.setText(ResourceUtil.get_string("pp_btn_login_no_signup"));
		anonyLoginBtn.setText(ResourceUtil.get_string("pp_btn_simple_signup"));

		TextView guide = (TextView) findViewById(ResourceUtil.get_id("pp_login_welcome_text"));
		// The welcome text view may be absent from the layout, so it is filled only when found.
		if (guide != null) {
			guide.setText(ResourceUtil.get_string("pp_login_guide_welcome_merge"));		
		}
		
		// Title & Buttons
		titleView = (PPWhiteTitle) findViewById(ResourceUtil.get_id("pp_white_title"));		
		closeBtn = titleView.getRightButton(getString(ResourceUtil.get_string("pp_close")));
	}
	
	/**
	 * Adult auth comes first; otherwise an empty id list, e.g. "", leads to PPLogin, and a
	 * non-empty one to PPMemberApproveExceeded with Back enabled.
	 */
	private void processLogin() {
		if (mAuthInfo.getRequireAdultAuth()) {
            // 팝업 성인 인증 유도 
            Intent i = new Intent(this, PPMemberApprove.class);
            i.putExtra("state", "pmangid");

            startActivityForResult(i, ACTIVITY_POPUP_MEMBER_APPROVE);
        }
        else {
            String ids = mAuthInfo.getPmangidListStr();
            if (ids.length() == 0) {
                // 회원 없는 페이지로
                Intent i = new Intent(this, PPLogin.class);
                i.putExtra("PREV_ACTIVITY", "merge");
                i.putExtra("merge_auth_info", mAuthInfo);
                
                startActivityForResult(i, ACTIVITY_POPUP_LOGIN);
            }
            else {
                // 리스트 페이지로 
                Intent i = new Intent(this, PPMemberApproveExceeded.class);
                i.putExtra("back_key_enable", "true");
                i.putExtra("merge_auth_info", mAuthInfo);

                startActivityForResult(i, ACTIVITY_POPUP_LOGIN);
            }
        }
	}
	
	private void processSignup() {
		Intent i = new Intent(this, PPSignup.class);
        i.putExtra("PREV_ACTIVITY", "merge");
        startActivityForResult(i, ACTIVITY_POPUP_LOGIN);
	}	
	
	private void setListener() {		
		loginBtn.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {				
				processLogin();
			}
		});
		
		anonyLoginBtn.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {				
				processSignup();
			}
		});				
		
		// FACEBOOK		
		facebookBtn.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {									
				UIHelper.goOAuthProcess(PPMemberMerge.this, PPLoginSNS.class, when, "login", SnsService.facebook.name(), requestCode);
			}
		});	
		
		// GOOGLE
		googleBtn.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {				
				UIHelper.goOAuthProcess(PPMemberMerge.this, PPLoginSNS.class, when, "login", SnsService.google.name(), requestCode);
			}
		});
		
		// NAVER
		naverBtn.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {				
				// Naver is requested under the SnsService.nopenid name.
				UIHelper.goOAuthProcess(PPMemberMerge.this, PPLoginSNS.class, when, "login", SnsService.nopenid.name(), requestCode);
			}
		});		
		
		// Title & Buttons
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
	}
	
	@SuppressWarnings("unused")
    private void closeApp(){
		// Sends the task to the background, then ends this process outright.
		moveTaskToBack(true);												
		Process.killProcess(Process.myPid());             
	}
		
	@Override
	public void onBackPressed() {
		finish();
		
		if (backToGame) {
			JSONManager.invokeOnLoginFailByCancel();
		}
	}	
	
	/**
	 * resultCode is not checked for the login code. For example, before 100 and current 100 with
	 * an anonymous member keeps this screen open; a current id of 200, or a non-anonymous member
	 * with the same id, returns RESULT_OK and finishes.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {	
		PPLog.d("pplus", "onActivityResult : " + requestCode + " / " + resultCode);
		
		if (requestCode == ACTIVITY_POPUP_LOGIN) {
			boolean isIdChanged = false;
			
			long beforeMemberId = LoginControllerDataStore.getMemberSettingBeforeMemberId();					
			long currentMemberId = PPCore.getInstance().getLoginMember().getMemberId();
			
			PPLog.d("pplus", "before:" + beforeMemberId + ",current:" + currentMemberId + ", anonymous:" + PPCore.getInstance().getLoginMember().getAnonymousYn().toString());
			
			//멤버 ID가 변경된 상황
			if (beforeMemberId != currentMemberId) {
				isIdChanged = true;				
			}
			
			//멤버 ID가 변경되지 않았더라도, 새로 로그인한 계정이 anonymous가 아닌경우
			if (PPCore.getInstance().getLoginMember().getAnonymousYn() == YN.N) {
				isIdChanged = true;
			}			
			
			if (isIdChanged) {
				setResult(RESULT_OK);
				finish();												
			} 						
		} else if (requestCode == ACTIVITY_POPUP_MEMBER_APPROVE) {
			
			PPLog.d("pplus", "data is " + data);
			// A null intent is treated as a cancelled approval and closes this screen.
			if (data != null) {
				boolean result = data.getBooleanExtra("member_approve_result", false);
				PPLog.d("pplus", "member approve result : " + result);
				PPLog.d("pplus", "result receive data : " + data.getStringExtra("pmangId"));    										

                // The AuthInfo is fetched again because approval can change it; on error it is
                // only logged and this screen stays open.
                PPCore.getInstance().requireAuthInfo(new ApiCallbackAdapter<AuthInfo>() {
                    @Override
                    public void onError(Throwable e) {
                        PPLog.d("pplus", "require auth info onError : " + e);
                    }

                    @Override
                    public void onSuccess(AuthInfo result) {
                        PPLog.d("pplus", "require auth info onSuccess : " + result.toString());

                        // If adult auth is still required after approval, nothing is launched and
                        // only a log line is written.
                        if (result.getRequireAdultAuth()) {
							PPLog.d("pplus", "already requireAdultAuth... abnormal error...");
                        }
                        else {
                            String ids = result.getPmangidListStr();
                            if (ids.length() == 0) {
                                // 회원 없는 페이지로
                                Intent i = new Intent(PPMemberMerge.this, PPLogin.class);
                                i.putExtra("PREV_ACTIVITY", "merge");
                                i.putExtra("merge_auth_info", result);

                                startActivityForResult(i, ACTIVITY_POPUP_LOGIN);
                            }
                            else {
                                // 리스트 페이지로
                                Intent i = new Intent(PPMemberMerge.this, PPMemberApproveExceeded.class);
                                i.putExtra("back_key_enable", "true");
                                i.putExtra("merge_auth_info", result);

                                startActivityForResult(i, ACTIVITY_POPUP_LOGIN);
                            }
                        }
                    }
                });

			}
			else { 
				PPLog.d("pplus", "data is null... user cancel???");
				PPLog.d("pplus", "MemberApprove user cancel");
				
				finish();
			}
		} else {
			// Any other request code is left to the base activity.
			super.onActivityResult(requestCode, resultCode, data);
		}
		
	}	
}
