/*
 * Shows an account-merge confirmation screen that lists the merged apps and then logs the user in.
 * onCreate copies intent extras into fields. signupMergeOK then decides both the widgets and the
 * listeners: completion mode only closes the flow, while confirm mode runs a login call. Every
 * successful path ends in ckAdultAndFinishByInvokingDelegate, which either opens PPMemberApprove
 * or calls JSONManager.invokeOnLogin. setWidget must run before setListener, because the confirm
 * listeners use closeBtn, which is only assigned while the widgets are built.
 */
package com.brareno.ui.activity.login;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.App;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.model.Member;
import com.brareno.core.model.YN;
import com.brareno.ui.activity.PPWhiteTitle;
import com.brareno.ui.internal.JSONManager;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.PPCommonAdapter;
import com.brareno.ui.widget.PPGameAdapter;
import com.brareno.ui.widget.PPGameItem;
import com.brareno.ui.widget.RectangleListView;

import java.util.ArrayList;

public class PPMemberMergeConfirm extends PPWhiteBaseActivity {
	/**
	 * True when this screen was opened from the captcha step; onCancel then reopens PPLogin
	 * instead of going back through history.
	 */
	boolean prevIsCaptcha = false;

	String email;
	String passwd;
	String authCode;
	String accountSrl;
	String provider;
	String providerClientId;
	String accessToken;
	String refreshToken;
	String offline;
	/**
	 * A non-null value selects the SNS merge path on confirm. "login" and "dupemail" each pick an
	 * API; any other value makes the confirm button do nothing.
	 */
	String snsMerge;
	String userId;

	PPWhiteTitle titleView;
	Button confirmBtn, closeBtn;
	RectangleListView appList;
	String nickName;
	PPCommonAdapter<PPGameItem> gameAdapter;

	/**
	 * Selects the mode: true shows the signup-complete screen, false shows the merge confirmation.
	 * In completion mode the back key is ignored.
	 */
	boolean signupMergeOK = false;

	@Override
	protected int getContentId() {
		return ResourceUtil.get_layout("pp_white_member_merge_confirm");
	}

	@Override
	protected int getBottomId() {
		return ResourceUtil.get_layout("pp_white_footer_agree");
	}

	@Override
	protected int getFooterId() {
		return 0;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(0, 0);
		
		email = getIntent().getStringExtra("EMAIL");
		passwd = getIntent().getStringExtra("ETC");
		nickName = getIntent().getStringExtra("MEMBER_NAME");
		prevIsCaptcha = getIntent().getBooleanExtra("BUNDLE_KEY_FROM_CAPTCHA", false);
		authCode = getIntent().getStringExtra("AUTH_CODE");
		accountSrl = getIntent().getStringExtra("SNS_ACCOUNT_SRL");
		snsMerge = getIntent().getStringExtra("SNS_MERGE");
		// Provider, token and user id extras are read only for SNS merges, so they stay null for
		// an email merge. passwd is used by both the email login and the dupemail call.
		if (snsMerge != null) {
			userId = getIntent().getStringExtra("SNS_USERID");
			provider = getIntent().getStringExtra("SNS_PROVIDER");
			providerClientId = getIntent().getStringExtra("SNS_PROVIDER_CLIENT_ID");
			accessToken = getIntent().getStringExtra("SNS_ACCESTOKEN");
			refreshToken = getIntent().getStringExtra("SNS_REFRESHTOKEN");
			offline = getIntent().getStringExtra("SNS_OFFLINE");
		}
		signupMergeOK = getIntent().getBooleanExtra("signupMergeOK", false);

		// The order matters: setListenerConfirm dereferences closeBtn, which only setWidgetConfirm
		// assigns.
		setWidget();
		setListener();
	}

	@Override
	protected void init() {
	}

	private void setWidget() {
		titleView = (PPWhiteTitle) findViewById(ResourceUtil.get_id("pp_white_title"));
		confirmBtn = (Button) findViewById(ResourceUtil.get_id("pp_btn_agree"));
		TextView guide = (TextView) findViewById(ResourceUtil.get_id("pp_merge_confirm_guide1"));
		guide.setText(nickName + " " + getString(ResourceUtil.get_string("pp_merge_confirm_guide1")));
		appList = (RectangleListView) findViewById(ResourceUtil.get_id("pp_member_merge_confirm_apps"));

		if (signupMergeOK)
			setWidgetOk();
		else
			setWidgetConfirm();

		setAppList();
	}

	private void setWidgetOk() {
		// 회원가입 완료 화면
		setTitle(getString(ResourceUtil.get_string("pp_signup_ok_title")));
		confirmBtn.setText(ResourceUtil.get_string("pp_complete"));
	}

	private void setWidgetConfirm() {
		// 통합 확인 화면
		setTitle(getString(ResourceUtil.get_string("pp_merge_confirm")));
		// closeBtn is created only in confirm mode; in completion mode it stays null and never
		// gets a listener.
		closeBtn = titleView.getRightButton(getString(ResourceUtil.get_string("pp_close")));
		confirmBtn.setText(ResourceUtil.get_string("pp_merge_confirm"));
	}

	private void setListener() {
		// 회원가입 완료 화면
		if (signupMergeOK)
			setListenerOk();

			// 통합 확인 화면
		else
			setListenerConfirm();

	}

