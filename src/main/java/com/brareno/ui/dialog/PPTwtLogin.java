/*
 * Activity form for signing in to Twitter with an id and a password, or for signing up with a
 * EULA, depending on the intent extras. The extras are read before super.onCreate, so any use of
 * getDiagTitle during base setup already sees the final mode. Empty fields are flagged with
 * warning texts that a shared TextWatcher hides again on the next edit. The login and agree
 * buttons share one listener that validates the input and shows loading, and cancel simply
 * finishes. The activity result starts as RESULT_CANCELED with the SNS type attached, and tokens
 * are added only when one is present.
 */
package com.brareno.ui.dialog;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brareno.core.model.SnsService;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.PPDialogEditItem;

/**
 * 트위터 로그인
 */
public class PPTwtLogin extends PPDialog {

    EditText idEt;
    EditText passwdEt;
    TextView warnIdTv;
    TextView warnPasswdTv;
    Button loginBtn;
    Button agreeBtn;
    Button cancelBtn;
    private LinearLayout layEula;
    /**
     * True when the SNS_LOGIN_REGISTER extra is non-empty; it selects the signup layout and title.
     */
    private boolean isExternLogin = false;
    private boolean isPostingLoginFlow = false;
    /**
     * True only when SNS_OPEN_POSTING is exactly "Y". Like isExternLogin, it switches the form to
     * signup mode.
     */
    private boolean isShowEulaInPostLoginFlow = false;
    /**
     * Both tokens start empty rather than null, so the length test in setActResult needs no null
     * check.
     */
    private String loginAccessToken = "";
    private String loginAccessTokenSecret = "";

