/*
 * Collects a phone number and asks the server to send an SMS auth code to it, then hands the
 * number to PPMemberSettingPhoneAuthConfirm. The OK button sends the number as a GET to
 * /contact/phone/auth_code. A JSON reply whose boolean "value" is true starts the confirm screen
 * for a result. A request error, a false value or unparseable JSON shows the generic error dialog
 * instead. When the confirm screen comes back with RESULT_OK, this screen passes RESULT_OK on to
 * its own caller and closes, so both screens finish together.
 */
package com.brareno.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.util.PPLog;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.PPDialogEditItem;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PPMemberSettingPhoneAuth extends PPTitleActivity {
    /**
     * Dialog id passed to showDialog, which onCreateDialog maps to the generic failure message.
     */
    final int DIAG_ERROR = 920;
    private PPDialogEditItem editPhoneNumber;
    private Button btnOk;
    private Button btnCancel;
    /**
     * Request code for the confirm screen, and onActivityResult acts only on results that carry
     * this value.
     */
    final int REQUEST_ACTIVITY_ID = 990;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!Utility.checkValidInstance(true)) {
            finish();
        }
    }

    @Override
    void init() {
        setTitle(getString(ResourceUtil.get_string("pp_setting_phone_auth_title")));
        editPhoneNumber = (PPDialogEditItem) findViewById(ResourceUtil.get_id("pp_phone_number"));
        // The phone input type brings up a dial-pad keyboard for the number field.
        editPhoneNumber.getEdit().setInputType(InputType.TYPE_CLASS_PHONE);
        btnOk = (Button) findViewById(ResourceUtil.get_id("pp_btn_ok"));
        btnCancel = (Button) findViewById(ResourceUtil.get_id("pp_btn_cancel"));

        // Prefills the number PPCore already holds, so the user can resend to it or edit it.
        editPhoneNumber.getEdit().setText(PPCore.getInstance().getPhoneNumber());
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                final String phoneNumber = editPhoneNumber.getEdit().getText().toString();
                // An empty field sends no request and gives no feedback.
                if (phoneNumber.length() == 0) {
                    return; // no contents.
                }

                // Both callbacks stop this splash. A null result stops it but shows nothing else.
                showLoadingSplash();
                HashMap<String, Object> params = new HashMap<String, Object>();
                // The number goes as the phone_number parameter, and the Retry button on the
                // confirm screen repeats the same request.
                params.put("phone_number", phoneNumber);
                PPCore.getInstance().request("/contact/phone/auth_code", params, "GET", true, null,
                        new ApiCallbackAdapter<String>() {

                            @Override
                            public void onError(Throwable e) {
                                stopLoadingSplash();
                                showDialog(DIAG_ERROR);
                                PPLog.e("send sms request_api err ", e);
                            }

                            @Override
                            public void onSuccess(String result) {
                                stopLoadingSplash();
                                if (null != result) {
                                    try {
                                        JSONObject jsonResult = new JSONObject(result);
                                        if (null != jsonResult) {
                                            // The reply must be JSON with a boolean "value". A
                                            // missing key or bad JSON lands in the catch below and
                                            // shows the error dialog.
                                            boolean checkOk = jsonResult.getBoolean("value");
                                            if (checkOk) {
                                                Intent it = new Intent(getApplicationContext(),  PPMemberSettingPhoneAuthConfirm.class);
                                                // The confirm screen reads this extra back under the
                                                // same key to show the number and to resend the
                                                // code.
                                                it.putExtra("phone_number", phoneNumber);
                                                PPMemberSettingPhoneAuth.this.startActivityForResult(it, REQUEST_ACTIVITY_ID);
                                            } else {
                                                // A false "value" keeps the user on this screen
                                                // and shows the error dialog.
                                                PPLog.d("failed to send messsge.");
                                                showDialog(DIAG_ERROR);
                                            }
                                        }
                                    } catch (JSONException e) {
                                        PPLog.e("sendSms Error ", e);
                                        showDialog(DIAG_ERROR);
                                    }
                                }
                            }
                        });

            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        reloadData();
    }

    @Override
    int getContentId() {
        return ResourceUtil.get_layout("pp_member_setting_phone_auth");
    }

    @Override
    protected void reloadData() {
        // There is nothing to load here, so this only makes sure the loading splash is hidden.
        stopLoadingSplash();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == DIAG_ERROR) {
            // The platform's managed-dialog mechanism builds this once per id and reuses it on
            // later showDialog calls.
            return UIHelper.makeConfirmDiag(this, getString(ResourceUtil.get_string("pp_err_message_fail")));
        }
        return super.onCreateDialog(id);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A cancelled or backed-out confirm screen leaves this one open so the number can be
        // corrected, and only a successful confirmation closes it and passes RESULT_OK up.
        if (requestCode == REQUEST_ACTIVITY_ID && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

}
