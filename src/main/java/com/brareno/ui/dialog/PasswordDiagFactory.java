/*
 * Builds two dialogs for a password flow that moves between dialogs by id on the host Activity,
 * using showDialog and dismissDialog, so the host must create those ids. The input dialog checks
 * the password length, then hands the text to OnPasswordCheckListener, and its forget button
 * switches to the dialog id given for finding the password. The reset dialog sends the logged-in
 * member's email to PPCore.resetPassword, shows the loading and fail dialogs by id, and goes back
 * to the password input dialog on success or cancel. Both dialogs let only Back and Delete key
 * events through.
 */
package com.brareno.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.UIHelper;

public class PasswordDiagFactory {
    
    public static PasswordInputDiag createPasswdInputDiag(
            final Activity act,
            final int diagIdPasswordFind,
            String content,
            boolean isContentAlignCenter,
            final OnPasswordCheckListener checkListener,
            DialogInterface.OnCancelListener cancelListener) {
        final PasswordInputDiag passwdDiag = new PasswordInputDiag(act);
        
        passwdDiag.getOkButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String inputText = passwdDiag.getPasswordEditText().getText().toString();
                // Anything under 8 characters is refused: for example, a 7-character input shows a
                // toast, keeps the keyboard open and does not call the listener.
                if(inputText.length() < 8) {
                    Toast.makeText(act, ResourceUtil.get_string("pp_signup_pass_wrong"), Toast.LENGTH_SHORT).show();
                    return;
                }
                UIHelper.hideKeyboard(act, passwdDiag.getPasswordEditText().getWindowToken());
                // The dialog is not dismissed here, so closing it after the check is up to the
                // listener.
                checkListener.onCheck(inputText);
            }
        });
        
        passwdDiag.getPasswordForgetButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This dialog is dismissed before the password-find dialog is shown by id, so only
                // one of them is open at a time.
                passwdDiag.dismiss();
                act.showDialog(diagIdPasswordFind);
            }
        });

        passwdDiag.setOnCancelListener(cancelListener);
        
        passwdDiag.setOnKeyListener(new DialogInterface.OnKeyListener() {
            
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes the key before it reaches the dialog's views, so
                // hardware keys other than Back and Delete are dropped. Back still cancels the
                // dialog and Delete still edits the text.
                if(keyCode == KeyEvent.KEYCODE_BACK ||
                        keyCode == KeyEvent.KEYCODE_DEL) {
                    return false;
                }
                return true;
            }
        });
        
        TextView contentView = passwdDiag.getContentView();
        contentView.setText(content);
        
        // Only the non-centered case changes the layout, forcing left gravity on the content text.
        if(!isContentAlignCenter) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)contentView.getLayoutParams();
            layoutParams.gravity = Gravity.LEFT;
            contentView.setLayoutParams(layoutParams);
        }
        
        return passwdDiag;
    }
    
    public static interface OnPasswordCheckListener {
        
        public void onCheck(String password);
    }
    
    public static Dialog createSendPasswdMailDiag(final Activity act, final int diagIdPasswordInput, final int diagIdLoading, final int diagIdFail) {
        // The email is read once and used both for the label and for the reset request.
        final String memberEmail = PPCore.getInstance().getLoginMember().getEmail();
        final SendPasswdDiag sendPasswdDiag = new SendPasswdDiag(act, memberEmail, diagIdPasswordInput);
        
        sendPasswdDiag.getSendButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The loading dialog shown here is dismissed in both callbacks before the next
                // dialog is shown.
                act.showDialog(diagIdLoading);
                PPCore.getInstance().resetPassword(new ApiCallbackAdapter<Boolean>(){

                    @Override
                    public void onSuccess(Boolean result) {
                        act.dismissDialog(diagIdLoading);
                        sendPasswdDiag.dismiss();
                        // After the mail is sent, the flow returns to the password input dialog.
                        act.showDialog(diagIdPasswordInput);
                    }

                    @Override
                    public void onError(Throwable e) {
                        act.dismissDialog(diagIdLoading);
                        // On failure, the send dialog stays open behind the fail dialog, so the
                        // user can send again.
                        act.showDialog(diagIdFail);
                    }}, memberEmail);
            }
        });
        
        sendPasswdDiag.setOnKeyListener(new DialogInterface.OnKeyListener() {
            
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if(keyCode == KeyEvent.KEYCODE_BACK ||
                        keyCode == KeyEvent.KEYCODE_DEL) {
                    return false;
                }
                return true;
            }
        });
        
        return sendPasswdDiag;
    }
    
    /**
     * Built from the shared pp_diag frame, with the content layout and the button layout inflated
     * into its content and bottom containers.
     */
    static class SendPasswdDiag extends Dialog {
        Button sendBtn;
        
        public SendPasswdDiag(final Activity act, String memberEmail, final int diagIdPasswordInput) {

            super(act, ResourceUtil.get_style("pp_dialog"));
            setContentView(ResourceUtil.get_layout("pp_diag"));
            TextView titleTv = (TextView) findViewById(ResourceUtil.get_id("pp_diag_head_txt"));
            titleTv.setText(getContext().getString(ResourceUtil.get_string("pp_reset_passwd")));
            
            // 컨텐츠 설정
            getLayoutInflater().inflate(ResourceUtil.get_layout("pp_diag_reset_passwd_exist"), (ViewGroup) findViewById(ResourceUtil.get_id("pp_diag_content")));
            
            // 예버튼 설정
            LinearLayout btnContainer = (LinearLayout)findViewById(ResourceUtil.get_id("pp_diag_bottom"));
            getLayoutInflater().inflate(ResourceUtil.get_layout("pp_diag_reset_passwd_btn"), btnContainer);
            
            sendBtn = (Button)findViewById(ResourceUtil.get_id("pp_diag_reset_passwd_send_code"));
            // setText with an int resolves a string resource, so the send button shows the confirm
            // text.
            sendBtn.setText(ResourceUtil.get_string("pp_confirm"));
            
            TextView memberEmailTv = (TextView)findViewById(ResourceUtil.get_id("pp_member_email"));
            memberEmailTv.setText(memberEmail);
            
            // Cancelling, for example with Back, returns to the password input dialog instead of
            // just closing.
            setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dismiss();
                    act.showDialog(diagIdPasswordInput);
                }
            });
        }
        
        Button getSendButton() {
            return sendBtn;
        }

    }
}
