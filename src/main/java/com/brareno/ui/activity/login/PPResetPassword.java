/*
 * Lets a user set a new password for the login ID passed in the launching intent, then signs in
 * with it. onCreate reads the ID and a temporary token from the extras and closes the screen at
 * once when the ID is empty. Otherwise it binds the two password fields and wires the listeners.
 * PasswordListener shows or hides the format warning as the first field changes, and it turns the
 * keyboard's Done or Enter into a click on the confirm button. ConfirmBtnListener checks both
 * fields, stores newPassword and calls processResetPasswd; its success leads to processLogin,
 * which either hands off to the policy flow or, on a merge-required error, opens the merge screen.
 */
package com.brareno.ui.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.brareno.core.ApiCallback;
import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.MemberAttribute;
import com.brareno.core.internal.model.MemberValidator;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.model.ErrorCode;
import com.brareno.core.model.Member;
import com.brareno.ui.activity.PPWhiteTitle;
import com.brareno.ui.dialog.PPAlertDialog;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.PPEditItem;

public class PPResetPassword extends PPWhiteBaseActivity {

    /**
     * Login ID from the intent extras; a null or empty value makes onCreate close the screen
     * before any view is bound.
     */
    String              loginId;
    String              loginIdList;
    /**
     * Temporary token from the extras, sent unchanged with the reset request.
     */
    String              passToken;
    /**
     * Set only after both fields match and pass the format check; reused as the login password and
     * passed to the merge screen.
     */
    String              newPassword;

    PPWhiteTitle        titleView;

    TextView            guide;
    PPEditItem          pass;
    PPEditItem          passConfirm;
    TextView            passWarn;
    LinearLayout        warnLayout;
    
    Button              confirmBtn;
    Button              prevBtn;

    /**
     * Copied into the merge screen's intent under the same PREV_ACTIVITY key.
     */
    private String      when; //where is prev activity
    
    
    @Override
    protected void init() {

    }

    @Override
    protected int getContentId() {
        return ResourceUtil.get_layout("pp_white_reset_password");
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PPLog.d("pplus_login", "onCreate ");
        // Extras may be absent; loginId then stays null and the else branch below exits.
        Bundle bn = getIntent().getExtras();
        if (bn != null) {
            loginId = bn.getString("selected_login_id");
            passToken = bn.getString("member_approve_temp_token");
            PPLog.d("pplus_login", "resetPassword : " + loginId);
        }
        
        when = getIntent().getStringExtra("PREV_ACTIVITY");
        
        if (loginId != null && loginId.length() > 0) {
            setWidget();
            setListener();
        } else {
            onBackPressed();
        }
    }



    private void setWidget() {
        setTitle(Utility.getResourceSafely(getResources(), ResourceUtil.get_string("pp_reset_passwd")));
        titleView = (PPWhiteTitle)findViewById(ResourceUtil.get_id("pp_white_title"));
        prevBtn = titleView.getLeftButton(getString(ResourceUtil.get_string("pp_prev")));
        
        pass = (PPEditItem) findViewById(ResourceUtil.get_id("pp_reset_password"));
        // Masking comes from the transformation method; the visible-password variation and
        // no-suggestions flag set next only shape the keyboard.
        pass.getEdit().setTransformationMethod(new PasswordTransformationMethod());
        pass.getEdit().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        // The typeface is set after setInputType so that Utility.PP_DEFAULT_FONT stays in place
        // even if the input type changes the field's font.
        pass.getEdit().setTypeface(Utility.PP_DEFAULT_FONT);
        
        passConfirm = (PPEditItem) findViewById(ResourceUtil.get_id("pp_reset_password_confirm"));
        passConfirm.getEdit().setTransformationMethod(new PasswordTransformationMethod());
        passConfirm.getEdit().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        passConfirm.getEdit().setTypeface(Utility.PP_DEFAULT_FONT);
        
        guide = (TextView) findViewById(ResourceUtil.get_id("pp_reset_password_guide1"));
        guide.setText(" "+loginId+" ");
        
        passWarn = (TextView) findViewById(ResourceUtil.get_id("pp_reset_password_warn"));
        warnLayout = (LinearLayout) findViewById(ResourceUtil.get_id("pp_reset_password_warn_layout"));
        
        confirmBtn = (Button) findViewById(ResourceUtil.get_id("pp_btn_confirm"));
        
        // Only the text view is forced visible here; whether a warning actually shows depends on
        // warnLayout, which PasswordListener and checkValidity toggle.
        passWarn.setVisibility(View.VISIBLE);
    }

