/*
 * Runs the member sign-up screen: onCreate checks the instance, then fetches app info and, only
 * when that succeeds, builds the layout in the order widgets, agreement links, then listeners. The
 * email and password fields are checked on every edit, and a well-formed email also triggers a
 * server duplicate check. The agree button re-checks both fields, requires three of the four
 * agreement boxes, and calls register. RegisterCallback then opens the merge-confirm screen, the
 * approval screen, or reports login success. The visibility of the two warning layouts is shared
 * state: edits set it, and checkValidity reads a visible warning as a failed field.
 */
package com.brareno.ui.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brareno.core.ApiCallback;
import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.exception.RequestFailException;
import com.brareno.core.exception.TimeoutException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.App;
import com.brareno.core.internal.model.MemberAttirbuteDupCheckResult;
import com.brareno.core.internal.model.MemberAttribute;
import com.brareno.core.internal.model.MemberValidator;
import com.brareno.core.internal.model.RegisterResult;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.model.ErrorCode;
import com.brareno.ui.PPImpl;
import com.brareno.ui.activity.PPWhiteTitle;
import com.brareno.ui.dialog.PPAlertDialog;
import com.brareno.ui.internal.EulaLinkItem;
import com.brareno.ui.internal.NonSpaceInputFilter;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.PPEditDropItem;
import com.brareno.ui.widget.PPEditItem;

import java.util.ArrayList;

/**
 * The widget fields stay null until setLayout runs inside the app-info success callback, so code
 * that can run earlier must not assume they are set.
 */
public class PPSignup extends PPWhiteBaseActivity {

    PPWhiteTitle titleView;
    Button prevBtn;

    PPEditItem pass;
    PPEditDropItem email;
    LinearLayout emailWarnLayout;
    LinearLayout passWarnLayout;
    TextView emailWarn;
    TextView passWarn;

    CheckBox checkEulaMobileService;
    CheckBox checkEulaPmang;
    CheckBox checkEulaPrivacy;
    CheckBox checkEulaMarketing;

    Button agreeBtn;
    /**
     * Tag of the previous screen, read from the PREV_ACTIVITY extra and passed on unchanged as
     * PREV_ACTIVITY to the merge-confirm screen.
     */
    private String when;
    /**
     * Defaults to true and is reassigned in the app-info callback before setLayout runs. It picks
     * which service-agreement title and URL are shown, and the privacy link reads it again at
     * click time.
     */
    private boolean isGMS = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PPLog.d("pplus_login", "onCreate PPSignup");

        // When the instance check fails, the activity closes here before any request or layout
        // work.
        if (!Utility.checkValidInstance(false)) {
            finish();
            return;
        }

        when = getIntent().getStringExtra("PREV_ACTIVITY");

