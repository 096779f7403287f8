/*
 * Shows a dialog where the user types a new profile nickname, saves it through PPCore, then reads
 * the profile nickname back and reports the outcome through JSONManager. Input is capped at 12
 * characters by a filter, and the OK handler rejects anything shorter than 2 before any request is
 * sent. A successful save is followed by getProfileNickname, whose map is turned into JSON with
 * Gson and delivered with the callback stored under CallbackManager.OPEN_PROFILE. The close icon,
 * back press, fetch errors and errors that are not ApiFailException all close the dialog and
 * report invokeOnProfileFail instead. btnClickedFlag blocks repeated OK taps until btnRelease
 * clears it 300 ms after each outcome.
 */
package com.brareno.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.util.Util;
import com.brareno.ui.internal.CallbackManager;
import com.brareno.ui.internal.JSONManager;
import com.brareno.ui.internal.NonSpaceInputFilter;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;

import java.util.HashMap;

public class PPSetProfileNickname extends PPWhiteBaseDialog {

    /**
     * Shared by the listeners and by btnRelease, which posts its delayed reset on this view.
     */
    EditText editNickname;
    /**
     * Set on the first OK tap and checked at the start of the handler, so further taps are ignored
     * until btnRelease clears it.
     */
    boolean btnClickedFlag = false;
    
    @Override
    protected int getContentId() {
        return ResourceUtil.get_layout("pp_white_diag_set_profile_nickname");
    }

    @Override
    protected void init() {}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // If the check fails, the activity closes before any view lookup, so none of the listeners
        // below are installed.
        if(!Utility.checkValidInstance(true)) {
            finish();
            return;
        }
        
        // title
        setTitle(getString(ResourceUtil.get_string("pp_profile_nickname")));
        
        // edit nickname
        editNickname = (EditText) findViewById(ResourceUtil.get_id("edit_profile_nickname"));
        // IME_FLAG_NO_EXTRACT_UI stops the keyboard from switching to full-screen extract editing,
        // which keeps the dialog visible in landscape.
        editNickname.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        editNickname.setInputType(InputType.TYPE_CLASS_TEXT);
        // Together with the length check in the OK handler, accepted nicknames are 2 to 12
        // characters long.
        editNickname.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12), new NonSpaceInputFilter()});
        
        // dialog 크기 변경
        ViewGroup diagLayout = (ViewGroup) findViewById(ResourceUtil.get_id("pp_base_layout"));
        // These are the same params on which PPWhiteBaseDialog.onCreate already set the margins,
        // so the margins are kept and a fixed size and center gravity are added. The cast assumes
        // the parent is a FrameLayout.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) diagLayout.getLayoutParams();
        lp.width = getResources().getDimensionPixelSize(ResourceUtil.get_dimen("pp_white_base_nickname_dialog_width"));
        lp.height = getResources().getDimensionPixelSize(ResourceUtil.get_dimen("pp_white_base_nickname_dialog_height"));
        lp.gravity = Gravity.CENTER;
        diagLayout.setLayoutParams(lp);
        
        // close
        titleView.setCloseImageClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The keyboard is hidden before finish so it does not stay on screen over the
                // screen below.
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editNickname.getWindowToken(), 0);
                finish();
                
                // getAndRemove takes the stored callback out, so it can be invoked only once.
                // Cancel paths pass true with no throwable, while error paths pass false with the
                // exception.
                JSONManager.invokeOnProfileFail("nickname", true, null, CallbackManager.getAndRemove(CallbackManager.OPEN_PROFILE));
                // Every exit path of this dialog reports the same view code 5.
                JSONManager.invokeOnViewClose(5);
            }
        });
        
        // ok button
        Button btnOk = (Button) findViewById(ResourceUtil.get_id("btn_ok"));
        btnOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(btnClickedFlag)
                    return;
                btnClickedFlag = true;
                
            	final String newNickname = editNickname.getText().toString();
            	// For example, "a" has length 1, so an alert is shown, no request is made and the
            	// flag is released for another try.
            	if(newNickname.length() < 2) {
                    UIHelper.showAlertDialog(PPSetProfileNickname.this, getString(ResourceUtil.get_string("pp_pmang_error_msg_illegal_nickname_min")));
                    btnRelease();
            	}else{
            	    // The typed nickname is passed as the second argument, after the callback.
            	    PPCore.getInstance().setProfileNickname(new ApiCallbackAdapter<Boolean>(){
                        
                        public void onError(Throwable e) {
                            btnRelease();
                            
                            // An ApiFailException leaves the dialog open so the user can retry.
                            // Its message comes from getLoginErrorString when one exists,
                            // otherwise showErrorDiaglog is used. Any other throwable closes the
                            // dialog and reports failure.
                            if(e instanceof ApiFailException) {
                                ApiFailException ae = (ApiFailException)e;
                                String errorMsg = Utility.getLoginErrorString(getApplicationContext(), ae);
                                if(errorMsg != null) {
                                    UIHelper.showAlertDialog(PPSetProfileNickname.this, errorMsg);
                                }else{
                                    showErrorDiaglog(e);
                                }
                            }else{
                                finish();
                                JSONManager.invokeOnProfileFail("nickname", false, e, CallbackManager.getAndRemove(CallbackManager.OPEN_PROFILE));
                                JSONManager.invokeOnViewClose(5);
                            }
                        }

                        public void onSuccess(Boolean result) {
                            // The save has succeeded, but the profile is fetched again so the
                            // callback receives the server's data. A fetch failure is still
                            // reported as a profile failure.
                            PPCore.getInstance().getProfileNickname(new ApiCallbackAdapter<HashMap<String, String>>(){

                                public void onError(Throwable e) {
                                    btnRelease();
                                    
                                    finish();
                                    JSONManager.invokeOnProfileFail("nickname", false, e, CallbackManager.getAndRemove(CallbackManager.OPEN_PROFILE));
                                    JSONManager.invokeOnViewClose(5);
                                }

                                public void onSuccess(HashMap<String, String> result) {
                                    btnRelease();
                                    
                                    finish();
                                    // Gson writes the map as a JSON object string; a map holding
                                    // "a" mapped to "b" becomes {"a":"b"}.
                                    String strTemp = Util.getGson().toJson(result);
                                    JSONManager.invokeOnProfile("nickname", strTemp, CallbackManager.getAndRemove(CallbackManager.OPEN_PROFILE)); 
                                    
                                    // The change event carries the nickname the user typed, not
                                    // the value read back from the server.
                                    JSONManager.invokeOnProfileChange(newNickname, null, false);
                                    JSONManager.invokeOnViewClose(5);
                                }
                                
                            });
                        }
            	    }, newNickname);
            	}
            }
        });
    }
    
    @Override
    public void onBackPressed() {
        // Treated like the close icon, but without hiding the keyboard first.
        finish();
        JSONManager.invokeOnProfileFail("nickname", true, null, CallbackManager.getAndRemove(CallbackManager.OPEN_PROFILE));
        JSONManager.invokeOnViewClose(5);
    }
    
    private void btnRelease() {
        // The reset runs on the UI thread 300 ms later, so taps during that window are still
        // ignored, even right after an alert appears.
        editNickname.postDelayed(new Runnable(){

            public void run() {
                btnClickedFlag = false;
            }
            
        }, 300L);
    }
}
