/*
 * Shows a dialog that asks the member to finish member approval by a date that is a given number
 * of days ahead. It also shows a gift line that depends on the configured app id. The day count
 * comes from the launching intent and is turned into highlighted HTML text. The OK button opens
 * PPMemberApprove from the stored login caller activity. The close icon, Cancel and Back each
 * finish the dialog and report login success to the PPImpl delegate.
 */
package com.brareno.ui.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brareno.core.internal.PPCore;
import com.brareno.ui.PPImpl;
import com.brareno.ui.dialog.PPWhiteBaseDialog;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.Utility;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class PPMemberApprovePopup extends PPWhiteBaseDialog {
    /**
     * Gift texts keyed by app id; getGiftMoney picks one, so the three constants and its branches
     * must stay in step.
     */
    public static final String GIFT_MONEY_554 = "?????? 300??????";
    public static final String GIFT_MONEY_555 = "?????? 200?????????";
    public static final String GIFT_MONEY_572 = "?????? 300??????";

    private int certificateRemainDate = 0;
    public static String INTENT_KEY_CERTIFICATE_REMAIN_DATE = "INTENT_KEY_CERTIFICATE_REMAIN_DATE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the instance check fails, the dialog closes before any view is touched.
        if (!Utility.checkValidInstance(true)) {// true : 자체 처리
            finish();
            return;
        }

        if (getIntent() != null) {
            // A missing extra leaves the count at 0, which shows today's date with the single-day
            // wording.
            this.certificateRemainDate = getIntent().getIntExtra(INTENT_KEY_CERTIFICATE_REMAIN_DATE, 0);
        }

        setTitle(getString(ResourceUtil.get_string("pp_member_approve_popup_title")));

        String redDate = calculateRedDate(certificateRemainDate);

        TextView tv1 = (TextView) findViewById(ResourceUtil.get_id("text_content1"));
        StringBuilder sbTemp = new StringBuilder();
        sbTemp.append("<font color='#f00c0f'>");
        sbTemp.append(redDate);
        sbTemp.append("</font><font color='#545454'>");
        sbTemp.append(getResources().getString(ResourceUtil.get_string("pp_member_approve_popup_up_comment1")));
        sbTemp.append("</font>");
        tv1.setText(Html.fromHtml(sbTemp.toString()));

        TextView tv2 = (TextView) findViewById(ResourceUtil.get_id("text_content2"));
        String comment2 = getResources().getString(ResourceUtil.get_string("pp_member_approve_popup_up_comment2"));
        // getGiftMoney is protected, so a subclass can supply its own text or null.
        String giftMoney = getGiftMoney();
        // Apps without a gift show no gift line.
        if (giftMoney == null) {
            tv2.setVisibility(View.GONE);
        }
        String comment3 = getResources().getString(ResourceUtil.get_string("pp_member_approve_popup_up_comment3"));
        sbTemp.append("</font>");

        tv2.setText(Html.fromHtml("<font color='#545454'>" + comment2 + "</font>&nbsp;<font color='#f00c0f'>"
                + giftMoney + "</font>&nbsp;<font color='#545454'>" + comment3));

        // The parent must use FrameLayout.LayoutParams or this cast throws; the dimens replace the
        // base dialog size and center the box.
        ViewGroup diagLayout = (ViewGroup) findViewById(ResourceUtil.get_id("pp_base_layout"));
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) diagLayout.getLayoutParams();
        lp.width = getResources().getDimensionPixelSize(
                ResourceUtil.get_dimen("pp_white_base_member_approve_popup_width"));
        lp.height = getResources().getDimensionPixelSize(
                ResourceUtil.get_dimen("pp_white_base_member_approve_popup_height"));
        lp.gravity = Gravity.CENTER;
        diagLayout.setLayoutParams(lp);

        titleView.setCloseImageClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                ((PPImpl) PPImpl.getInstanceIfValid()).callDelegateLoginSuccess();
            }
        });

        Button btnOk = (Button) findViewById(ResourceUtil.get_id("btn_ok"));
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // The new activity is started from the stored caller, not this dialog, because the
                // dialog is finishing; an activity must have been saved first, as PPMemberMerge
                // does when it gets a PREV_ACTIVITY extra.
                Activity act = LoginControllerDataStore.getLoginCallerActivity();

                Intent i = new Intent(act, PPMemberApprove.class);
                i.putExtra("state", "cert");

                act.startActivity(i);
            }
        });

        Button btnCancel = (Button) findViewById(ResourceUtil.get_id("btn_cancel"));
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                ((PPImpl) PPImpl.getInstanceIfValid()).callDelegateLoginSuccess();
            }
        });

    }

    /**
     * Adds whole days to the current time and formats the result in GMT+9, prefixed according to
     * the day count.
     */
    private static String calculateRedDate(int remainDate) {

        // The 24L keeps the product in long arithmetic: 30 days is 2,592,000,000 ms, past the int
        // limit of 2,147,483,647.
        long mills = System.currentTimeMillis() + ((remainDate) * (24L * 60 * 60 * 1000));
        Date now = new Date(mills);// 남은날짜 갯수에 해당하는 timestamp값으로 Date객체를 만든다.

        SimpleDateFormat sdf = new SimpleDateFormat("(yyyy??? MM??? dd???)", Locale.KOREA);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+9"));

        String dateTemp = sdf.format(now);
        // A count of 2 or more puts the number in front of the date; 1, 0 or a negative count use
        // the fixed prefix instead.
        if (remainDate > 1) {
            return String.format("%d???%s", remainDate, dateTemp);
        } else {
            return String.format("??????%s", dateTemp);
        }
    }

    @Override
    protected void init() {
            
    }    

    @Override
    protected int getContentId() {
        return ResourceUtil.get_layout("pp_white_diag_member_approve_popup");
    }
    
    @Override
    public void onBackPressed() {
        finish();
        ((PPImpl) PPImpl.getInstanceIfValid()).callDelegateLoginSuccess();
    }

    /**
     * Maps the app id from the core config to a gift text; for example 555 gives GIFT_MONEY_555,
     * and any id other than 554, 555 or 572 gives null.
     */
    protected String getGiftMoney() {
        String giftMoney = null;
        PPCore ppCore = PPCore.getInstance();
        long appId = ppCore.getConfig().appId;

        if (appId == 554) {
            giftMoney = GIFT_MONEY_554;
        } else if (appId == 555) {
            giftMoney = GIFT_MONEY_555;
        } else if (appId == 572) {
            giftMoney = GIFT_MONEY_572;
        }

        return giftMoney;
    }
}
