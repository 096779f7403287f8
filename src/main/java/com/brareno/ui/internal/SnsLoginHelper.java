/*
 * Opens Facebook or Twitter login screens for a result and routes the results of SNS login
 * requests made for friends or posts. The three open methods differ only in target activity and
 * extras: popup login, popup login marked as a login request, or the SSO activity.
 * handleActivityResult is meant to be called first from an activity's onActivityResult and tells
 * the caller whether the request code was handled.
 */
package com.brareno.ui.internal;

import android.app.Activity;
import android.content.Intent;

import com.brareno.core.model.SnsService;
import com.brareno.ui.activity.login.PPLoginSNS;
import com.brareno.ui.dialog.PPFbLogin;
import com.brareno.ui.dialog.PPTwtLogin;

public class SnsLoginHelper {
    
    /**
     * FacebookLogin(팝업형태), TwitterLogin(팝업형태) login 화면 열기.
     * @param act
     * @param sns [facebook|twitter]
     * @param reqCode
     */
    public static void openSnsLogin(Activity act, SnsService sns, int reqCode) {
        // Stays null for any other SnsService value, in which case nothing is started.
        Class<?> cls = null;

        switch (sns) {
            case facebook:
                cls = PPFbLogin.class;
                break;

            case twitter:
                cls = PPTwtLogin.class;
                break;
        }

        if (cls != null) {
            Intent intent = new Intent(act, cls);
            // The extra holds the enum's name string, not the enum itself.
            intent.putExtra("SNS", sns.name());
            act.startActivityForResult(intent, reqCode);
        }
    }

    public static void openSnsLoginEx(Activity act, SnsService sns, int reqCode) {
        Class<?> cls = null;

        switch (sns) {
            case facebook:
                cls = PPFbLogin.class;
                break;

            case twitter:
                cls = PPTwtLogin.class;
                break;
        }

        if (cls != null) {
            Intent intent = new Intent(act, cls);
            intent.putExtra("SNS", sns.name());
            // This extra is the only difference from openSnsLogin.
            intent.putExtra("SNS_LOGIN_REGISTER", "login");
            act.startActivityForResult(intent, reqCode);
        }
    }

    public static void openSnsSsoLogin(Activity act, SnsService sns, int reqCode) {
        // Unlike the other two methods, there is no service filter here: any SnsService is sent to
        // PPLoginSNS under SNS_PROVIDER.
        Intent intent = new Intent(act, PPLoginSNS.class);
        intent.putExtra("SNS_LOGIN_TYPE", "sso");
        intent.putExtra("SNS_PROVIDER", sns.name());
        act.startActivityForResult(intent, reqCode);
    }
    
    
    /**
     * activity에서 onActivityResult 함수에서 이 함수를 가장 먼저 호출해준다.<br/>
     * @param requestCode
     * @param resultCode
     * @param data
     * @param act
     */
    public static boolean handleActivityResult(int requestCode, int resultCode, Intent data, Activity act, 
            SnsLoginListener listener) {
        boolean realChecked = false;

        // only the SNS friend and SNS post request codes are handled here
        switch (requestCode) {
            case UIHelper.REQ_CODE_SNS_LOGIN_FOR_FRIENDS:
            case UIHelper.REQ_CODE_SNS_LOGIN_FOR_POST:
                realChecked = true;
                break;

            default:
                realChecked = false;
                break;
        }

        if (realChecked) {
            if (Activity.RESULT_OK == resultCode) {
                SnsService snsType = null;
                // The SNS extra is cast directly to SnsService here, so the returning activity
                // must store an SnsService object under that key.
                if (null != data.getExtras()) {
                    snsType = (SnsService)data.getExtras().get("SNS");
                }
                if (null != snsType) {
                    switch (requestCode) {
                        case UIHelper.REQ_CODE_SNS_LOGIN_FOR_FRIENDS:
                            UIHelper.openSnsFriend(act, snsType, listener);
                            break;
                            
                        case UIHelper.REQ_CODE_SNS_LOGIN_FOR_POST:
                            UIHelper.openSnsPost(act, snsType, listener);
                            break;
                    }
                }
            }
            
            // Returns true for a matched code even when the result was cancelled or carried no
            // service, so the caller should stop handling it.
            return true;
        } else {
            return false;
        }
    }
    
    
}
