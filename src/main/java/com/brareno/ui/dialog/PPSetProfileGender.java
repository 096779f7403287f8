/*
 * Lets the user set the profile gender by tapping one of two layouts, which send "M" or "F". The
 * dialog box is resized and centred to fixed dimensions. init fetches the stored gender and marks
 * the matching layout as selected. A tap sends setProfileGender. Success reports a small JSON
 * object holding the chosen code, failure reports a non-cancelled failure, and close or back
 * report a cancelled one. Each of these finishes the dialog and passes the OPEN_PROFILE callback
 * taken from CallbackManager.
 */
package com.brareno.ui.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.ui.internal.CallbackManager;
import com.brareno.ui.internal.JSONManager;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.Utility;

import java.util.HashMap;

public class PPSetProfileGender extends PPWhiteBaseDialog {

    @Override
    protected int getContentId() {
        return ResourceUtil.get_layout("pp_white_diag_set_profile_gender");
    }

    /**
     * Set by the first tap so that a second tap cannot send another request. It is only released
     * through btnRelease once the request has answered.
     */
    boolean btnClickedFlag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(!Utility.checkValidInstance(true)) {
            finish();
            return;
        }

        setTitle(getString(ResourceUtil.get_string("pp_profile_gender")));
        // Overrides the base layout's size with the gender dialog dimensions and centres it. The
        // cast requires FrameLayout params, otherwise it throws ClassCastException.
        ViewGroup diagLayout = (ViewGroup)findViewById(ResourceUtil.get_id("pp_base_layout"));
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)diagLayout.getLayoutParams();
        lp.width = getResources().getDimensionPixelSize(ResourceUtil.get_dimen("pp_white_base_gender_dialog_width"));
        lp.height = getResources().getDimensionPixelSize(ResourceUtil.get_dimen("pp_white_base_gender_dialog_height"));
        lp.gravity = Gravity.CENTER;
        diagLayout.setLayoutParams(lp);

        titleView.setCloseImageClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                JSONManager.invokeOnProfileFail("gender", true, null, CallbackManager.getAndRemove(CallbackManager.OPEN_PROFILE));
                JSONManager.invokeOnViewClose(5);
            }
        });

        LinearLayout llMale = (LinearLayout) findViewById(ResourceUtil.get_id("profile_male"));
        llMale.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!btnClickedFlag) {
                    btnClickedFlag = true;
                    setGenderCall("M");
                }
            }
        });

        LinearLayout llFemale = (LinearLayout) findViewById(ResourceUtil.get_id("profile_female"));
        llFemale.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!btnClickedFlag) {
                    btnClickedFlag = true;
                    setGenderCall("F");
                }
            }
        });
    }

    @Override
    protected void init() {
        // Errors are ignored, so both options stay unselected.
        PPCore.getInstance().getProfileGender(new ApiCallbackAdapter<HashMap<String, String>>() {
            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onSuccess(HashMap<String, String> result) {
                String gender = result.get("gender");
                // A missing value, or anything other than "M" or "F", leaves both options
                // unselected.
                if (gender != null) {
                    if (result.get("gender").equals("M")) {
                        LinearLayout llMale = (LinearLayout) findViewById(ResourceUtil.get_id("profile_male"));
                        llMale.setSelected(true);
                    } else if (result.get("gender").equals("F")) {
                        LinearLayout llFemale = (LinearLayout) findViewById(ResourceUtil.get_id("profile_female"));
                        llFemale.setSelected(true);
                    }
                }
            }
        });
    }

    private void setGenderCall(final String gender) {
        PPCore.getInstance().setProfileGender(new ApiCallbackAdapter<Boolean>() {

            @Override
            public void onError(Throwable e) {
                btnRelease();
                finish();
                JSONManager.invokeOnProfileFail("gender", false, e, CallbackManager.getAndRemove(CallbackManager.OPEN_PROFILE));
                JSONManager.invokeOnViewClose(5);
            }

            @Override
            public void onSuccess(Boolean result) {
                btnRelease();
                finish();
                // The payload is built by concatenation. For example, choosing female reports
                // {"gender":"F"}.
                JSONManager.invokeOnProfile("gender", "{\"gender\":\"" + gender + "\"}", CallbackManager.getAndRemove(CallbackManager.OPEN_PROFILE));
                JSONManager.invokeOnViewClose(5);
            }
        }, gender);
    }

    @Override
    public void onBackPressed() {
        // Back behaves like the close button and reports a cancelled failure.
        finish();
        JSONManager.invokeOnProfileFail("gender", true, null, CallbackManager.getAndRemove(CallbackManager.OPEN_PROFILE));
        JSONManager.invokeOnViewClose(5);
    }

    private void btnRelease()
    {
        titleView.postDelayed(new Runnable() {
            @Override
            public void run() {
                btnClickedFlag = false;
            }
        }, 300);
    }
}
