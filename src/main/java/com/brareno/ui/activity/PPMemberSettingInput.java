/*
 * Lets the member change their email, nickname or password. The ATTR_CODE extra picks the mode,
 * and ATTR_VALUE fills in the input. For email and password, onPostResume shows a password-check
 * dialog, and only a successful check sets inputPassword. The confirm button first checks the
 * format. Email and nickname then go through a duplicate check, whose AVAILABLE result starts the
 * update. Password goes straight to the update. ChangeValueCallback sets RESULT_OK and finishes on
 * success.
 */
package com.brareno.ui.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.MemberAttirbuteDupCheckResult;
import com.brareno.core.internal.model.MemberAttribute;
import com.brareno.core.internal.model.MemberValidator;
import com.brareno.core.model.ErrorCode;
import com.brareno.ui.dialog.PasswordDiagFactory;
import com.brareno.ui.internal.JSONManager;
import com.brareno.ui.internal.NonSpaceInputFilter;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;

public class PPMemberSettingInput extends PPTitleActivity
{
	EditText inputEt;
	int reqKey = -1;
	/**
	 * Current password confirmed by checkPassword, and later sent with every update. It is never
	 * set in nickname mode, because the check dialog is shown only for email and password.
	 */
	String inputPassword = null;
	Button btn;
	/**
	 * Set in init from ATTR_CODE and read by the dialogs, onPostResume and the button handler.
	 */
	MemberAttribute mode;
	String prevVal;
	
	/**
	 * Dialog ids handled in onCreateDialog; any other id falls through to the superclass.
	 */
	private final int DIAG_LOADING = 888;
	private final int DIAG_CHECK_PASSWORD = 890;
	private final int DIAG_FIND_PASSWORD = 892;
	private final int DIAG_CHECK_PASSWORD_FAIL = 894;
	private final int DIAG_SEND_PASSWORD_MAIL_FAIL = 896;
	private final int DIAG_CHECK_PASSWORD_WRONG = 898;
	
	/**
	 * Maps the member setting request codes to EMAIL, PASSWORD and NICKNAME. Any other code yields
	 * null, which the switches in init cannot take, so callers must pass one of the three.
	 */
	private MemberAttribute getMode(int reqKey)
	{
		MemberAttribute mode = null;
		switch(reqKey)
		{
		case UIHelper.REQ_CODE_MEMBER_SET_EMAIL:
			mode = MemberAttribute.EMAIL;
			break;
		case UIHelper.REQ_CODE_MEMBER_SET_PASSWORD:
			mode = MemberAttribute.PASSWORD;
			break;
		case UIHelper.REQ_CODE_MEMBER_SET_NICK:
			mode = MemberAttribute.NICKNAME;
			break;
		}
		
		return mode;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (!Utility.checkValidInstance(true))
				finish();			
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		// Creating the password check dialog clears the confirmed password. Because showDialog
		// caches dialogs, this runs only on first show or after removeDialog.
		Dialog d = null;
		
		switch (id)
		{
		case DIAG_LOADING:
			d = UIHelper.getLoadingDiag(this, ResourceUtil.get_string("pp_progress"));
			break;
		case DIAG_CHECK_PASSWORD:
			inputPassword = null;
			// Each factory call gets the ids of the other dialogs it uses. The prompt text depends
			// on the mode: email gets the email wording, and any other mode gets the password
			// wording.
			d = PasswordDiagFactory.createPasswdInputDiag(this, DIAG_FIND_PASSWORD,
						getString(mode == MemberAttribute.EMAIL ? ResourceUtil.get_string("pp_check_passwd_content_email") : ResourceUtil.get_string("pp_check_passwd_content_passwd")), false,
						new PasswordDiagFactory.OnPasswordCheckListener(){
							@Override public void onCheck(String password) {
								checkPassword(password);
							}
					},
					new DialogInterface.OnCancelListener() {
						@Override public void onCancel(DialogInterface dialog) {
							// Cancelling the password check backs out of the screen instead of
							// leaving an unconfirmed form open.
							onBackPressed();
						}
					}
					);
			break;
		case DIAG_FIND_PASSWORD:
			d = PasswordDiagFactory.createSendPasswdMailDiag(this, DIAG_CHECK_PASSWORD, DIAG_LOADING, DIAG_SEND_PASSWORD_MAIL_FAIL);
			break;
		case DIAG_CHECK_PASSWORD_FAIL:
			d = UIHelper.makeConfirmDiag(this, getString(ResourceUtil.get_string("pp_check_passwd_wrong_passwd")));
			break;
		case DIAG_SEND_PASSWORD_MAIL_FAIL:
			d = UIHelper.makeConfirmDiag(this, getString(ResourceUtil.get_string("pp_err_message_fail")));
			break;
		case DIAG_CHECK_PASSWORD_WRONG:
			d = UIHelper.makeConfirmDiag(this, getString(ResourceUtil.get_string("pp_check_passwd_wrong_passwd")));
			break;
		default:
			d = super.onCreateDialog(id);
			break;
		}
		
		return d;
	}
	
