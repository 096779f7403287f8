/*
 * Runs a Facebook step inside a blank activity and hands the outcome back through setResult.
 * onCreate reads intent extras to pick a flow: token registration, external login, or posting. A
 * "signup" posting logs in first; any other posting value opens the feed dialog at once with a
 * token taken from the intent. Login results reach fbDiagListener, which returns the token, starts
 * PPCore.externLogin, or registers the token with PPCore; feed results reach SampleDialogListener.
 * Both listeners share the token and isCancel fields, which setActResult reads, so those fields
 * must be set before it is called.
 */
package com.brareno.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.SnsServiceToken;
import com.brareno.core.model.SnsBundle;
import com.brareno.core.model.SnsService;
import com.brareno.facebook.android.BaseDialogListener;
import com.brareno.facebook.android.DialogError;
import com.brareno.facebook.android.Facebook;
import com.brareno.facebook.android.FacebookError;
import com.brareno.facebook.android.Util;
import com.brareno.ui.activity.PPBaseActivity;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;

public class PPFbLogin extends PPBaseActivity {

	/**
	 * Managed-dialog codes. DIAG_FB_LOGIN and DIAG_FB_POST build no Dialog; they start SDK flows
	 * from onCreateDialog instead.
	 */
	public static final int DIAG_LOADING																	= 987;
	private static final int DIAG_ERROR_CONFIRM																= 988;
	private static final int DIAG_FB_LOGIN																= 989;
	private static final int DIAG_TEST																= 993;
	private static final int DIAG_FB_POST																= 1001;
	
	/**
	 * Replaced by a new instance each time a login or post flow starts.
	 */
	private Facebook fb;
	/**
	 * Scope requested from authorize in the login flow.
	 */
	private static final String[] PERMISSIONS = new String[] {"publish_stream"};
	