	private void setListenerOk() {
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Completion mode makes no API call; confirming goes straight to the adult check
				// and the login delegate.
				ckAdultAndFinishByInvokingDelegate();
			}
		});
	}

	private void setListenerConfirm() {
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onCancel();
			}
		});
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The mere presence of the SNS_MERGE extra chooses between SNS login and
				// email/password login.
				if (snsMerge != null)
					mergeToSnsMember();
				else
					mergeToPmangMember();
			}
		});
	}

	private void setAppList() {
		int rowLayout = ResourceUtil.get_layout("pp_row_common_list");
		// The rows are display-only, so this anonymous subclass hides the row arrow.
		gameAdapter = new PPGameAdapter(getApplicationContext(), rowLayout) {

			@Override
			protected boolean showArrow() {
				return false;
			}

		};
		gameAdapter.setListViewHeightAutoChange(appList);
		appList.setAdapter(gameAdapter);
		appList.setChoiceMode(ListView.CHOICE_MODE_NONE);
		// Choice mode, click, focus and selection are all turned off so the list cannot be
		// interacted with.
		appList.setClickable(false);
		appList.setFocusable(false);
		appList.setSelected(false);

		// The app list comes from the shared LoginControllerDataStore. A null list leaves the
		// adapter empty. Each app shows the loading icon until its own icon arrives, sized to
		// pp_img_profile_middle.
		ArrayList<App> apps = LoginControllerDataStore.getMergedApps();
		BitmapDrawable defaultIcon = Utility.getBitmapDrawable(ResourceUtil.get_drawable("pp_loading_icon_game"),
				getResources());
		if (apps != null) {
			for (App app : apps)
				gameAdapter.add(new PPGameItem(app, defaultIcon, getResources().getDimensionPixelSize(
						ResourceUtil.get_dimen("pp_img_profile_middle"))));
		}
		gameAdapter.notifyDataSetChanged();
	}

	private void mergeToPmangMember() {
		PPLog.d("pplus_login", "mergeToPmangMember()...");
		// The request returned by login is passed to showLoading. Each callback calls stopLoading
		// before it shows an error or moves on.
		showLoading(PPCore.getInstance().login(true, new ApiCallbackAdapter<Member>() {

			@Override
			public void onError(Throwable e) {
				stopLoading();
				showErrorDiaglog(e);
			}

			@Override
			public void onSuccess(Member result) {
				stopLoading();
				ckAdultAndFinishByInvokingDelegate();
				finish();
			}
		}, email, passwd, UIHelper.getSDKVersion()));
	}

	private void mergeToSnsMember() {
		PPLog.d("pplus_login", "mergeToSnsMember()... " + snsMerge);

		// The "login" case logs in with the auth code and account serial. For an ApiFailException
		// it shows the server's detail message in an alert; other errors go to the generic error
		// dialog.
		if (snsMerge.equals("login")) {
			showLoading(PPCore.getInstance().loginByAuthCode(new ApiCallbackAdapter<Member>() {

				@Override
				public void onError(Throwable e) {
					stopLoading();
					if (e instanceof ApiFailException) {
						ApiFailException ae = (ApiFailException) e;
						UIHelper.showAlertDialog(PPMemberMergeConfirm.this, ae.getErrorMessageDetail());
					} else {
						showErrorDiaglog(e);
					}
				}

				@Override
				public void onSuccess(Member result) {
					stopLoading();
					ckAdultAndFinishByInvokingDelegate();
					finish();
				}
			}, YN.Y, authCode, accountSrl, UIHelper.getSDKVersion()));
		} else if (snsMerge.equals("dupemail")) {
			// The "dupemail" case sends the account serial, the password and all of the provider's
			// token data in a single call.
			showLoading(PPCore.getInstance().loginAndSetSSO(new ApiCallbackAdapter<Member>() {

				@Override
				public void onError(Throwable e) {
					stopLoading();
					if (e instanceof ApiFailException) {
						ApiFailException ae = (ApiFailException) e;
						UIHelper.showAlertDialog(PPMemberMergeConfirm.this, ae.getErrorMessageDetail());
					} else {
						showErrorDiaglog(e);
					}
				}

				@Override
				public void onSuccess(Member result) {
					stopLoading();
					ckAdultAndFinishByInvokingDelegate();
					finish();
				}
			}, YN.Y, accountSrl, passwd, provider, providerClientId, accessToken, refreshToken, offline, UIHelper
					.getSDKVersion()));
		}

	}

	/**
	 * Closes this screen, then reacts to how it was reached. From the captcha step it reopens
	 * PPLogin and forwards PREV_ACTIVITY. For an email merge it steps back through UIHelper
	 * history. For an SNS merge it only closes.
	 */
	protected void onCancel() {
		finish();
		if (prevIsCaptcha) {
			Intent i = new Intent(getApplicationContext(), PPLogin.class);
			i.putExtra("PREV_ACTIVITY", getIntent().getStringExtra("PREV_ACTIVITY"));
			startActivity(i);
		} else if (snsMerge == null) {
			UIHelper.goBackHistory(this);
		}
	}

	/**
	 * This screen finishes first. If PPCore still requires adult authentication, PPMemberApprove
	 * is opened; otherwise the login delegate is notified.
	 */
	private void ckAdultAndFinishByInvokingDelegate() {
		finish();
		if (PPCore.getInstance().isRequireAdultAuth()) {
			Intent i = new Intent(this, PPMemberApprove.class);
			startActivity(i);
		} else {
			JSONManager.invokeOnLogin();
		}
	}

	@Override
	public void onBackPressed() {
		// In completion mode the back key does nothing, so the flow can only be left through the
		// confirm button.
		if (!signupMergeOK)
			onCancel();
	}

}
