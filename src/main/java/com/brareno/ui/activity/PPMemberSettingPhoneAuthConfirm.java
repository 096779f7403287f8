/*
 * Lets the user enter the SMS auth code sent to the number from the phone_number extra and posts
 * it to /contact/phone/verify_auth_code. On success it updates the cached Contact and returns
 * RESULT_OK. While the screen is open, a broadcast receiver watches incoming SMS. When a message
 * body contains a fixed prefix, the receiver copies the four characters after it into the code
 * field. A Handler-driven countdown runs from three minutes to 0:00 in one-second steps; init
 * starts it, and a successful Retry restarts it. onDestroy releases the receiver and any pending
 * ticks.
 */
package com.brareno.ui.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;
import android.text.InputType;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.Contact;
import com.brareno.core.internal.util.PPLog;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.PPDialogEditItem;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PPMemberSettingPhoneAuthConfirm extends PPTitleActivity {
    final int DIAG_ERROR = 920;
    final int DIAG_ERROR_AUTH_NUMBER = 922;
    /**
     * The progress dialog is taken down with removeDialog rather than dismissed, so the next
     * request builds a fresh one.
     */
    final int DIAG_PROGRESS = 950;

    private PPDialogEditItem editAuthNumber;
    private Button btnConfirm;
    private Button btnRetry;
    private TextView tvCount;
    private String phoneNumber;

    /**
     * Number of ticks handled since the last startTimer, compared with MAX_COUNT to stop the
     * countdown.
     */
    private int count;
    /**
     * Only its minutes and seconds are shown. It starts at 3:00 and loses one second per tick.
     */
    private Date expireCount;
    /**
     * 180 one-second ticks match the three minutes in expireCount, so the last tick shows 0:00.
     */
    private final static int MAX_COUNT = 60 * 3;
    /**
     * The value is in milliseconds, as sendEmptyMessageDelayed expects, so ticks are one second
     * apart.
     */
    public static final int DELAY_SEC = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!Utility.checkValidInstance(true)) {
            finish();
        }
    }

    /**
     * Action of the platform's incoming-SMS broadcast, used both to register the receiver and to
     * check each received intent.
     */
    private String PHONE_AUTH_SMS_RECEIVER = "android.provider.Telephony.SMS_RECEIVED";
    private BroadcastReceiver smsBroadcastReceiver = null;

    @Override
    void init() {

        // The null check keeps the receiver from being registered a second time if init runs
        // again.
        if (smsBroadcastReceiver == null) {
            smsBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction() != null) {
                        if (intent.getAction().equals(PHONE_AUTH_SMS_RECEIVER)) {
                            Bundle bundle = intent.getExtras();
                            // The pdus extra holds one raw PDU byte array per message part, and
                            // each array is turned into an SmsMessage.
                            Object ob[] = (Object[]) bundle.get("pdus");
                            SmsMessage sms[] = new SmsMessage[ob.length];
                            for (int i = 0, length = ob.length; i < length; i++) {
                                sms[i] = SmsMessage.createFromPdu((byte[]) ob[i]);
                            }
                            // Only the first part's body is searched, so a prefix that falls in a
                            // later part is not found.
                            String msgFrom = sms[0].getMessageBody().toString();
                            try {
                                String authNum = "";
                                String splitStr = "????????????: ";
                                int index = msgFrom.indexOf(splitStr);
                                if (-1 != index) {
                                    index += splitStr.length();
                                    // Takes exactly four characters after the prefix. If fewer
                                    // remain, substring throws, the catch below logs it and the
                                    // field is left as it was.
                                    authNum = msgFrom.substring(index, index + 4);
                                }
                                if (authNum.length() == 0)
                                    return; // no contents.
                                // Looks the field up again instead of using the editAuthNumber
                                // field, and a null lookup skips the fill.
                                PPDialogEditItem editAuthNumber = (PPDialogEditItem) findViewById(ResourceUtil.get_id("pp_auth_number"));
                                if (editAuthNumber != null)
                                    editAuthNumber.getEdit().setText(authNum);
                            } catch (Exception ex) {
                                PPLog.d("pplus", "smsBroadcastReceiver Exception : "
                                        + ex.toString());
                            }

                        }
                    }
                }
            };
            // Registered on the application context, so onDestroy unregisters it on that same
            // context.
            getApplicationContext().registerReceiver(smsBroadcastReceiver,
                    new IntentFilter(PHONE_AUTH_SMS_RECEIVER));
        }

        if (getIntent() != null) {
            Intent it = getIntent();
            // This stays null if the extra is missing, and it is then used as is in the guide text
            // and in the Retry request.
            phoneNumber = it.getStringExtra("phone_number");
        }

        TextView tvGuide1 = (TextView) findViewById(ResourceUtil.get_id("pp_phone_auth_confirm_guide_1"));
        // The guide string is a format resource that takes the phone number as its argument.
        tvGuide1.setText(getApplicationContext().getString(
                ResourceUtil.get_string("pp_setting_phone_auth_confirm_guide_1"), phoneNumber));

        tvCount = (TextView) findViewById(ResourceUtil.get_id("pp_auth_count"));
        setTitle(getString(ResourceUtil.get_string("pp_setting_phone_auth_confirm_title")));
        editAuthNumber = (PPDialogEditItem) findViewById(ResourceUtil.get_id("pp_auth_number"));
        editAuthNumber.getEdit().setInputType(InputType.TYPE_CLASS_NUMBER);
        btnConfirm = (Button) findViewById(ResourceUtil.get_id("pp_btn_confirm"));
        btnRetry = (Button) findViewById(ResourceUtil.get_id("pp_btn_retry"));

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String authNumber = editAuthNumber.getEdit().getText()
                        .toString();
                if (authNumber.length() == 0) {
                    return; // no
                            // contents.
                }

                showDialog(DIAG_PROGRESS);
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("code", authNumber);

                // Only the typed code is posted; the phone number is not part of this request.
                PPCore.getInstance().request("/contact/phone/verify_auth_code", params, "POST",
                        true, null, new ApiCallbackAdapter<String>() {
                            @Override
                            public void onError(Throwable e) {
                                removeDialog(DIAG_PROGRESS);
                                showDialog(DIAG_ERROR);
                            }

                            @Override
                            public void onSuccess(String result) {
                                removeDialog(DIAG_PROGRESS);
                                // State starts at 0, so unparseable JSON or a missing value key
                                // falls through to the no-match dialog rather than the generic
                                // error.
                                int state = 0;
                                try {
                                    JSONObject object = new JSONObject(result);
                                    state = object.getInt("value");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // Only a value of exactly 1 counts as verified.
                                if (state == 1) {
                                    Contact contact = PPCore.getInstance().getContact();
                                    if (contact != null) {
                                        // Updates the in-memory Contact so code that reads it from
                                        // PPCore sees the new number. A null contact is skipped.
                                        contact.setPhoneNumber(phoneNumber);
                                    }

                                    // RESULT_OK makes PPMemberSettingPhoneAuth finish as well, so
                                    // both screens close.
                                    setResult(RESULT_OK);
                                    finish();
                                } else {
                                    showDialog(DIAG_ERROR_AUTH_NUMBER);
                                }

                            }
                        });

            }
        });

        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(DIAG_PROGRESS);
                HashMap<String, Object> params = new HashMap<String, Object>();
                // Repeats the first screen's request with the number received in the extra.
                params.put("phone_number", phoneNumber);
                PPCore.getInstance().request("/contact/phone/auth_code", params, "GET", true, null,
                        new ApiCallbackAdapter<String>() {

                            @Override
                            public void onError(Throwable e) {
                                removeDialog(DIAG_PROGRESS);
                                showDialog(DIAG_ERROR);
                                PPLog.e("send sms request_api err ", e);
                            }

                            @Override
                            public void onSuccess(String result) {
                                removeDialog(DIAG_PROGRESS);
                                // A null result only removes the progress dialog.
                                if (null != result) {
                                    try {
                                        JSONObject jsonResult = new JSONObject(result);
                                        if (null != jsonResult) {
                                            boolean checkOk = jsonResult.getBoolean("value");
                                            if (checkOk) {
                                                // Clears any earlier code, including one filled in
                                                // by the SMS receiver, before the new code arrives.
                                                editAuthNumber.getEdit().setText("");
                                                // Restarting gives the new code a fresh three-minute
                                                // display.
                                                startTimer();

                                            } else {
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

        startTimer();
        reloadData();
    }

    @Override
    int getContentId() {
        return ResourceUtil.get_layout("pp_member_setting_phone_auth_confirm");
    }

    @Override
    protected void reloadData() {
        stopLoadingSplash();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == DIAG_ERROR) {
            return UIHelper.makeConfirmDiag(this,
                    getString(ResourceUtil.get_string("pp_err_message_fail")));
        } else if (id == DIAG_ERROR_AUTH_NUMBER) {
            return UIHelper
                    .makeConfirmDiag(
                            this,
                            getString(ResourceUtil
                                    .get_string("pp_setting_phone_auth_confirm_error_nomatch")));
        } else if (id == DIAG_PROGRESS) {
            return UIHelper.getLoadingDiag(this, ResourceUtil.get_string("pp_progress"));
        }
        return super.onCreateDialog(id);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops queued ticks so the handler no longer writes to tvCount after the activity is
        // destroyed.
        handlerCounter.removeMessages(0);
        if (smsBroadcastReceiver != null) {
            getApplicationContext().unregisterReceiver(smsBroadcastReceiver);
        }
    }

    protected void startTimer() {
        count = 0;
        // Clearing queued ticks first keeps a retry from running two tick chains at once, which
        // would make the display count down twice as fast.
        handlerCounter.removeMessages(0);
        // This Date's time is 00:03:00. Its date part is never shown, because the m:ss format
        // reads only minutes and seconds.
        expireCount = new Date(0, 0, 0, 0, 3);
        // The first tick fires one second later, and until then tvCount keeps whatever text it
        // already had.
        handlerCounter.sendEmptyMessageDelayed(0, DELAY_SEC);
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so
     * handleMessage can update tvCount directly.
     */
    private Handler handlerCounter = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Setting seconds to -1 rolls back a minute, so 3:00 becomes 2:59. After 180 ticks the
            // display reads 0:00.
            expireCount.setSeconds(expireCount.getSeconds() - 1);
            tvCount.setText(android.text.format.DateFormat.format("m:ss", expireCount));

            // count reaches 180 on the tick that shows 0:00, and that tick schedules nothing more.
            // removeMessages clears any tick still queued.
            if (++count < MAX_COUNT) {
                sendEmptyMessageDelayed(0, DELAY_SEC);
            } else {
                removeMessages(0);
            }
        }
    };
}
