/*
 * Shows a single confirm-button alert over an otherwise empty activity. The text comes from the
 * launching intent: a nonzero int extra "diagId" is mapped to a string resource, and otherwise the
 * "errorMsg" string extra is shown as given. Pressing the button finishes the activity. The
 * overridden finish() then forwards any login-error JSON from the intent to
 * JSONManager.invokeOnLoginFail, so that callback runs only after the user has closed the message.
 */
package com.brareno.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.brareno.core.internal.util.PPLog;
import com.brareno.ui.internal.JSONManager;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.UIHelper;

public class PPAlertDialog extends Activity {
	/**
	 * These are the codes a caller puts in the "diagId" extra. getErrorDiagMsgId maps each one to
	 * a message, and any code not handled there, DIAG_DEFAULT_ERROR included, falls back to the
	 * generic failure text.
	 */
	public static final int DIAG_NETWORK_ERROR = 911;
	public static final int DIAG_PROCESS_ERROR = 912;
	public static final int DIAG_DEFAULT_ERROR = 900;
	public static final int DIAG_EMAIL_ERROR = 923;
	public static final int DIAG_PASSWD_ERROR = 922;
	public static final int DIAG_BOTH_ERROR = 924;
	public static final int DIAG_TOKEN_EXPIRED_ERROR = 921;
	public static final int DIAG_LOGIN_ERROR = 931;
	public static final int DIAG_CAPTCHAR_ERROR = 932;
	public static final int DIAG_PASSWD_CONFIRM_ERROR = 933;
	public static final int DIAG_PMANG_EULA_NOT_CHECK = 941;

	public static final String BUNDLE_LOGIN_ERROR_JSONSTRING = "BUNDLE_LOGIN_ERROR_JSONSTRING";

	private AlertDialog dialog;
	/**
	 * Starts empty, but onCreate overwrites it with the intent extra, which is null when the extra
	 * is absent; finish() checks both null and empty before invoking the callback.
	 */
	private String loginErrorJsonstring = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PPLog.d("pplus_alert", "alert onCreate");
		
		String errorMessage;

		if (getIntent() != null) {
			int diagId = getIntent().getIntExtra("diagId", 0);

			if (diagId != 0) {
				// For example, diagId 931 selects pp_login_fail, while 0 means no code was given
				// and the raw message is used instead.
				errorMessage = getString(getErrorDiagMsgId(diagId));
			} else {
				errorMessage = getIntent().getStringExtra("errorMsg");
			}

			loginErrorJsonstring = getIntent().getStringExtra(BUNDLE_LOGIN_ERROR_JSONSTRING);
		} else {
			errorMessage = getString(ResourceUtil.get_string("pp_pmang_error_msg_unknown_login_error"));
		}
		
    	dialog = UIHelper.makeConfirmDiag(this, 
    			errorMessage, false, 
    			new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				}, 
				ResourceUtil.get_string("pp_confirm"));
    	// Touches outside the alert are ignored, so finish() and its login-fail callback run only
    	// through the button or the back key.
    	dialog.setCanceledOnTouchOutside(false);
    	dialog.show();
	}
	
	@Override
	public void onBackPressed() {
		// super.onBackPressed() finishes the activity, which also runs the overridden finish() and
		// its callback; the alert is dismissed afterwards so the window it owns is released.
		super.onBackPressed();
		dialog.dismiss();
	}
	
	/**
	 * Resolves a diag code to a string resource id through ResourceUtil. Unknown codes take the
	 * default branch, so a lookup is made for every input.
	 */
	private int getErrorDiagMsgId(int diagId) {
		int msgId = 0;
		switch (diagId) {
			case DIAG_NETWORK_ERROR:
				msgId = ResourceUtil.get_string("pp_error_network_diag");
				break;
			case DIAG_PROCESS_ERROR:
				msgId = ResourceUtil.get_string("pp_err_message_fail");
				break;
			case DIAG_EMAIL_ERROR:
				msgId = ResourceUtil.get_string("pp_login_blank_email");
				break;
			case DIAG_PASSWD_ERROR:
				msgId = ResourceUtil.get_string("pp_login_blank_password");
				break;
			case DIAG_BOTH_ERROR:
				msgId = ResourceUtil.get_string("pp_login_blank");
				break;
			case DIAG_TOKEN_EXPIRED_ERROR:
				msgId = ResourceUtil.get_string("pp_err_token_expired");
				break;
			case DIAG_LOGIN_ERROR:
				msgId = ResourceUtil.get_string("pp_login_fail");
				break;
			case DIAG_CAPTCHAR_ERROR:
				msgId = ResourceUtil.get_string("pp_captchar_error");
				break;
			case DIAG_PASSWD_CONFIRM_ERROR:
				msgId = ResourceUtil.get_string("pp_error_reset_password_confirm");
				break;
			case DIAG_PMANG_EULA_NOT_CHECK:
				msgId = ResourceUtil.get_string("pp_pmang_eula_not_check_msg");
				break;
			default:
				msgId = ResourceUtil.get_string("pp_err_message_fail");
				break;
		}
		
		return msgId;
	}

	@Override
	public void finish() {
		super.finish();
		
		// This runs after super.finish(), so the callback fires while the activity is already
		// finishing.
		if (loginErrorJsonstring != null && loginErrorJsonstring.length() > 0) {
			JSONManager.invokeOnLoginFail(loginErrorJsonstring);
		}
	}
}