        // The layout is built only in onSuccess. On error a toast is shown and the screen
        // finishes, so the form never appears without app info.
        PPCore.getInstance().getAppInfo(new ApiCallbackAdapter<App>() {

            @Override
            public void onError(final Throwable e) {
                PPLog.d("pplus_login", "get app info fail... quit signup");
                Toast.makeText(PPCore.getInstance().getCtx(), ResourceUtil.get_string("pp_error_network_diag"), Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onSuccess(final App result) {
                PPLog.d("pplus_login", "get app info success " + result.getPublisher());

                // Case-insensitive match, so a publisher of "int" or "INT" sets isGMS to false and
                // any other value sets it to true.
                if (result.getPublisher().equalsIgnoreCase("INT")) isGMS = false;
                else isGMS = true;

                setLayout();
            }
        });
    }

    @Override
    protected int getContentId() {
        return ResourceUtil.get_layout("pp_white_signup");
    }

    @Override
    protected int getBottomId() {
        return ResourceUtil.get_layout("pp_white_footer_agree");
    }

    @Override
    protected int getFooterId() {
        return 0;
    }

    /**
     * Nothing to do here because all setup waits for the asynchronous app-info result and happens
     * in setLayout.
     */
    @Override
    protected void init() {
        // do nothing
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        PPLog.d("pplus_login", "onWindowFocusChanged");

        // Focus can change before setLayout has assigned email, so the view is looked up directly
        // to avoid dereferencing null. The drop-down is then shown on every focus change, whether
        // the window gains or loses focus.
        if (email == null) {
            PPLog.d("pplus_login", "email is null??? ");
            email = (PPEditDropItem) findViewById(ResourceUtil.get_id("pp_signup_email"));
        }
        email.showDropDown();

    }

    /**
     * setWidget must run first because setEulaHyperLink and setListener both use the fields it
     * assigns.
     */
    private void setLayout() {
        setWidget();
        setEulaHyperLink(this);
        setListener();
    }

    private void setWidget() {
        setTitle(Utility.getResourceSafely(getResources(), ResourceUtil.get_string("pp_pmang_signup")));
        titleView = (PPWhiteTitle) findViewById(ResourceUtil.get_id("pp_white_title"));

        prevBtn = titleView.getLeftButton(getString(ResourceUtil.get_string("pp_prev")));

        // member
        email = (PPEditDropItem) findViewById(ResourceUtil.get_id("pp_signup_email"));
        email.getEdit().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        pass = (PPEditItem) findViewById(ResourceUtil.get_id("pp_signup_pass"));
        // The transformation masks the characters while the visible-password variation with no
        // suggestions keeps the keyboard from offering predictions.
        pass.getEdit().setTransformationMethod(new PasswordTransformationMethod());
        int mask = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
        pass.getEdit().setInputType(mask);
        // The typeface is set after setInputType because TextView switches password input types to
        // a monospace face, which would replace the default font.
        pass.getEdit().setTypeface(Utility.PP_DEFAULT_FONT);

        emailWarn = (TextView) findViewById(ResourceUtil.get_id("pp_signup_email_warn"));
        passWarn = (TextView) findViewById(ResourceUtil.get_id("pp_signup_pass_warn"));

        agreeBtn = (Button) findViewById(ResourceUtil.get_id("pp_btn_agree"));

        checkEulaMobileService = (CheckBox) findViewById(ResourceUtil.get_id("pp_checkbox_mobile_service_eula"));
        checkEulaPmang = (CheckBox) findViewById(ResourceUtil.get_id("pp_checkbox_pmang_eula"));
        checkEulaPrivacy = (CheckBox) findViewById(ResourceUtil.get_id("pp_checkbox_privacy_eula"));
        checkEulaMarketing = (CheckBox) findViewById(ResourceUtil.get_id("pp_checkbox_marketing_eula"));

        emailWarnLayout = (LinearLayout) findViewById(ResourceUtil.get_id("pp_signup_email_warn_layout"));
        passWarnLayout = (LinearLayout) findViewById(ResourceUtil.get_id("pp_signup_pass_warn_layout"));

        // Both warnings start hidden. Their visibility later doubles as the invalid flag read by
        // checkValidity.
        emailWarnLayout.setVisibility(View.GONE);
        passWarnLayout.setVisibility(View.GONE);
    }

    /**
     * Underlines each agreement title through an HTML u tag and makes it open the matching
     * agreement page. The service item's title and URL are fixed here from isGMS, the second item
     * is always the same, and the privacy URL is chosen when it is clicked.
     */
    private void setEulaHyperLink(final Activity act) {

        TextView tvEulaMobileService = (TextView) act.findViewById(ResourceUtil.get_id("pp_eula_mobile_service"));
        TextView tvEulaPmang = (TextView) act.findViewById(ResourceUtil.get_id("pp_eula_pmang"));
        TextView tvEulaPrivacy = (TextView) act.findViewById(ResourceUtil.get_id("pp_eula_privacy"));

        if (isGMS) {
            tvEulaMobileService.setText(Html.fromHtml(String.format("<u>%s</u>", Utility.getResourceSafely(act.getResources(), ResourceUtil.get_string("pp_eula_mobile_service")))));
            tvEulaMobileService.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UIHelper.showEula(act, new EulaLinkItem(ResourceUtil.get_string("pp_eula_mobile_service"), ResourceUtil.get_string("pp_eula_mobile_service_url")));
                }

            });
        } else {
            tvEulaMobileService.setText(Html.fromHtml(String.format("<u>%s</u>", Utility.getResourceSafely(act.getResources(), ResourceUtil.get_string("pp_eula_game_service_title")))));
            tvEulaMobileService.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UIHelper.showEula(act, new EulaLinkItem(ResourceUtil.get_string("pp_eula_game_service_title"), ResourceUtil.get_string("pp_eula_publisher_url")));
                }

            });
        }

        tvEulaPmang.setText(Html.fromHtml(String.format("<u>%s</u>", Utility.getResourceSafely(act.getResources(), ResourceUtil.get_string("pp_eula_pmang")))));
        tvEulaPmang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIHelper.showEula(act, new EulaLinkItem(ResourceUtil.get_string("pp_eula_pmang"), ResourceUtil.get_string("pp_eula_url")));
            }

        });

        tvEulaPrivacy.setText(Html.fromHtml(String.format("<u>%s</u>", Utility.getResourceSafely(act.getResources(), ResourceUtil.get_string("pp_eula_privacy")))));
        tvEulaPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isGMS is read at click time, so the privacy page follows the current field value
                // rather than the one seen when the link was built.
                if (isGMS)
                    UIHelper.showEula(act, new EulaLinkItem(ResourceUtil.get_string("pp_eula_privacy"), ResourceUtil.get_string("pp_eula_privacy_url")));
                else
                    UIHelper.showEula(act, new EulaLinkItem(ResourceUtil.get_string("pp_eula_privacy"), ResourceUtil.get_string("pp_eula_privacy_int_summary_url")));
            }

        });
    }

    private void setListener() {

        ArrayList<String> accounts = Utility.getLocalEmailAccounts(this.getApplicationContext());
        PPLog.d("pplus_login", "account : " + accounts.toString());

        // The drop-down arrow and account suggestions are set up only when at least one local
        // email account exists; with none the field acts as a plain edit box.
        if (accounts.size() > 0) {
            email.getIconArrow().setVisibility(View.VISIBLE);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, ResourceUtil.get_layout("pp_dropdown_list"), accounts);
            email.getAutoCompleteTextView().setAdapter(adapter);
        }

        // The filter is applied before the watcher is added, so typed spaces are handled by the
        // filter before format checks see the text.
        email.getEdit().setFilters(new InputFilter[]{new NonSpaceInputFilter()});
        // The anonymous subclass fills the no-op checkDuplicate hook so that well-formed emails
        // reach the server check. It always passes EMAIL, whatever attr it receives.
        email.getEdit().addTextChangedListener(new EmailTextWatcher(emailWarnLayout, emailWarn) {

            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
            }

            @Override
            public void checkDuplicate(String txt, MemberAttribute attr) {
                PPSignup.this.checkDuplicate(txt, MemberAttribute.EMAIL);
            }
        });
        email.selectedNextFocus(pass);

        // One listener serves as both text watcher and editor-action listener, so pressing Done in
        // the password field clicks the agree button.
        PasswordListener listener = new PasswordListener(passWarnLayout, passWarn, agreeBtn);
        pass.getEdit().addTextChangedListener(listener);
        pass.getEdit().setOnEditorActionListener(listener);

        prevBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden through the password field's window token before leaving
                // the screen.
                UIHelper.hideKeyboard(PPSignup.this, pass.getWindowToken());
                onBackPressed();
            }
        });
        agreeBtn.setOnClickListener(new AgreeBtnListener());

    }

    /**
     * Handles the agree tap: it validates both fields, enforces the required agreements, then
     * starts registration and shows loading with the value register returns.
     */
    private final class AgreeBtnListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Taps are ignored while a request is loading, which prevents a second register call.
            if (isLoading()) {
                return;
            }

            // Both checks run before they are combined, so one tap can show both warnings; for
            // example, a bad email and a short password both get a warning.
            boolean emailValid = PPSignup.this.checkValidity(MemberAttribute.EMAIL, email.getEditVal(), emailWarnLayout, emailWarn, ResourceUtil.get_string("pp_signup_email_wrong"));
            boolean passValid = PPSignup.this.checkValidity(MemberAttribute.PASSWORD, pass.getEditVal(), passWarnLayout, passWarn, ResourceUtil.get_string("pp_pmang_signup_pass_wrong"));

            if (emailValid && passValid) {

                // The marketing box is optional; the other three must all be checked before
                // registering.
                if (!(checkEulaMobileService.isChecked() && checkEulaPmang.isChecked() && checkEulaPrivacy.isChecked())) {
                    UIHelper.showAlertDialog(PPSignup.this, PPAlertDialog.DIAG_PMANG_EULA_NOT_CHECK);
                    return;
                }

                // The button stays disabled while registration runs. Only RegisterCallback.onError
                // turns it back on, since success finishes the activity.
                agreeBtn.setEnabled(false);
                email.getEditVal();
                RegisterCallback registerCallback = new RegisterCallback();
                showLoading(PPCore.getInstance().register(registerCallback,
                        email.getEditVal(),
                        "",
                        pass.getEditVal(),
                        checkEulaMarketing.isChecked(),
                        checkEulaMobileService.isChecked(),
                        checkEulaPmang.isChecked(),
                        checkEulaPrivacy.isChecked()));
            } else {
                // When validation fails, focus moves to the first empty field.
                PPSignup.this.checkEditTextField();
            }
        }
    }

    /**
     * Maps the register result onto navigation. Every path stops the loading indicator first.
     */
    private final class RegisterCallback extends ApiCallbackAdapter<RegisterResult> {
        @Override
        public void onAlreadyRunning() {
            PPSignup.this.stopLoading();
        }

        @Override
        public void onError(final Throwable e) {
            PPSignup.this.stopLoading();
            PPSignup.this.agreeBtn.setEnabled(true);
            if (e instanceof ApiFailException) {
                final ApiFailException ae = (ApiFailException) e;
                // A merge-required failure closes this screen, saves the apps list from the error
                // parameters, and hands the entered email, the second field value, the nickname
                // and the previous-screen tag to the merge-confirm screen.
                if (ae.resultCode.equals(ErrorCode.API_ERR_AUTH_ACCOUNT_MERGE_REQUIRE.code)) {
                    finish();
                    // save merged pp_apps
                    LoginControllerDataStore.saveMergedApps(ae.errorParams.get("apps"));
                    Activity act = LoginControllerDataStore.getLoginCallerActivity();
                    Intent i = new Intent(act, PPMemberMergeConfirm.class);
                    i.putExtra("EMAIL", email.getEditVal());
                    i.putExtra("ETC", pass.getEditVal());
                    i.putExtra("MEMBER_NAME", ae.errorParams.get("nickname").toString());
                    i.putExtra("PREV_ACTIVITY", when);
                    UIHelper.goNextHistory(PPSignup.this, PPMemberMergeConfirm.class, i);

                } else {
                    // A null from getLoginErrorString means no login-specific message is known, so
                    // the generic error dialog is used.
                    String errorMsg = Utility.getLoginErrorString(PPSignup.this.getApplicationContext(), ae);
                    if (errorMsg != null) {
                        UIHelper.showAlertDialog(PPSignup.this, errorMsg);
                    } else {
                        showErrorDiaglog(e);
                    }
                }
            } else {
                showErrorDiaglog(e);
            }
        }

        @Override
        public void onSuccess(final RegisterResult result) {
            PPSignup.this.stopLoading();
            finish();

            PPLog.d("pplus_login", "member register success!!!, adult_auth:" + PPCore.getInstance().isRequireAdultAuth());

            Activity act = LoginControllerDataStore.getLoginCallerActivity();
            ArrayList<App> apps = result.getApps();

            // A non-null apps list means an account merge happened during sign-up. The merge
            // screen is then started from the login caller activity, with the flag signupMergeOK
            // and the email passed as the member name.
            if (apps != null) {
                // 회원 통합이 일어났다면 
                LoginControllerDataStore.saveMergedApps(apps);
                PPLog.d("pplus_login", "result apps : " + apps.toString());
                PPLog.d("pplus_login", "goto MemberMerge...");
                Intent i = new Intent(act, PPMemberMergeConfirm.class);
                i.putExtra("signupMergeOK", true);
                i.putExtra("MEMBER_NAME", email.getEditVal());
                i.putExtra("PREV_ACTIVITY", when);

                act.startActivity(i);
            } else {
                // 회원 통합이 없었다면 

                PPLog.d("pplus_login", "set local properties - all policy agree & used device...");
                // 회원 가입을 버튼을 누른 것이므로, 모든 eula 동의가 되었다고 생각한다. 
                Utility.setAgreeAllPolicy(true);

                // 디바이스 사용 여부를 false -> true    
                Utility.setDeviceUsed(true);

                // When adult authentication is required, the approval screen comes next; otherwise
                // the login-success delegate is called right away.
                if (PPCore.getInstance().isRequireAdultAuth()) {
                    UIHelper.goNextHistory(act, PPMemberApprove.class, null);
                } else {
                    PPLog.d("pplus_login", "Signup & Login Success... ");
                    ((PPImpl) PPImpl.getInstanceIfValid()).callDelegateLoginSuccess();
                }
            }
        }
    }

    /**
     * Asks the server whether the value is already taken, and only the EMAIL mode changes the UI.
     * An AVAILABLE result hides the warning, and any other result leaves it as the email watcher
     * left it, which is hidden.
     */
    private void checkDuplicate(final String txt, final MemberAttribute mode) {
        ApiCallback<MemberAttirbuteDupCheckResult> dupCb = new ApiCallbackAdapter<MemberAttirbuteDupCheckResult>() {
            @Override
            public void onError(final Throwable e) {
                if (e instanceof ApiFailException) {
                    ApiFailException ee = (ApiFailException) e;

                    // The server message is shown only when getLoginErrorString maps the failure
                    // to text; a null leaves the warning untouched.
                    String text = Utility.getLoginErrorString(PPSignup.this, ee);
                    if (text != null) {
                        if (mode == MemberAttribute.EMAIL) {
                            emailWarnLayout.setVisibility(View.VISIBLE);
                            emailWarn.setText(text);
                        }
                    }

                } else if (e instanceof RequestFailException || e instanceof TimeoutException) {
                    emailWarnLayout.setVisibility(View.GONE);
                } else {
                    // Other errors show the layout with whatever text emailWarn already holds.
                    emailWarnLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onSuccess(final MemberAttirbuteDupCheckResult result) {
                switch (mode) {
                    case EMAIL:
                        if (result == MemberAttirbuteDupCheckResult.AVAILABLE) {
                            emailWarnLayout.setVisibility(View.GONE);
                        }
                        break;
                    case PASSWORD:
                        break;
                    default:
                        break;
                }
            }

        };

        PPCore.getInstance().checkDuplicate(dupCb, mode, txt.toString());

    }

    /**
     * Returns false when the format check fails or when the warning layout is already visible, for
     * example after the server reported an error message. It keeps an existing message, and
     * otherwise shows warnTextResId. Example: a well-formed email with a visible server warning
     * still returns false and keeps the server text. The layout shown is picked by attr, not by
     * the layout argument.
     */
    private boolean checkValidity(MemberAttribute attr, String item, LinearLayout layout, TextView warnView, int warnTextResId) {

        boolean valid = true;

        if (!MemberValidator.isValidMemberAttrFormat(attr, item) || layout.getVisibility() == View.VISIBLE) {
            valid = false;

            // keep a warning that is already shown
            if (layout.getVisibility() != View.VISIBLE)
                warnView.setText(warnTextResId);
            if (attr == MemberAttribute.EMAIL) {
                emailWarnLayout.setVisibility(View.VISIBLE);
            } else if (attr == MemberAttribute.PASSWORD) {
                passWarnLayout.setVisibility(View.VISIBLE);
            }
        }

        return valid;
    }

    /**
     * Finishes this screen before asking the history helper to return to the previous one.
     */
    @Override
    public void onBackPressed() {
        finish();
        UIHelper.goBackHistory(this);
    }

    /**
     * Re-checks the password format on every edit. It hides the warning for a valid value and
     * otherwise shows the password-format message.
     */
    static class PasswordListener implements TextWatcher, TextView.OnEditorActionListener {
        LinearLayout passWarnLayout;
        TextView passWarn;
        Button apprvBtn;

        public PasswordListener(LinearLayout layout, TextView passWarn, Button apprvBtn) {
            super();
            passWarnLayout = layout;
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
            String text = s.toString();
            if (MemberValidator.isValidMemberAttrFormat(MemberAttribute.PASSWORD, text)) {
                passWarnLayout.setVisibility(View.GONE);
            } else {
                passWarnLayout.setVisibility(View.VISIBLE);
                passWarn.setText(ResourceUtil.get_string("pp_pmang_signup_pass_wrong"));
            }
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

            // Done or an Enter key event triggers the agree button. Returning false leaves the
            // event to the default handling as well.
            if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                apprvBtn.performClick();
            }
            return false;
        }
    }

    /**
     * Re-checks the email format after every edit. A valid address hides the warning and calls the
     * checkDuplicate hook; an invalid one shows the email-format message.
     */
    static class EmailTextWatcher implements TextWatcher {
        LinearLayout emailWarnLayout;
        TextView emailWarn;

        public EmailTextWatcher(LinearLayout layout, TextView emailWarnTv) {
            super();
            this.emailWarnLayout = layout;
            this.emailWarn = emailWarnTv;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (MemberValidator.isValidMemberAttrFormat(MemberAttribute.EMAIL, s.toString())) {
                emailWarnLayout.setVisibility(View.GONE);
                checkDuplicate(s.toString(), MemberAttribute.EMAIL);
            } else {
                emailWarnLayout.setVisibility(View.VISIBLE);
                emailWarn.setText(ResourceUtil.get_string("pp_signup_email_wrong"));
            }
        }


        /**
         * Hook that does nothing here. PPSignup's anonymous subclass overrides it to start the
         * server duplicate check.
         */
        public void checkDuplicate(String txt, MemberAttribute attr) {
            // NOP   
        }
    }

    /**
     * Returns true only when both fields hold text. Otherwise it focuses the empty field, or the
     * email field when both are empty. Example: email filled and password empty moves focus to the
     * password field and returns false.
     */
    protected boolean checkEditTextField() {
        boolean result = false;
        if (email.getEdit().length() == 0 || pass.getEdit().length() == 0) {
            if (email.getEdit().length() != 0) {
                pass.requestFocus();
            } else if (pass.getEdit().length() != 0) {
                email.requestFocus();
            } else {
                email.requestFocus();
            }
        } else {
            result = true;
        }
        return result;
    }
}
