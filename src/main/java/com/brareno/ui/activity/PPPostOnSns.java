/*
 * Lets the user write a message and post it to the SNS service passed in the "SNS" intent extra.
 * init reads the intent extras and sets up the title's post button. It then adds text watchers:
 * for every service they enable or disable the post button, and for non-facebook services they
 * also update a remaining-character counter. Pressing post runs PostOnTwitterTask when the
 * activity was opened in the posting-login flow. Otherwise it sends the trimmed text through
 * PPCore.writeOnSns, closing on success or showing an error dialog on failure. exit reports
 * RESULT_CANCELED in the posting-login flow.
 */
package com.brareno.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.model.SnsService;
import com.brareno.ui.PPDelegate;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.PPTitle;

/**
 * SNS 정보 등록 클래스
 */
public class PPPostOnSns extends PPWhiteLabelSupportingActivity {
	private EditText text;
	private SnsService svc;
	private ProgressDialog diag;
	/**
	 * Character limit for non-facebook posts, counted against the trimmed text.
	 */
	private final int twtInputLimit = 120;
	private boolean isPostingLoginFlow = false;
	private String token = null;
	private String tokenSecret = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(!Utility.checkValidInstance(true)){
			finish();
		}
	}
	
	/**
	 * 트위터 트윗 전송시 남은 글자 수 계산을 위한 메소드
	 */
	private int getRemainLength() {
		// Facebook always reports 100, so the length checks in the watcher and in PostBtnListener
		// never block a facebook post.
		if (svc == SnsService.facebook)
			return 100;
		// Example: 130 trimmed characters give 120 - 130 = -10, which disables posting and shows
		// -10 on the counter.
		return twtInputLimit - text.getText().toString().trim().length();
	}

	@Override
	void init() {
		diag = UIHelper.getLoadingDiag(this, ResourceUtil.get_string("pp_progress"));
		
		if (getIntent() != null && getIntent().getExtras() != null) {
			// Any non-empty value marks the posting-login flow, which changes both the post action
			// and exit.
			String snsPosting = getIntent().getExtras().getString("SNS_OPEN_POSTING") ;
			if (!TextUtils.isEmpty(snsPosting)) {
				isPostingLoginFlow = true;
			}
			
			token = getIntent().getExtras().getString("SNS_LOGIN_TOKEN");
			tokenSecret = getIntent().getExtras().getString("SNS_LOGIN_TOKEN_SECRET");
		}
			
		text = (EditText)findViewById(ResourceUtil.get_id("pp_post_sns_edit"));
		
		svc = (SnsService)getIntent().getExtras().get("SNS");
		
		final PPTitle title = (PPTitle)findViewById(ResourceUtil.get_id("pp_title"));
		title.setText(getString(ResourceUtil.get_string("pp_post_sns_title"), UIHelper.getSnsTitleText(this, svc)));
		title.setButtonText(getString(ResourceUtil.get_string("pp_post")));
		title.setButtonClickListener(new PostBtnListener());
		
		// Only non-facebook services get the visible remaining-character counter.
		if (svc != SnsService.facebook)
			initInputLimit();
		
		final Button postBtn = title.getButton();
		postBtn.setEnabled(false);
		// This watcher is added after initInputLimit's, so on each edit the counter updates first
		// and then the button state.
		text.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				// Non-facebook services enable posting whenever the remaining count is zero or
				// more; empty text gives 120, so the button is enabled then as well.
				if (svc != SnsService.facebook) {
					int remainLength = getRemainLength();
					if (remainLength < 0) {
						postBtn.setEnabled(false);
					} else {
						postBtn.setEnabled(true); 
					}
				} else {
					// Facebook enables posting only when there is at least one character;
					// untrimmed length is used here.
					postBtn.setEnabled(s.length() <= 0 ? false : true);
				}
			}
		});
		text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The Done key acts as a post press only while the button is enabled; returning
				// false lets the default editor action run too.
				if(actionId == EditorInfo.IME_ACTION_DONE && title.getButton().isEnabled()){
					title.getButton().performClick();
				}
				return false;
			}
		});
		
		// Set after both watchers are attached, so prefilled "ETC" text immediately updates the
		// counter and the button state.
		text.setText(getIntent().getStringExtra("ETC"));
		
		stopLoadingSplash();
		
		// Posted to the view's queue so that focus is requested after the current layout pass
		// rather than during init.
		text.post(new Runnable(){
			@Override
			public void run(){
				text.requestFocus();
			}
		});
	}

	private void initInputLimit() {
		final Button inputLimitBtn = (Button)findViewById(ResourceUtil.get_id("pp_post_sns_over"));
		inputLimitBtn.setVisibility(View.VISIBLE);
		inputLimitBtn.setText(Integer.toString(twtInputLimit));
		text.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				if (svc != SnsService.facebook) {
					int remainLength = getRemainLength();
					inputLimitBtn.setText(Integer.toString(remainLength));
					if (remainLength < 0) {
						inputLimitBtn.setBackgroundResource(ResourceUtil.get_drawable("pp_byte_check_over"));
					} else {
						inputLimitBtn.setBackgroundResource(ResourceUtil.get_drawable("pp_byte_check"));
					}
				}
			}
		});
	}
	
	private final class PostBtnListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Repeats the button's length rule, so an over-limit text cannot be posted by any
			// click path.
			if (getRemainLength() < 0) 
				return;
		
			diag.show();
			
			if (isPostingLoginFlow) {
				new PostOnTwitterTask().execute("");
				
			} else {
				
				PPCore.getInstance().writeOnSns(new ApiCallbackAdapter<Boolean>() {
					@Override
					public void onSuccess(Boolean result) {
						// Both callbacks dismiss the loading dialog before leaving the screen or
						// showing the error.
						UIHelper.dismissDialogSafely(diag);
						PPPostOnSns.this.onBackPressed();
					}

					@Override
					public void onError(Throwable e) {
						UIHelper.dismissDialogSafely(diag);
						UIHelper.showConfirmDiag(PPPostOnSns.this, getString(ResourceUtil.get_string("pp_err_post_on_sns")));
					}
				}, svc, text.getText().toString().trim());
			}
			
		}
	}
	
	private class PostOnTwitterTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			// 로그인 플로우 중의 포스팅은 아무것도 하지 않음
			return null;
		}
	}

	@Override
	int getContentId() {
		return ResourceUtil.get_layout("pp_post_on_sns");
	}

	@Override
	protected void reloadData() {
		
	}

	@Override
	PPDelegate.UIType getWhiteLabelType() {
		return PPDelegate.UIType.LEADERBOARD;
	}

	@Override
	boolean isTopOfWhiteLabeling() {
		return false;
	}
	
	@Override
	protected void exit(Activity act) {
		// In the posting-login flow, the caller gets RESULT_CANCELED with an empty intent instead
		// of the base exit behaviour.
		if (isPostingLoginFlow) {
			Intent intent = new Intent();
			setResult(Activity.RESULT_CANCELED, intent);
			finish();
		} else {
			super.exit(act);
		}
	}
}