	/**
	 * Shows the loading dialog while the check runs. If the check returns true, the confirmed
	 * password is stored. If it returns false, the wrong-password dialog is shown and the check
	 * dialog stays cached. If the API fails with API_ERR_AUTH_MEMBER, the fail dialog is shown;
	 * any other error goes to showErrorDialog.
	 */
	protected void checkPassword(final String inputPassword){
		PPCore.getInstance().checkPassword(new ApiCallbackAdapter<Boolean>(){
			@Override
			public void onPrepare()
			{
				showDialog(DIAG_LOADING);
			}
			
			@Override
			public void onSuccess(Boolean result)
			{
				dismissDialog(DIAG_LOADING);
				if (result) {
					// Removing the cached dialog means a later show rebuilds it, and that rebuild
					// clears inputPassword again.
					removeDialog(DIAG_CHECK_PASSWORD);
					// The parameter shadows the field, so the field is qualified with the outer
					// class.
					PPMemberSettingInput.this.inputPassword = inputPassword;
					inputEt.requestFocus();
				} else {
					showDialog(DIAG_CHECK_PASSWORD_WRONG);
				}
			}
			
			@Override
			public void onError(Throwable e)
			{
				dismissDialog(DIAG_LOADING);
				if(e instanceof ApiFailException && ((ApiFailException)e).resultCode.equals(ErrorCode.API_ERR_AUTH_MEMBER.code))
					showDialog(DIAG_CHECK_PASSWORD_FAIL);
				else
					showErrorDialog(e);
			}
		}, inputPassword);
	}

	protected String getFormatWarningMsg(MemberAttribute memberAttrMode) {
		String s = "";
		switch (memberAttrMode) {
			case EMAIL:
				s = getString(ResourceUtil.get_string("pp_err_format_email"));
				break;
			case NICKNAME:
				s = getString(ResourceUtil.get_string("pp_err_format_nickname"));
				break;
			case PASSWORD:
				s = getString(ResourceUtil.get_string("pp_err_format_password"));
				break;
		}
		return s;
	}