    /**
     * Dialog ids that getErrorDiagMsgId maps to Twitter-specific error strings.
     */
    final int DIAG_TWT_ERROR = 931;
    final int DIAG_REG_ERROR = 933;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            String snsLogin = bundle.getString("SNS_LOGIN_REGISTER");
            if (!TextUtils.isEmpty(snsLogin)) {
                isExternLogin = true;
            }
            String snsPostLogin = bundle.getString("SNS_OPEN_POSTING");
            if (!TextUtils.isEmpty(snsPostLogin)) {
                isPostingLoginFlow = true;
                // For example, "Y" sets both posting flags, while "N" sets only isPostingLoginFlow
                // and keeps the plain login layout.
                if (snsPostLogin.equals("Y")) {
                    isShowEulaInPostLoginFlow = true;
                }
            }
        }

        super.onCreate(savedInstanceState);

        if (!Utility.checkValidInstance(false)) {
            finish();
            return;
        }

        PPDialogEditItem idEdit = (PPDialogEditItem) findViewById(ResourceUtil.get_id("pp_diag_twt_login_id"));
        PPDialogEditItem passwdEdit = (PPDialogEditItem) findViewById(ResourceUtil.get_id("pp_diag_twt_login_password"));

        warnIdTv = (TextView) findViewById(ResourceUtil.get_id("pp_diag_twt_login_warn_id"));
        warnPasswdTv = (TextView) findViewById(ResourceUtil.get_id("pp_diag_twt_login_warn_pass"));

        loginBtn = (Button) findViewById(ResourceUtil.get_id("pp_diag_twt_login_btn"));
        agreeBtn = (Button) findViewById(ResourceUtil.get_id("pp_diag_signup_apprvBtn"));
        cancelBtn = (Button) findViewById(ResourceUtil.get_id("pp_diag_signup_cancelBtn"));

        idEt = idEdit.getEdit();

        passwdEt = passwdEdit.getEdit();
        // The transformation masks the characters. Typeface.DEFAULT is set after the password
        // input type because that type otherwise switches the field to a monospace font.
        passwdEt.setTransformationMethod(new PasswordTransformationMethod());
        passwdEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        passwdEt.setTypeface(Typeface.DEFAULT);
        passwdEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME actions can arrive with a null event, hence the null check before reading
                // the key code. Returning false leaves the event unconsumed.
                if (actionId == EditorInfo.IME_ACTION_DONE || event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    loginBtn.performClick();
                }

                return false;
            }
        });

        // In signup mode the EULA and signup row are shown and the login button is hidden, so
        // agreeBtn becomes the only trigger for the shared click listener.
        if (isExternLogin || isShowEulaInPostLoginFlow) {
            layEula = (LinearLayout) findViewById(ResourceUtil.get_id("lay_eula"));
            layEula.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) layEula.getLayoutParams();
            // 4 dp is converted to pixels for the current screen density before being used as the
            // bottom margin.
            lp.bottomMargin = Utility.convertDpToPx(4.0F, getResources());

            UIHelper.setEulaHyperLink(this);
            findViewById(ResourceUtil.get_id("lay_twt_signup")).setVisibility(View.VISIBLE);
            loginBtn.setVisibility(View.GONE);
        }

        // A single watcher on both fields hides both warnings whenever either field changes.
        EmptyTextWatcher watcher = new EmptyTextWatcher();
        passwdEt.addTextChangedListener(watcher);
        idEt.addTextChangedListener(watcher);

        View.OnClickListener cl = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a form that passes validation gets the loading indicator. A failed check
                // has already shown its warnings.
                if (isValidInput()) {
                    showLoading(null);
                }
            }
        };
        loginBtn.setOnClickListener(cl);
        agreeBtn.setOnClickListener(cl);
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The default result is canceled, so leaving the activity any way at all returns
        // RESULT_CANCELED with the SNS extra.
        setActResult(RESULT_CANCELED);
    }

    @Override
    protected int getErrorDiagMsgId(int diagId) {
        // Ids that are not matched here fall through to the base class's messages.
        if (diagId == this.DIAG_REG_ERROR)
            return ResourceUtil.get_string("pp_err_reg_sns_token_twt");
        else if (diagId == this.DIAG_TWT_ERROR) {
            return ResourceUtil.get_string("pp_err_twt_login_wrong");
        }
        return super.getErrorDiagMsgId(diagId);
    }

    /**
     * 아이디, 비밀번호 입력 validation 검사
     */
    protected boolean isValidInput() {
        // Both checks always run so that both warnings can appear together. The id is checked
        // last, so when both fields are empty the focus ends up on the id field.
        boolean isValid = true;
        if (passwdEt.getText().length() == 0) {
            warnPasswdTv.setVisibility(View.VISIBLE);
            passwdEt.requestFocus();
            isValid = false;
        }

        if (idEt.getText().length() == 0) {
            warnIdTv.setVisibility(View.VISIBLE);
            idEt.requestFocus();
            isValid = false;
        }

        return isValid;
    }

    @Override
    protected int getContentId() {
        return ResourceUtil.get_layout("pp_diag_twt_login");
    }

    @Override
    protected int getButtonId() {
        // Returns a layout resource, not a view id.
        return ResourceUtil.get_layout("pp_diag_twt_login_btn");
    }

    @Override
    protected String getDiagTitle() {
        // Either signup flag changes the title from login to signup.
        if (isExternLogin || isShowEulaInPostLoginFlow)
            return getResources().getString(ResourceUtil.get_string("pp_twt_signup_pp"));

        return getResources().getString(ResourceUtil.get_string("pp_twt_login"));

    }

    @Override
    protected boolean useBackgroundImage() {
        return false;
    }

    /**
     * 활동 결과 값 설정
     * 
     * @param resCode
     *            활동 결과 코드
     */
    private void setActResult(int resCode) {
        Intent i = new Intent();
        i.putExtra("SNS", SnsService.twitter);
        // The token and its secret are attached as a pair, and only when the token is non-empty.
        if (loginAccessToken.length() > 0) {
            i.putExtra("SNS_LOGIN_TOKEN", loginAccessToken);
            i.putExtra("SNS_LOGIN_TOKEN_SECRET", loginAccessTokenSecret);
        }
        setResult(resCode, i);
    }

    class EmptyTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Both warnings are hidden no matter which field was edited.
            warnIdTv.setVisibility(View.GONE);
            warnPasswdTv.setVisibility(View.GONE);

        }
    }
}
