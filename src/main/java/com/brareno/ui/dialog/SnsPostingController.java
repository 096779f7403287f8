/*
 * Drives a post to Twitter or Facebook. onCreate reads the service and SnsBundle from the intent,
 * then either opens that service's login screen or, for a signed-in member who is already
 * connected, loads the stored token pair and opens the posting screen. Each result returns through
 * onActivityResult by request code: a login result supplies the token pair, registers it with the
 * server for non-anonymous members, and opens posting; a posting result finishes with RESULT_OK
 * for non-anonymous members. The token, tokenSecret and isAnonymous fields carry state between
 * these steps.
 */
package com.brareno.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.SnsServiceToken;
import com.brareno.core.model.SnsBundle;
import com.brareno.core.model.SnsService;
import com.brareno.core.model.YN;
import com.brareno.ui.activity.PPBaseActivity;
import com.brareno.ui.activity.PPPostOnSns;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;

public class SnsPostingController extends PPBaseActivity {
	/**
	 * Id passed to showDialog and removeDialog; onCreateDialog maps it to the loading spinner.
	 */
	private final int DIAG_LOADING = 999;
	public static final int REQ_CODE_REGISTRATION = 100;
	public static final String BUNDLE_VIEW_SIGNUP = "signup";
	public static final int REQ_CODE_MERGE = 999;

	public static final int REQ_CODE_FB_POST = 200;
	public static final int REQ_CODE_TW_UPDATE = 300;
	public static final String BUNDLE_VIEW_POST = "post";

	private SnsBundle bundle;
	private SnsService svc;
	private String token = null;
	private String tokenSecret = null;
	/**
	 * Stays true unless onCreate finds a non-anonymous login member; it decides whether tokens are
	 * registered with the server and whether posting results close this activity.
	 */
	private boolean isAnonymous = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On this path no result is set, so the caller gets Android's default RESULT_CANCELED.
		if (!Utility.checkValidInstance(true)) {
			finish();
		} else {
			// Enum valueOf throws IllegalArgumentException if the "svc" extra is not a constant
			// name, and NullPointerException if the extra is absent.
			svc = SnsService.valueOf(getIntent().getStringExtra("svc"));
			bundle = (SnsBundle) getIntent().getSerializableExtra("bundle");
			if (PPCore.getInstance().getLoginMember().getAnonymousYn() == YN.Y) {
				openRegistrationDialog();
			} else {
				isAnonymous = false;
				if (!PPCore.getInstance().isSnsConnected(svc))
					openRegistrationDialog();
				else {
					// The stored pair is read as index 0 for the token and index 1 for its secret.
					String[] token = PPCore.getInstance().getSnsConnectionToken(svc);
					this.token = token[0];
					tokenSecret = token[1];
					openPostDialog();
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			// Registration runs asynchronously, so the posting screen is opened at once without
			// waiting for the server.
			if (requestCode == REQ_CODE_REGISTRATION) {
				token = data.getStringExtra("SNS_LOGIN_TOKEN");
				tokenSecret = data.getStringExtra("SNS_LOGIN_TOKEN_SECRET");
				if (!isAnonymous)
					registrationSnsToken();
				openPostDialog();
			} else if (requestCode == REQ_CODE_FB_POST) {
				doExtraWork();
			} else if (requestCode == REQ_CODE_TW_UPDATE) {
				doExtraWork();
			}
		} else if (resultCode == Activity.RESULT_CANCELED) {
			// A canceled merge counts as success for the caller; any other cancel finishes with
			// RESULT_CANCELED.
			if (requestCode == REQ_CODE_MERGE)
				setActvityResult(Activity.RESULT_OK);
			else
				setActvityResult(Activity.RESULT_CANCELED);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Twitter is told "Y" or "N" from isAnonymous, while Facebook always gets the signup view; for
	 * any other service nothing is started.
	 */
	private void openRegistrationDialog() {
		if (svc == SnsService.twitter) {
			Intent intent = new Intent(this, PPTwtLogin.class);
			intent.putExtra("SNS", svc);
			intent.putExtra("SNS_OPEN_POSTING", isAnonymous ? "Y" : "N");
			startActivityForResult(intent, REQ_CODE_REGISTRATION);
		} else if (svc == SnsService.facebook) {
			Intent intent = new Intent(this, PPFbLogin.class);
			intent.putExtra("SNS", svc);
			intent.putExtra("SNS_OPEN_POSTING", BUNDLE_VIEW_SIGNUP);
			startActivityForResult(intent, REQ_CODE_REGISTRATION);
		}
	}

	/**
	 * Facebook posting goes through the same login activity in post view with the whole bundle,
	 * while Twitter gets only the bundle's message under "ETC".
	 */
	private void openPostDialog() {
		if (svc == SnsService.facebook) {
			Intent intent = new Intent(this, PPFbLogin.class);
			intent.putExtra("SNS_LOGIN_TOKEN", token);
			intent.putExtra("SNS_LOGIN_TOKEN_SECRET", tokenSecret);
			intent.putExtra("bundle", bundle);
			intent.putExtra("SNS_OPEN_POSTING", BUNDLE_VIEW_POST);
			startActivityForResult(intent, REQ_CODE_FB_POST);
		} else if (svc == SnsService.twitter) {
			Intent intent = new Intent(this, PPPostOnSns.class);
			intent.putExtra("SNS", svc);
			intent.putExtra("SNS_LOGIN_TOKEN", this.token);
			intent.putExtra("SNS_LOGIN_TOKEN_SECRET", this.tokenSecret);
			intent.putExtra("SNS_OPEN_POSTING", BUNDLE_VIEW_POST);
			intent.putExtra("ETC", bundle.getMessage());
			startActivityForResult(intent, REQ_CODE_TW_UPDATE);
		}
	}

	/**
	 * Only non-anonymous members finish here; for Facebook the token pair is also registered
	 * before finishing with RESULT_OK.
	 */
	private void doExtraWork() {
		if (!isAnonymous) {
			if (svc == SnsService.facebook)
				registrationSnsToken();
			setActvityResult(Activity.RESULT_OK);
		}
	}

	/**
	 * onPrepare shows the spinner; an error finishes with RESULT_CANCELED, and a success stores
	 * the pair locally, so a later onCreate finds the service connected and skips the login.
	 */
	private void registrationSnsToken() {
		PPCore.getInstance().registerSnsToken(new ApiCallbackAdapter<Boolean>() {

			@Override
			public void onPrepare() {
				showDialog(DIAG_LOADING);
			}

			@Override
			public void onError(Throwable e) {
				removeDialog(DIAG_LOADING);
				setActvityResult(Activity.RESULT_CANCELED);
			}

			@Override
			public void onSuccess(Boolean result) {
				removeDialog(DIAG_LOADING);
				PPCore.getInstance().setSnsConnectionInfo(svc, token, tokenSecret);
			}

		}, new SnsServiceToken(svc, token, tokenSecret));
	}

	/**
	 * Attaches an empty intent, then finishes, so every call ends this activity.
	 */
	private void setActvityResult(int result) {
		Intent i = new Intent();
		setResult(result, i);
		finish();
	}

	// --------------------------
	// Dialog
	@Override
	protected Dialog onCreateDialog(int id) {
		// Any id other than DIAG_LOADING returns null, so no dialog is created for it.
		ProgressDialog diag = null;
		switch (id) {
		case DIAG_LOADING:
			diag = UIHelper.getLoadingDiag(this, ResourceUtil.get_string("pp_progress"));
			break;
		default:
			break;
		}
		return diag;
	}

}