	/**
	 * Set when the intent carries a non-empty SNS_LOGIN_REGISTER; after login, the token then goes
	 * to PPCore.externLogin instead of registerSnsToken.
	 */
	private boolean isExternLogin	 																	= false;
	private boolean isPostingLoginFlow                                                                  = false;
	/**
	 * Only read when isPostingLoginFlow is set. It is true for a "signup" posting, which logs in
	 * and returns the token, and false to post with a token from the intent.
	 */
	private boolean whichViewTypeInPostingLoginFlow                                                     = false;
	/**
	 * Set by error code 4001 in either listener and reported as the sns_cancel extra.
	 */
	private boolean isCancel= false;
	/**
	 * Empty until a login completes in the external or posting flow; setActResult adds the token
	 * extras only when this is non-empty.
	 */
	private String loginAccessToken = "";
	private String loginAccessTokenSecret = "";
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIAG_LOADING:
			dialog = UIHelper.getLoadingDiag(this, ResourceUtil.get_string("pp_loading_facebook_token_reg"));
			break;
		case DIAG_ERROR_CONFIRM:
			dialog = UIHelper.makeConfirmDiag(this, getString(ResourceUtil.get_string("pp_err_facebook_conn")), false, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					setActResult(Activity.RESULT_CANCELED);
					finish();
				}
			}, -1);
			break;
		// No Dialog is returned here. This case clears cookies and starts authorize, whose outcome
		// arrives in fbDiagListener.
		case DIAG_FB_LOGIN:
			Util.clearCookies(PPCore.getInstance().getCtx());
			fb = initFbInstance();
			fb.authorize(this, PERMISSIONS, -1, fbDiagListener);
			break;
		case DIAG_TEST:
			dialog = UIHelper.getLoadingDiag(this, ResourceUtil.get_string("pp_loading_facebook_token_reg"));
			dialog.setCancelable(true);
			break;
		case DIAG_FB_POST:
			fb = initFbInstance();
			// The token and the share content come from the SNS_LOGIN_TOKEN and bundle extras, and
			// a fixed expiry is set with the token before the feed dialog opens.
			fb.setAccessToken(getIntent().getExtras().getString("SNS_LOGIN_TOKEN"));
			fb.setAccessExpires(1340096399320L);
			
			fb.dialog(this, "feed", makeParamData((SnsBundle) getIntent().getSerializableExtra("bundle")), new SampleDialogListener());
			break;
		}
		return dialog;
	}
	
	private com.brareno.facebook.android.Facebook initFbInstance() {
		com.brareno.facebook.android.Facebook fb = new com.brareno.facebook.android.Facebook("YOUR_FACEBOOK_APP_ID");
		
		return fb;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the managed dialogs so the activity stops holding references to them.
		removeDialog(DIAG_ERROR_CONFIRM);
		removeDialog(DIAG_LOADING);
		removeDialog(DIAG_FB_LOGIN);
		removeDialog(DIAG_FB_POST);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Finishes at once, without setting a result, when Utility.checkValidInstance(false)
		// fails.
		if (!Utility.checkValidInstance(false)) {
			finish();
			return;
		}
		
		if (getIntent() != null) {
			if (getIntent().getExtras() != null) {
				Bundle bundle = getIntent().getExtras();
				String snsLogin = bundle.getString("SNS_LOGIN_REGISTER");
				
				if (!TextUtils.isEmpty(snsLogin)) {
					isExternLogin = true;
				}
				
				String snsPosting = bundle.getString("SNS_OPEN_POSTING");
				
				if (!TextUtils.isEmpty(snsPosting)) {
					isPostingLoginFlow = true;
					if (snsPosting.equals("signup")) {
						// signup posting goes through the Facebook login first
						whichViewTypeInPostingLoginFlow = true;
					}
				}
			}
		}
		
		if (isPostingLoginFlow == true) {
			if (whichViewTypeInPostingLoginFlow == true) {
				showDialog(DIAG_FB_LOGIN);
			} else {
				showDialog(DIAG_FB_POST);
			}
		} else {
			// The result is preset to CANCELED so that a login the user abandons still reports
			// cancellation, since fbDiagListener's onCancel only calls finish().
			setActResult(Activity.RESULT_CANCELED);
			showDialog(DIAG_FB_LOGIN);
		}
	}
	
	protected void setActResult(int resCode) {
		// Always carries SNS=facebook. For example, after a login cancelled with error 4001 and no
		// token, the intent holds SNS and sns_cancel=true but no token extras.
		Intent intent = new Intent();
		intent.putExtra("SNS", SnsService.facebook);
		if (loginAccessToken.length() > 0) {
			intent.putExtra("SNS_LOGIN_TOKEN", loginAccessToken);
			intent.putExtra("SNS_LOGIN_TOKEN_SECRET", loginAccessTokenSecret);
		}
		if (isCancel) {
			intent.putExtra("sns_cancel", true);
		}
		setResult(resCode, intent);
	}
	
	public class SampleDialogListener extends BaseDialogListener {
		@Override
        public void onComplete(Bundle values) {
            // A post_id in the values marks a published post and gives RESULT_OK; without it the
            // result is CANCELED. finish() runs in both branches.
            final String postId = values.getString("post_id");
            if (postId != null) {
            	setActResult(Activity.RESULT_OK);
        		finish();
            } else {
            	setActResult(Activity.RESULT_CANCELED);
            	finish();
            }
        }

        @Override
        public void onFacebookError(FacebookError e){
        	if (e.getErrorCode() == 4001) {
        		isCancel = true;
        	}
        	setActResult(Activity.RESULT_CANCELED);
    		finish();
            super.onFacebookError(e);
        }
        
        @Override
        public void onError(DialogError e) {
        	setActResult(Activity.RESULT_CANCELED);
            finish();
        	super.onError(e);
        }		
        
        @Override
        public void onCancel() {
        	setActResult(Activity.RESULT_CANCELED);
            finish();
            super.onCancel();
        }

    }
	
	/**
	 * Copies only non-null SnsBundle fields into the feed parameters, so an absent field is left
	 * out rather than sent as null.
	 */
	private Bundle makeParamData(SnsBundle bundle) {
		Bundle param = new Bundle();
        if (bundle.getActions() != null) {
			param.putString("actions", bundle.getActions());
		} 
        if (bundle.getCaption() != null) {
			param.putString("caption", bundle.getCaption());
		} 
        if (bundle.getLink() != null) {
			param.putString("link", bundle.getLink());
		} 
        if (bundle.getMessage() != null) {
			param.putString("message", bundle.getMessage());
		} 
        if (bundle.getName() != null) {
			param.putString("name", bundle.getName());
		} 
        if (bundle.getPicture() != null) {
			param.putString("picture", bundle.getPicture());
		} 
        if (bundle.getDescription() != null) {
			param.putString("description", bundle.getDescription());
		}
		return param;
	}
	
	/**
	 * Receives the outcome of authorize started by DIAG_FB_LOGIN. Errors open the confirm dialog,
	 * whose button returns CANCELED and finishes.
	 */
	Facebook.DialogListener fbDiagListener = new Facebook.DialogListener() {
		
		@Override
		public void onFacebookError(FacebookError e) {
			if (e.getErrorCode() == 4001) {
	    		isCancel = true;
	    	}
			showDialog(DIAG_ERROR_CONFIRM);
		}
		
		@Override
		public void onError(DialogError e) {
			showDialog(DIAG_ERROR_CONFIRM);
		}
		
		@Override
		public void onCancel() {
			// Finishes with whatever result was already set; outside the posting flow, onCreate
			// preset CANCELED.
			finish();
		}
		
		@Override
		public void onComplete(final Bundle values) {
			if (isExternLogin ||  isPostingLoginFlow) {
				// The token pair is stored first so that the following setActResult includes it.
				SnsServiceToken temp = SnsServiceToken.getFBToken(values);
				loginAccessToken = temp.getToken();
				loginAccessTokenSecret = temp.getTokenSecret();
				
				setActResult(Activity.RESULT_OK);
				// A posting flow only needs the token, so it returns at once. The external flow
				// keeps the activity open behind the loading dialog while the PPSNSExternLogin
				// callback, which is given this activity, handles the outcome.
				if (isPostingLoginFlow) {
					finish();
				} else {
					showDialog(DIAG_LOADING);
					PPCore.getInstance().externLogin(
							PPSNSExternLogin.newRegisterCallbackInstance(SnsService.facebook.name(), loginAccessToken, loginAccessTokenSecret, PPFbLogin.this),
							SnsService.facebook.name(),
							loginAccessToken,
							loginAccessTokenSecret,
							false
					);
				}
			} else {
				// Here the token is registered with PPCore. The login token fields stay empty, so
				// the result intent carries no token extras in this branch.
				PPCore.getInstance().registerSnsToken(new ApiCallbackAdapter<Boolean>() {
					@Override
					public void onPrepare() {
						showDialog(DIAG_LOADING);
					}

					@Override
					public void onError(Throwable e) {
						// removeDialog, rather than dismissDialog, discards the loading dialog so
						// that a later showDialog builds it afresh.
						removeDialog(DIAG_LOADING);
						setActResult(Activity.RESULT_CANCELED);
						finish();
					}

					@Override
					public void onSuccess(Boolean result) {
						// On success, the access_token is saved as the connection info with an
						// empty secret before returning OK.
						PPCore.getInstance().setSnsConnectionInfo(SnsService.facebook, values.getString("access_token"), "");
						removeDialog(DIAG_LOADING);
						setActResult(Activity.RESULT_OK);
						finish();
					}
				}, SnsServiceToken.getFBToken(values));
			}
		}
	};
}