	@Override
	void init()
	{
		boolean isLandscape = isLandscape();

		TextView warnTv = (TextView) this.findViewById(ResourceUtil.get_id("pp_setting_input_warn"));
		btn = (Button) this.findViewById(ResourceUtil.get_id("pp_setting_btn_confirm"));

		// The launching intent must carry extras. mode is set here because initInputEt and the
		// switch below both read it.
		mode = getMode(this.getIntent().getExtras().getInt("ATTR_CODE"));

		if (isLandscape)
		{
			// In landscape the warning is hidden for every mode. In email mode the switch below
			// hides it in either orientation.
			warnTv.setVisibility(View.GONE);
		}

		inputEt = (EditText) this.findViewById(ResourceUtil.get_id("pp_setting_input"));
		initInputEt(isLandscape, warnTv);

		switch (mode) {
			case EMAIL:
				warnTv.setVisibility(View.GONE);
				break;
			case NICKNAME:
				warnTv.setText(ResourceUtil.get_string("pp_signup_nick_wrong_length"));
				break;
			case PASSWORD:
				warnTv.setText(ResourceUtil.get_string("pp_signup_pass_wrong"));
				break;
		}

		btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				// Disabled at once to block double taps. Every path that ends the attempt enables
				// it again.
				btn.setEnabled(false);
				final String editValue = inputEt.getText().toString();

				// A bad format shows the message for the current mode and returns without sending
				// a request.
				if (!MemberValidator.isValidMemberAttrFormat(mode, editValue)) {
					UIHelper.showConfirmDiag(PPMemberSettingInput.this, getFormatWarningMsg(mode));
					btn.setEnabled(true);
					return;
				}

				switch (mode) {
					case EMAIL:
					case NICKNAME:
						// Email and nickname are checked for duplicates first, and
						// DuplicationValueCallback sends the update.
						PPCore.getInstance().checkDuplicate(new DuplicationValueCallback(editValue), mode, editValue);
						break;
					case PASSWORD:
						// Password has no duplicate check and is sent with the confirmed current
						// password.
						PPCore.getInstance().updateMemberAttr(
								new ChangeValueCallback(mode), mode, editValue, inputPassword);
						break;
				}
			}
		});
		this.stopLoadingSplash();
	}
	
	@Override
	protected void onPostResume() {
		super.onPostResume();
		// Runs on every resume, so the cached check dialog keeps coming back until a check
		// succeeds.
		if (inputPassword == null && (mode == MemberAttribute.EMAIL || mode == MemberAttribute.PASSWORD))
			showDialog(DIAG_CHECK_PASSWORD);
		
		if(mode == MemberAttribute.NICKNAME){
			inputEt.requestFocus();
			// Nickname has no password gate, so focus and the keyboard go straight to the input.
			UIHelper.showKeyboard(PPMemberSettingInput.this, inputEt.getWindowToken(), inputEt);
		}
	}

	private void initInputEt(boolean isLandscape, TextView warnTv) {
		if (!isLandscape)
		{
			// Stops the keyboard from taking over the screen with its full-screen edit view in
			// portrait.
			inputEt.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		}

		// append leaves the cursor after the current value. Password mode clears the text again
		// below.
		inputEt.append(getIntent().getExtras().getString("ATTR_VALUE"));

		MemberAttributeExt mae = MemberAttributeExt.getMemberAttributeExt(mode);
		this.setTitle(getString(ResourceUtil.get_string("pp_change"), getString(mae.titleResId)));
		// Landscape and portrait use different hints; for email, portrait uses pp_blank.
		inputEt.setHint(getString(isLandscape ? mae.hintResIdLand : mae.hintResIdPort));

		inputEt.setInputType(mae.inputType);
		switch (mode) {
			case EMAIL:
				inputEt.setFilters(new InputFilter[]{new NonSpaceInputFilter()} );
				break;
			case NICKNAME:
				// Nicknames are capped at 12 characters, and spaces are filtered out.
				inputEt.setFilters( new InputFilter[] { new InputFilter.LengthFilter(12), new NonSpaceInputFilter() } );
				break;
			case PASSWORD:
				inputEt.setTransformationMethod(new PasswordTransformationMethod());
				inputEt.setText("");
				// A password input type switches TextView to a monospace font, so the default
				// typeface is restored.
				inputEt.setTypeface(Typeface.DEFAULT);
				break;
		}

		inputEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Done clicks the button only while it is enabled, so a request already in flight
				// is not sent twice. Returning false lets the default editor handling still run.
				if (actionId == EditorInfo.IME_ACTION_DONE && btn.isEnabled()) {
					btn.performClick();
				}
				return false;
			}
		});
	}

	/**
	 * Per-mode title resource, landscape and portrait hints, and input type. The constant names
	 * must match MemberAttribute names, because lookup uses valueOf and throws
	 * IllegalArgumentException on a mismatch.
	 */
	enum MemberAttributeExt {
		EMAIL(ResourceUtil.get_string("pp_email"), ResourceUtil.get_string("pp_member_input_email"), ResourceUtil.get_string("pp_blank"), InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS),
		NICKNAME(ResourceUtil.get_string("pp_nickname"), ResourceUtil.get_string("pp_member_input_nick"), ResourceUtil.get_string("pp_nickname"), InputType.TYPE_CLASS_TEXT),
		PASSWORD(ResourceUtil.get_string("pp_password"), ResourceUtil.get_string("pp_member_input_pass"), ResourceUtil.get_string("pp_password"), InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

		int titleResId;
		int hintResIdLand;
		int hintResIdPort;
		int inputType;

		MemberAttributeExt(int titleResId, int hintResIdLand, int hintResIdPort, int inputType) {
			this.titleResId = titleResId;
			this.hintResIdLand = hintResIdLand;
			this.hintResIdPort = hintResIdPort;
			this.inputType = inputType;
		}

		static MemberAttributeExt getMemberAttributeExt(MemberAttribute ma) {
			return MemberAttributeExt.valueOf(ma.name());
		}
	}
	
	/**
	 * Nothing remote backs this screen; its values come from the intent extras.
	 */
	@Override
	protected void reloadData()
	{
	}
	
	private boolean isLandscape() {
		return UIHelper.getScreenOrientation(this) == Configuration.ORIENTATION_LANDSCAPE;
	}
	
	@Override
	int getContentId()
	{
		return ResourceUtil.get_layout("pp_member_setting_input");
	}
	
	/**
	 * Finishes an update for any mode, either sent directly for password or after a duplicate
	 * check returns AVAILABLE.
	 */
	private final class ChangeValueCallback extends ApiCallbackAdapter<Boolean>
	{
		MemberAttribute mode;
		
		public ChangeValueCallback(MemberAttribute mode)
		{
			this.mode = mode;
		}
		
		@Override
		public void onPrepare()
		{
			showDialog(DIAG_LOADING);
		}
		
		@Override
		public void onError(Throwable e)
		{
			// A known login error string is shown in a confirm dialog; any other error goes to the
			// error screen.
			removeDialog(DIAG_LOADING);
			
			btn.setEnabled(true);
			
			if(e instanceof ApiFailException)
			{
				ApiFailException ae = (ApiFailException)e;
				
				String errorStr = Utility.getLoginErrorString(getApplicationContext(), ae);
				
				if(errorStr != null)
				{
					UIHelper.showConfirmDiag(PPMemberSettingInput.this, errorStr);
					return;
				}
			}
			
			gotoError(e); 
		}
		
		@Override
		public void onSuccess(Boolean result)
		{
			removeDialog(DIAG_LOADING);
			btn.setEnabled(true);
			// The result is set before finish so the caller sees success.
			setResult(RESULT_OK);
			
			if (mode == MemberAttribute.NICKNAME)
				JSONManager.invokeOnProfileChange(PPCore.getInstance().getLoginMember().getNickname(), null, false);
			
			finish();
		}
	}
	
	private final class DuplicationValueCallback extends ApiCallbackAdapter<MemberAttirbuteDupCheckResult>
	{
		private final String editValue;

		private DuplicationValueCallback(String editValue)
		{
 			// Keeps the button disabled while the duplicate check runs.
 			btn.setEnabled(false);
			this.editValue = editValue;
		}

		@Override
		public void onError(Throwable e)
		{
			btn.setEnabled(true);
			
			if(e instanceof ApiFailException)
			{
				ApiFailException ae = (ApiFailException)e;
				
				String errorStr = Utility.getLoginErrorString(getApplicationContext(), ae);
				
				if(errorStr != null)
				{
					UIHelper.showConfirmDiag(PPMemberSettingInput.this, errorStr);
					return;
				}
			}
			
			// Unlike ChangeValueCallback, an unknown error here shows a generic update-failure
			// dialog rather than the error screen.
			UIHelper.showConfirmDiag(PPMemberSettingInput.this,
					getString(ResourceUtil.get_string("pp_err_update_member_setting"))); }

		@Override
		public void onSuccess(MemberAttirbuteDupCheckResult result)
		{
			btn.setEnabled(true);
			
			// AVAILABLE sends the update, NGWORD shows the banned-word notice, and any other
			// result is treated as a taken value.
			if(result == MemberAttirbuteDupCheckResult.AVAILABLE) {
				PPCore.getInstance().updateMemberAttr(
						new ChangeValueCallback(mode), mode, editValue, inputPassword);
			} else if(result == MemberAttirbuteDupCheckResult.NGWORD) {
				UIHelper.showConfirmDiag(PPMemberSettingInput.this,getString(ResourceUtil.get_string("pp_signup_nick_wrong_ngword_diag")));
			} else { // duplicated email or nickname
				UIHelper.showConfirmDiag(PPMemberSettingInput.this,getString(mode == MemberAttribute.EMAIL ? 
						ResourceUtil.get_string("pp_signup_email_wrong_already") : ResourceUtil.get_string("pp_signup_nick_wrong_already_diag")));
			}
		}
	}
}
