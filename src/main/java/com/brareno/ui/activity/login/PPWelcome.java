/*
 * Shows the first login choice screen, offering account login, anonymous or simple signup, and
 * Facebook, Google and Naver sign-in. onCreate reads whether PPCore allows anonymous signup before
 * setWidget and setListener run, because both depend on that flag. setWidget relabels the buttons
 * and guide text when anonymous signup is off, and the anonymous button's listener branches on it.
 * Each button finishes this screen and then opens the next step, tagging it with "welcome" as the
 * previous screen. Pressing back asks for confirmation and then kills the whole process.
 */
package com.brareno.ui.activity.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brareno.core.internal.PPCore;
import com.brareno.core.model.SnsService;
import com.brareno.ui.PPImpl;
import com.brareno.ui.activity.PPWhiteTitle;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;

public class PPWelcome extends PPWhiteBaseActivity {
	/**
	 * This tag is sent as the PREV_ACTIVITY extra, or handed to the OAuth flow, so the next screen
	 * knows it came from here.
	 */
	final String when = "welcome";
    Button loginBtn;
    Button anonyLoginBtn;
    Button facebookBtn;
    Button googleBtn;
    Button naverBtn;

    PPWhiteTitle titleView;
    /**
     * This flag is set once in onCreate after the instance check passes, and it is read by
     * setWidget and by the anonymous button's listener.
     */
    private boolean allowAnonymousSignup = false;

    
    public static final String LOG_TAG = "pplus_temp";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(0, 0);

        if (!Utility.checkValidInstance(false)) {
            finish();
        } else {
            allowAnonymousSignup = PPCore.getInstance().isAllowAnonymous();
            setWidget();
            setListener();
        }
    }



    @Override
	protected void init() {
    }

	@Override
	protected int getContentId() {
		return ResourceUtil.get_layout("pp_white_welcome");
	}
	
	@Override
	protected int getBottomId() {
		return ResourceUtil.get_layout("pp_white_login_sns");
	}

	@Override
	protected int getFooterId() {
		return 0;
	}

	private void setWidget() {
         setTitle(getString(ResourceUtil.get_string("pp_welcome_pmang_1")));
         loginBtn = (Button)findViewById(ResourceUtil.get_id("pp_btn_login"));
         anonyLoginBtn = (Button)findViewById(ResourceUtil.get_id("pp_btn_anony_login"));
    	 facebookBtn = (Button)findViewById(ResourceUtil.get_id("pp_btn_login_facebook"));
         googleBtn = (Button)findViewById(ResourceUtil.get_id("pp_btn_login_google"));
         naverBtn = (Button)findViewById(ResourceUtil.get_id("pp_btn_login_naver"));
         
         // With anonymous signup off, the first button gets the login label and the second button
         // becomes a simple-signup button.
         if (!allowAnonymousSignup) {
             loginBtn.setText(ResourceUtil.get_string("pp_btn_login"));
             anonyLoginBtn.setText(ResourceUtil.get_string("pp_btn_simple_signup"));
             TextView guide = (TextView)findViewById(ResourceUtil.get_id("pp_login_welcome_text"));
             // The guide text view may be missing from the layout, so it is null-checked before it
             // gets the no-anonymous guide string.
             if (guide != null) {
            	 guide.setText(ResourceUtil.get_string("pp_login_guide_welcome_no_anonymous"));
             }
         }
    }

    private void setListener() {
        loginBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// finish() runs first so this screen leaves the stack. The intent uses the stored
            	// login caller activity as its context rather than this screen.
            	finish();
            	Activity act = LoginControllerDataStore.getLoginCallerActivity();
            	Intent i = new Intent(act, PPLogin.class);
            	i.putExtra("PREV_ACTIVITY", when);
            	UIHelper.goNextHistory(PPWelcome.this, PPLogin.class, i);
            }
        });
        
        anonyLoginBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	finish();
            	Activity act = LoginControllerDataStore.getLoginCallerActivity();
            	// When anonymous signup is allowed, this button logs in automatically on the
            	// caller activity. Otherwise it opens the signup screen with the same source tag.
            	if(allowAnonymousSignup){
            		((PPImpl)PPImpl.getInstanceIfValid()).autoLogin(act);
            	}else{
            		Intent i = new Intent(act, PPSignup.class);
                	i.putExtra("PREV_ACTIVITY", when);
                    UIHelper.goNextHistory(PPWelcome.this, PPSignup.class, i);
            	}
            }
        });
        
        facebookBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	finish();
            	// goOAuthProcess receives this screen, the SNS login activity, the source tag, the
            	// "login" action and the service's enum name.
            	UIHelper.goOAuthProcess(PPWelcome.this, PPLoginSNS.class, when, "login", SnsService.facebook.name());
            }
        });

        googleBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	finish();
            	UIHelper.goOAuthProcess(PPWelcome.this, PPLoginSNS.class, when, "login", SnsService.google.name());
            }
        });

        naverBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	finish();
            	// Naver sign-in passes the nopenid service name.
            	UIHelper.goOAuthProcess(PPWelcome.this, PPLoginSNS.class, when, "login", SnsService.nopenid.name());
            }
        });
    }


    private void closeApp() {
        // The task is moved to the back before the process is killed, which ends the game's
        // process as well as this screen.
        moveTaskToBack(true);
        android.os.Process.killProcess(android.os.Process.myPid());
    }


     

    @Override
    public void onBackPressed() {
    	// The dialog is only built here and is shown explicitly on the last line.
    	Dialog alert = UIHelper.makeConfirmDiag(PPWelcome.this,
    		getResources().getString(ResourceUtil.get_string("pp_sdk_kill_message")),
    		true,
    		new DialogInterface.OnClickListener() {
    		@Override
    		public void onClick(DialogInterface dialog, int which) {
                  	 // Only the positive button closes the app, and any other button does nothing
                  	 // here.
                  	 switch (which) {
                  	 case DialogInterface.BUTTON_POSITIVE:
                        closeApp();
                  	 	break;

                  	 default:
                  	 	break;
                  	 }
            }
        }, ResourceUtil.get_string("pp_exit"));
        alert.show();
    }
}