    private void setListener() {
        // One listener serves both text changes and editor actions of the first field only; the
        // confirmation field gets no live check and is compared only on confirm.
        PasswordListener passListener = new PasswordListener(warnLayout, passWarn, confirmBtn);
        pass.getEdit().addTextChangedListener(passListener);
        pass.getEdit().setOnEditorActionListener(passListener);
        
        prevBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The keyboard is hidden using the first field's window token before leaving.
                UIHelper.hideKeyboard(PPResetPassword.this, pass.getWindowToken());
                onBackPressed();
            }
        });
        
        confirmBtn.setOnClickListener(new ConfirmBtnListener());
    }

    @Override
    public void onBackPressed() {
        // Finishes and then asks UIHelper to step back in its history; onCreate also uses this
        // path when no ID arrived.
        finish();
        UIHelper.goBackHistory(PPResetPassword.this);
    }

    private final class ConfirmBtnListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            // Clicks are ignored while isLoading() reports true, which also stops Enter from
            // resubmitting during a login.
            if(isLoading() == false) {
                // Validity is computed before the empty check, so the warning text and layout are
                // updated even when the alert below is shown.
                boolean passApprv = checkValidity(MemberAttribute.PASSWORD, pass.getEditVal(), warnLayout, passWarn, ResourceUtil.get_string("pp_pmang_signup_pass_wrong"));

                // An empty field takes precedence over a format error: the alert appears and focus
                // goes to the first empty field, the new password before the confirmation.
                if(pass.getEditVal().length() == 0 || passConfirm.getEditVal().length() == 0 ) {
                    UIHelper.showAlertDialog(PPResetPassword.this, PPAlertDialog.DIAG_PASSWD_ERROR);

                    if (pass.getEditVal().length() == 0) {
                        pass.requestFocus();
                    }  else if (passConfirm.getEditVal().length() == 0) {
                        passConfirm.requestFocus();
                    }
                } else {
                    // A failed format check shows no dialog; the inline warning from checkValidity
                    // is the only feedback.
                    if(passApprv) {
                        if (pass.getEditVal().equals(passConfirm.getEditVal())) {
                            // Disabled to block repeat submits; every failure reported by the
                            // callbacks below turns it back on.
                            confirmBtn.setEnabled(false);
                                                               
                            newPassword = pass.getEditVal();    //reset password
                            processResetPasswd(passToken);
                        } else {
                            UIHelper.showAlertDialog(PPResetPassword.this, PPAlertDialog.DIAG_PASSWD_CONFIRM_ERROR);
                            passConfirm.requestFocus();
                        }
                    }
                }
            }
        }
    }



    
    
    /**
     * Returns false if the value has a wrong format or a warning is already shown.
     * Sets the warning text when no warning is shown yet; for the password the warning layout is made visible.
     */
    private boolean checkValidity(MemberAttribute attr, String value, LinearLayout layout, TextView warnMsg, int msgId) {
        boolean apprv = true;
        // A visible layout counts as failure even for a valid value. For example, typing an
        // invalid password and then a valid one makes PasswordListener hide the layout, so this
        // check returns true again.
        if(!MemberValidator.isValidMemberAttrFormat(attr, value) || layout.getVisibility() == View.VISIBLE) {
            apprv = false;
            // The text is set only while the layout is hidden, so a message already on screen is
            // kept.
            if(layout.getVisibility() != View.VISIBLE) {
                warnMsg.setText(msgId);
            }
            if (attr == MemberAttribute.PASSWORD) {
                layout.setVisibility(View.VISIBLE);
            }
        }
        return apprv;
    }
    
    
    //Account service
    private void processResetPasswd(String token) {
        // Unlike the login in processLogin, the reset request is not passed to showLoading.
        if (!isLoading()) {
            ApiCallback<Boolean> callback = new ApiCallback<Boolean>() {
                @Override
                public void onPrepare() {
                }

                @Override
                public void onAlreadyRunning() {
                }

                @Override
                public void onSuccess(Boolean result) {
                    PPLog.d("pplus_login", "resetPassword onSuccess : " + result.toString());
                    // A true result signs in right away with the same ID and new password; false
                    // re-enables confirm and shows a generic failure message.
                    if (result == true) {
                        processLogin();
                    } else {
                        UIHelper.showAlertDialog(PPResetPassword.this, getString(ResourceUtil.get_string("pp_err_message_fail")));
                        confirmBtn.setEnabled(true);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    confirmBtn.setEnabled(true);

                    // Server-side failures show the detail message from ApiFailException; any
                    // other throwable goes to the base activity's showErrorDiaglog.
                    if (e instanceof ApiFailException) {
                        ApiFailException ae = (ApiFailException) e;
                        UIHelper.showAlertDialog(PPResetPassword.this, ae.getErrorMessageDetail());
                    } else {
                        showErrorDiaglog(e);
                    }
                }
            };
            // newPassword was set by ConfirmBtnListener just before this call, so token, ID and
            // password are sent together.
            PPCore.getInstance().resetConfirmPassword(callback, token, loginId, newPassword); 
        }
    }
    
    
    /**
     * Logs in with loginId and newPassword, so it must run only after a successful reset has set
     * newPassword.
     */
    protected void processLogin() {
        PPLog.d("pplus_login", "processLogin : " + loginId);
        
        if(isLoading()) {
            return;
        }
        
        ApiCallbackAdapter<Member> callback = new ApiCallbackAdapter<Member>() {
            @Override
            public void onSuccess(Member member) {
                // Loading ends before the screen closes; because this activity is finishing, the
                // caller activity stored in LoginControllerDataStore drives the policy flow.
                stopLoading();

                finish();

                PPLog.d("pplus_login", "login onSuccess, next flow - RequirePolicyFlow");
                Activity act = LoginControllerDataStore.getLoginCallerActivity();
                
                UIHelper.RequirePolicyFlow(act);
            }

            @Override
            public void onError(Throwable e) {
                stopLoading();
                confirmBtn.setEnabled(true);
                PPLog.d("pplus_login", "login onError");
                if (e instanceof ApiFailException) {
                    ApiFailException ae = (ApiFailException) e;

                    // A merge-required code closes this screen and opens PPMemberMergeConfirm from
                    // the original caller, carrying the apps and nickname from the error params.
                    if (ae.resultCode.equals(ErrorCode.API_ERR_AUTH_ACCOUNT_MERGE_REQUIRE.code)) {
                        // show merge dialog
                        finish();
                        LoginControllerDataStore.saveMergedApps(ae.errorParams.get("apps"));
                        Activity act = LoginControllerDataStore.getLoginCallerActivity();
                        
                        Intent intent = new Intent(act, PPMemberMergeConfirm.class);
                        intent.putExtra("EMAIL", loginId);
                        // The new password is passed under the ETC key so the merge screen can
                        // reuse it.
                        intent.putExtra("ETC", newPassword);
                        // Expects errorParams to contain a nickname entry.
                        intent.putExtra("MEMBER_NAME", ae.errorParams.get("nickname").toString());
                        intent.putExtra("PREV_ACTIVITY", when);
                        UIHelper.goNextHistory(PPResetPassword.this, PPMemberMergeConfirm.class, intent);
                        
                    }
                    else {
                        UIHelper.showAlertDialog(PPResetPassword.this, ae.getErrorMessageDetail());
                    }
                } else {
                    showErrorDiaglog(e);
                }
            }
        };
        // The handle returned by login is given to showLoading, and both callbacks above call
        // stopLoading when the request ends.
        showLoading(PPCore.getInstance().login(false, callback, loginId, newPassword, UIHelper.getSDKVersion()));
    }
    
    
    

    /**
     * Keeps only the three views it is given; being static, it holds no reference to the activity.
     */
    static class PasswordListener implements TextWatcher, OnEditorActionListener {
        LinearLayout layout;
        TextView passWarn;
        Button apprvBtn;

        public PasswordListener(LinearLayout warnLayout, TextView passWarn, Button apprvBtn) {
            this.layout = warnLayout;
            this.passWarn = passWarn;
            this.apprvBtn = apprvBtn;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String val = s.toString();
            // Runs after every edit: an invalid value shows the layout with the format message,
            // and a valid one hides it, which lets checkValidity pass again.
            if(!MemberValidator.isValidMemberAttrFormat(MemberAttribute.PASSWORD, val)) {
                layout.setVisibility(View.VISIBLE);
                passWarn.setText(ResourceUtil.get_string("pp_pmang_signup_pass_wrong"));
            }
            else {
                layout.setVisibility(View.GONE);
            }
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Done or an Enter key press submits by clicking the confirm button; returning false
            // leaves the default editor handling in place.
            if (actionId == EditorInfo.IME_ACTION_DONE
                    || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                apprvBtn.performClick();
            }
            return false;
        }
    }
}
