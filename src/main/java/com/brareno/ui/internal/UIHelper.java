/*
 * Static helpers for the SDK's UI layer, plus the shared constants its screens exchange: Intent
 * extra keys, request and result codes, and push-notification extra names. The helpers build
 * dialogs, launch screens, turn picked or captured images into ImageLibraryItem objects and upload
 * them, pin the screen orientation, and post push notifications. Process-wide state lives in
 * static fields: the registered activity list that exitToGame finishes, the cached orientation
 * that openDashboard resets, the lazily built corner-radius arrays for loading rows, and the
 * SDK-version display flag. Login screens chain through the caller activity saved in
 * LoginControllerDataStore. goNextHistory starts each next screen from that activity and appends
 * the current class name to a history list carried in the intent. goBackHistory pops that list to
 * relaunch the previous screen with the same carried extras.
 */
package com.brareno.ui.internal;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.brareno.core.ApiCallback;
import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.PPCallback;
import com.brareno.core.PPConfig;
import com.brareno.core.exception.RequestFailException;
import com.brareno.core.exception.TimeoutException;
import com.brareno.core.exception.TokenExpiredException;
import com.brareno.core.internal.ImageGetter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.ImageLibraryItem;
import com.brareno.core.internal.model.PersonCert;
import com.brareno.core.internal.model.PolicyStatus;
import com.brareno.core.internal.util.Cache;
import com.brareno.core.internal.util.PPImageCache;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.AppBanner;
import com.brareno.core.model.AuthInfo;
import com.brareno.core.model.Member;
import com.brareno.core.model.SnsService;
import com.brareno.core.model.YN;
import com.brareno.facebook.android.Facebook;
import com.brareno.google.android.gcm.PPGCMContainer;
import com.brareno.ui.PPImpl;
import com.brareno.ui.activity.PPChooseEmoticon;
import com.brareno.ui.activity.PPEula;
import com.brareno.ui.activity.PPFindPPFriend;
import com.brareno.ui.activity.PPFindSnsFriend;
import com.brareno.ui.activity.PPGCMGatewayActivity;
import com.brareno.ui.activity.PPInLinkWebViewActivity;
import com.brareno.ui.activity.PPMainMe;
import com.brareno.ui.activity.PPPostOnSns;
import com.brareno.ui.activity.PPWhiteLabelSupportingActivity;
import com.brareno.ui.activity.login.LoginControllerDataStore;
import com.brareno.ui.activity.login.PPLogin;
import com.brareno.ui.activity.login.PPLoginSNS;
import com.brareno.ui.activity.login.PPMemberApprove;
import com.brareno.ui.activity.login.PPMemberApprovePopup;
import com.brareno.ui.activity.login.PPMemberMergeConfirm;
import com.brareno.ui.activity.login.PPPublisherPolicy;
import com.brareno.ui.activity.login.PPWelcome;
import com.brareno.ui.dialog.PPAlertDialog;
import com.brareno.ui.dialog.PPDialog;
import com.brareno.ui.dialog.PPFriendBlock;
import com.brareno.ui.dialog.PPSetProfileArea;
import com.brareno.ui.dialog.PPSetProfileGender;
import com.brareno.ui.dialog.PPSetProfileImage;
import com.brareno.ui.dialog.PPSetProfileNickname;
import com.brareno.ui.widget.PPCommonButtonItem;
import com.brareno.ui.widget.PPPlayerInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Every member is static, so the class works as a namespace. Any value one screen writes into its
 * static fields is seen by every other screen in the same process.
 */
public class UIHelper {
    
    /**
     * This is a regular expression, not a literal. The escaped pipe makes String.split cut on the
     * '|' character itself, because an unescaped pipe would mean alternation between two empty
     * patterns.
     */
    public static final String CHAR_SEPARATER = "\\|";
    public static final int LEADERBOARD_LIMIT = 1000;
    
    /**
     * Request codes for startActivityForResult. onActivityResult compares the returned requestCode
     * against these to tell which screen has come back.
     */
    public static final int ACTIVITY_POPUP_LOGIN = 123;
    public static final int ACTIVITY_POPUP_MEMBER_APPROVE = 125;
    
    /**
     * Intent extra keys. The string value, not the constant's name, is what is stored in the
     * bundle, so the sender and the receiver must use the same value.
     */
    public static final String BUNDLE_KEY_STORE_TRANSACTIONID       = "transaction_id";
    public static final String BUNDLE_KEY_STORE_RECEIPT             = "receipt";
    public static final String BUNDLE_KEY_STORE_APPLICATIONID       = "application_id";
    public static final String BUNDLE_KEY_STORE_TIME                = "time";
    public static final String BUNDLE_KEY_STORE_TXID                = "txid";
    public static final String BUNDLE_KEY_STORE_INAPPID             = "inapp_id";
    public static final String BUNDLE_KEY_GOOGLE_PURCHASE_DATA      = "purchase_data";
    public static final String BUNDLE_KEY_GOOGLE_SIGNATURE          = "signature";
    public static final String BUNDLE_KEY_MERGE_AUTH_INFO           = "merge_auth_info";
    
    public static final String BUNDLE_KEY_SNS_PROVIDER_CLIENT_ID         = "SNS_PROVIDER_CLIENT_ID";
    public static final String BUNDLE_KEY_SNS_PROVIDER_CLIENT_NAME       = "SNS_PROVIDER_CLIENT_NAME";
    public static final String BUNDLE_KEY_SNS_PROVIDER_CLIENT_SECRET     = "SNS_PROVIDER_CLIENT_SECRET";
    public static final String BUNDLE_KEY_SNS_PROVIDER_CALLBACK          = "SNS_PROVIDER_CALLBACK";
    public static final String BUNDLE_KEY_SNS_PROVIDER_ACCESS_TOKEN      = "SNS_ACCESTOKEN";
    public static final String BUNDLE_KEY_SNS_PROVIDER_REFRESH_TOKEN     = "SNS_REFRESHTOKEN";

    public static final String BUNDLE_KEY_PHONE_NUMBER                   = "phone_number";
    public static final String BUNDLE_KEY_BOARD                          = "BOARD";
    public static final String BUNDLE_KEY_BOARD_SRL                      = "BOARD_SRL";
    public static final String BUNDLE_KEY_PREV_ACTIVITY                  = "PREV_ACTIVITY";
    public static final String BUNDLE_KEY_CAPTCHA_EMAIL                  = "BUNDLE_KEY_CAPTCHA_EMAIL";
    
    public static final String BUNDLE_KEY_PAYMENT_PG_TYPE                = "PG_TYPE";
    public static final String BUNDLE_KEY_PAYMENT_FIRST_PAY_YN           = "FIRST_PAY_YN";
    public static final String BUNDLE_KEY_PAYMENT_TO_MEMBER_ID           = "TO_MEMBER_ID";
    public static final String BUNDLE_KEY_PAYMENT_PRODUCT_ID             = "PRODUCT_ID";
    public static final String BUNDLE_KEY_PAYMENT_PRODUCT_TYPE           = "PRODUCT_TYPE";
    public static final String BUNDLE_KEY_PAYMENT_REQUEST_INFO           = "PAYMENT_REQUEST_INFO";
    public static final String BUNDLE_KEY_PAYMENT_TID                    = "TID";
    public static final String BUNDLE_KEY_PAYMENT_GAMEAUTH               = "GAMEAUTH";
    public static final String BUNDLE_KEY_PAYMENT_INAPP_ID               = "INAPP_ID";
    public static final String BUNDLE_KEY_PAYMENT_TIME                   = "PAY_TIME";
    
    public static final String BUNDLE_KEY_MEMBER_ATTR_CODE               = "ATTR_CODE";
    public static final String BUNDLE_KEY_MEMBER_ATTR_VALUE              = "ATTR_VALUE";
    public static final String BUNDLE_KEY_MEMBER_EMAIL                   = "EMAIL";
    public static final String BUNDLE_KEY_MEMBER_ID                      = "MEMBER_ID";
    public static final String BUNDLE_KEY_MEMBER_NAME                    = "MEMBER_NAME";
    
    public static final String BUNDLE_KEY_APPROVE_RESULT                 = "member_approve_result";
    public static final String BUNDLE_KEY_APPROVE_TOKEN                  = "member_approve_temp_token";
    public static final String BUNDLE_KEY_SELECTED_LOGIN_ID              = "selected_login_id";
    
    public static final String BUNDLE_KEY_SNS_CALLBACK                   = "SNS_LOGIN_CB";
    public static final String BUNDLE_KEY_SNS_LOGIN_REGISTER             = "SNS_LOGIN_REGISTER";
    public static final String BUNDLE_KEY_SNS_LOGIN_TOKEN                = "SNS_LOGIN_TOKEN";
    public static final String BUNDLE_KEY_SNS_LOGIN_TOKEN_SECRET         = "SNS_LOGIN_TOKEN_SECRET";
    public static final String BUNDLE_KEY_SNS_LOGIN_TYPE                 = "SNS_LOGIN_TYPE";
    public static final String BUNDLE_KEY_SNS_PROVIDER                   = "SNS_PROVIDER";
    public static final String BUNDLE_KEY_SNS_USERID                     = "SNS_USERID";
    public static final String BUNDLE_KEY_SNS_ACCOUNT_SRL                = "SNS_ACCOUNT_SRL";
    public static final String BUNDLE_KEY_SNS_AUTH_CODE                  = "AUTH_CODE";
    public static final String BUNDLE_KEY_SNS_OFFLINE                    = "SNS_OFFLINE";
    public static final String BUNDLE_KEY_SNS_POSTING                    = "SNS_OPEN_POSTING";
    public static final String BUNDLE_KEY_SNS_TYPE                       = "SNS";
    public static final String BUNDLE_KEY_SNS_TYPE_CANCEL                = "sns_cancel";
    
    public static final String BUNDLE_KEY_BACK_ENABLE                    = "back_key_enable";
    public static final String BUNDLE_KEY_UI_TYPE                        = "UI_TYPE";
    public static final String BUNDLE_KEY_MERGE_NEXT                     = "MERGE_NEXT";
    public static final String BUNDLE_KEY_ETC                            = "ETC";
    public static final String BUNDLE_KEY_IMG_URL                        = "IMG_URL";
    public static final String BUNDLE_KEY_IS_FRIEND                      = "IS_FRIEND";
    public static final String BUNDLE_KEY_ERROR_EXCEPTION                = "BUNDLE_KEY_ERROR_EXCEPTION";
    public static final String BUNDLE_KEY_APP_ID                         = "APP_ID";
    public static final String BUNDLE_KEY_APP_TITLE                      = "APP_TITLE";
    public static final String BUNDLE_KEY_ERROR_DETAIL                   = "BUNDLE_KEY_ERROR_DETAIL";
    public static final String BUNDLE_KEY_ERROR_TYPE                     = "ERROR_TYPE";
    public static final String BUNDLE_KEY_WHITELABEL                     = "WHITELABEL";
    public static final String BUNDLE_KEY_WHITELABEL_TOP                 = "WHITELABEL_TOP";

    public static final String BUNDLE_KEY_FROM_CAPTCHA                   = "BUNDLE_KEY_FROM_CAPTCHA";
    
    public static final String BUNDLE_KEY_LIST_POSITION                  = "LIST_POSITION";
    public static final String BUNDLE_KEY_IS_FRIEND_REQUESTED            = "IS_FRIEND_REQUESTED"; 
    
    public static final String BUNDLE_KEY_DASHBOARD_TABID                = "DASHBOARD_TAPID";
    public static final String BUNDLE_KEY_APPBANNER_IDX                  = "APPBANNER_IDX";
    
    public static final String BUNDLE_KEY_REQUEST_FRIEND                 = "REQUEST_FRIEND";
    public static final String BUNDLE_KEY_DONE_REQUEST_FRIEND            = "DONE_REQUEST_FRIEND";
    public static final String BUNDLE_KEY_SNS_MERGE                      = "SNS_MERGE";
    
    public static final String BUNDLE_KEY_COUNTY_SELECTED_SRL            = "county_srl";
    public static final String BUNDLE_KEY_COUNTY                         = "county";
    
    public static final String BUNDLE_KEY_DIALOG_HISTORY                 = "dialog_history";
    public static final String BUNDLE_KEY_SHOW_AUTO_LOGIN_BTN            = "show_auto_login_btn";
    
    public static final String BUNDLE_KEY_INSPECTION_LOGIN_ACTION        = "BUNDLE_KEY_INSPECTION_LOGIN_ACTION";
    public static final String BUNDLE_KEY_INSPECTION_NON_KILL            = "BUNDLE_KEY_INSPECTION_NON_KILL";
    public static final String BUNDLE_KEY_AUTO_LOGIN_ERROR_STR           = "auto_login_error_str";
    public static final String BUNDLE_KEY_INSPECTION_BANNER_KEYWORD      = "BUNDLE_KEY_INSPECTION_BANNER_KEYWORD";
    public static final String BUNDLE_KEY_MUST_LOGIN_USER_CANCEL_CALLBACK= "must_login_user_cancel_callback";
    public static final String BUNDLE_KEY_INSPECTION_NOTI_URL            = "BUNDLE_KEY_INSPECTION_NOTI_URL";
    public static final String BUNDLE_KEY_CAMPAIGN_URL                   = "BUNDLE_KEY_CAMPAIGN_URL";
    public static final String BUNDLE_KEY_LOGIN_NEXT                     = "LOGIN_NEXT";
    
    /**
     * The action codes sit in their own numeric range, apart from the request and result codes
     * below.
     */
    public static final int REQ_ACTION_NOTHING                  = 1122000;
    public static final int REQ_ACTION_DASHBOARD                = 1122001;
    public static final int REQ_ACTION_ACHIEVEMENT              = 1122002;
    public static final int REQ_ACTION_LEADERBOARD              = 1122003;
    public static final int REQ_ACTION_LEADERBOARD_DIRECT       = 1122004;
     
    /**
     * These values are passed as the requestCode of startActivityForResult. isImageGetRequest
     * treats the three image codes as one group.
     */
    public static final int REQ_CODE_NORM                       = 1123777;
    public static final int REQ_CODE_GET_IMG_LIBRARY            = 1123123;
    public static final int REQ_CODE_GET_IMG_CAM                = 1123125;
    public static final int REQ_CODE_GET_DISTRICT_CODE          = 1123304;
    public static final int REQ_CODE_SEND_MAIL                  = 1123501;
    public static final int REQ_CODE_GET_IMG_EMOTICON           = 1123131;
    
    public static final int REQ_CODE_SNS_LOGIN_FOR_POST         = 1123401;
    public static final int REQ_CODE_SNS_LOGIN_FOR_FRIENDS      = 1123403;
    public static final int REQ_CODE_SNS_LOGIN_FOR_REGISTER     = 1123404;
    public static final int REQ_CODE_SHOW_ERROR                 = 1123888;

    public static final int REQ_CODE_ANONY_MERGE_FIND_FRND      = 1123922;
    public static final int REQ_CODE_ANONY_MERGE_CHG_PROFILE    = 1123923;
    public static final int REQ_CODE_ANONY_MERGE_SHOW_DASHBOARD = 1123924;
    public static final int REQ_CODE_ANONY_MERGE_ACHV_COMPARE   = 1123925;
    public static final int REQ_CODE_ANONY_MERGE_PAYMENT        = 1123927;
    public static final int REQ_CODE_ANONY_MERGE_REQUEST_FRND   = 1123928;
    public static final int REQ_CODE_ANONY_MERGE_REQUEST_SNS    = 1123929;
    public static final int REQ_CODE_SHOW_ANONYMOUS_MERGE       = 1123899;
    
    public static final int REQ_CODE_SHOW_PAYMENT_INPUT         = 1124001;
    public static final int REQ_CODE_FRIEND_INFO                = 1124002;
    public static final int REQ_CODE_SHOW_PAYMENT_EXTRA_PAY     = 1124004;
    public static final int REQ_CODE_PUBLISHER_POLICY           = 1124005;
    
    public static final int REQ_CODE_MEMBER_SET_EMAIL           = 1123200;
    public static final int REQ_CODE_MEMBER_SET_ID              = 1123201;
    public static final int REQ_CODE_MEMBER_SET_PASSWORD        = 1123202;
    public static final int REQ_CODE_MEMBER_SET_NICK            = 1123204;
    public static final int REQ_CODE_MEMBER_SET_PHONENUM        = 1123206;
    
    public static final int REQ_CODE_MEMBER_SETTING             = 1223200;
    
    /**
     * Result codes reach onActivityResult as the resultCode argument, separate from requestCode.
     * So RESULT_CODE_UPDATE can share its value with REQ_CODE_SHOW_ERROR, and RESULT_CODE_FINISH
     * with REQ_CODE_SHOW_ANONYMOUS_MERGE. exitToGame sets RESULT_CODE_FINISH on the activity it
     * closes.
     */
    public static final int RESULT_CODE_UPDATE                  = 1123888;
    public static final int RESULT_CODE_MOP_CHANGE_MOBILI       = 1123898;
    public static final int RESULT_CODE_YEEPAY_RESULT_DELAY     = 303;
    public static final int RESULT_CODE_FINISH                  = 1123899;
    
    /**
     * Filled by registerActivity and drained by exitToGame, which finishes each entry and clears
     * the list. It is a plain ArrayList with no locking. Registering the same activity twice
     * stores it twice, and one unregisterActivity call removes only the first copy.
     */
    public static ArrayList<Activity> ppActivities = new ArrayList<Activity>();
    
    /**
     * Zero means "not yet resolved", which is also the value of
     * Configuration.ORIENTATION_UNDEFINED. getScreenOrientation fills it once, and
     * resetScreenOrientation puts it back to zero so the next call computes it again.
     */
    private static int screenOrientation = 0;
    
    public static int mopSsnErrorCnt = 0;
    /**
     * Starts true. getUserName reads it to decide whether the SDK version string is appended to
     * the nickname, and displaySDKVersion changes it. Being atomic, a write from any thread is
     * visible to later reads on other threads.
     */
    public static AtomicBoolean DISPLAYSDKVERSION = new AtomicBoolean(true);
    
    /**
     * Extra keys copied from the incoming push intent into the gateway-activity intent, inside
     * every notification builder below.
     */
    public final static String PP_GCM_ACTION_FROM_NOTI = "gcm_noti";
    public final static String PP_GCM_ACTION_NOTIFI_ID = "gcm_noti_id";
    public final static String PP_GCM_ACTION_FROM_GCM  = "gcm_gcm";
    public final static String PP_GCM_ACTION_TYPE      = "gcm_type";
    public final static String PP_GCM_ACTION_TITLE     = "gcm_title";
    public final static String PP_GCM_ACTION_CONTENT   = "gcm_content";
    public final static String PP_GCM_ACTION_EXTRAINFO = "extra_info";
    public final static String PP_GCM_ACTION_URL       = "gcm_url";
    
    public final static String PP_GCM_ACTION_EXECUTE_TYPE = "execute_type";
    
    public static final String BROADCAST_BADGE_UPDATE = "com.brareno.bc.badge.update";
    
    public final static String PP_GCM_ACTION_BG_TOP_IMAGE_PATH       = "gcm_bg_top_img_path";
    public final static String PP_GCM_ACTION_BG_BOTTOM_IMAGE_PATH    = "gcm_bg_bottom_img_path";
    public final static String PP_GCM_ACTION_BG_COLOR               = "gcm_bg_color";
    
    public final static String PP_GCM_ACTION_BG_TOP_IMAGE_URL        = "gcm_bg_top_img_url";
    public final static String PP_GCM_ACTION_BG_BOTTOM_IMAGE_URL     = "gcm_bg_bottom_img_url";
    
    public final static String BUNDLE_VALUE_SNS_LOGIN = "login";
    public final static String BUNDLE_VALUE_SNS_SSO   = "sso";
    
    /**
     * Both confirm-dialog builders give their message TextView this id.
     */
    public final static int CONFIRM_DIAG_MSG_ID = 888;
    
    public final static int DIAG_PROFILE                        = 1;
    public final static int DIAG_FIND_FRIEND                    = 2;
    public final static int DIAG_POST_SNS                       = 3;
    public final static int DIAG_FEELING                        = 4;

    /**
     * Same as the three-argument overload with cancelable set to false, so the back key cannot
     * close the dialog.
     */
    public static ProgressDialog getLoadingDiag(Activity act, int msgResId) {
        return getLoadingDiag(act, msgResId, false);
    }

    /**
     * The dialog is built but not shown; the caller shows it and later dismisses it, as
     * uploadImage does in onPrepare and in the result callbacks. msgResId must name an existing
     * string resource, or getString throws Resources.NotFoundException.
     */
    public static ProgressDialog getLoadingDiag(Activity act, int msgResId, boolean cancelable) {
        ProgressDialog dialog = new ProgressDialog(act);
        dialog.setMessage(act.getString(msgResId));
        dialog.setIndeterminate(true);
        dialog.setCancelable(cancelable);
        return dialog;
    }
    
    /**
     * The "message/rfc822" type limits the targets to apps that accept mail messages.
     * Html.fromHtml turns the body into a Spanned, so simple markup arrives formatted instead of
     * as raw tags.
     */
    public static void sendMail(Activity act, String subject, String htmlContent) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("message/rfc822");
        send.putExtra(Intent.EXTRA_SUBJECT, subject);
        send.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(htmlContent));

        // A chooser is forced, so the user picks a mail app on every call even if a default is
        // set.
        act.startActivity(Intent.createChooser(send, act.getString(ResourceUtil.get_string("pp_sendmail"))));
    }

    /**
     * 친구찾기 다이얼로그
     */
    public static AlertDialog findFriend(final Activity act, final SnsLoginListener listener) {
        // One-slot array used below to cut the menu down to its first entry when the member is
        // anonymous.
        String[] arrayAnony =  new String[1];
        String[] array = act.getResources().getStringArray(ResourceUtil.get_array("pp_friend_search_types"));
        DialogInterface.OnClickListener clickListener = 
            new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Only position 0 has an action, which opens PPFindPPFriend. Any other position
                // only closes the sheet because the dialog is dismissed before the switch.
                switch(which) {
                case 0:
                    openPPFriend(act, listener);
                    break;
                }
            }
        };
        // For an anonymous member the menu keeps only its first item. getLoginMember must
        // therefore return a member whenever this dialog is built.
        if(PPCore.getInstance().getLoginMember().getAnonymousYn() == YN.Y) {
            arrayAnony[0] = array[0];
            array = arrayAnony;
        }

        // The sheet is returned unshown; the caller decides when to call show().
        return UIHelper.makeActionSheet(act, 
                ResourceUtil.get_string("pp_friend_search"), 
                (array),
                clickListener);
    }

    /**
     * PP 친구찾기 화면 오픈
     */
    private static void openPPFriend(Activity act, SnsLoginListener listener) {
        Intent intent = new Intent(act, PPFindPPFriend.class);
        // A caller that is a PPDialog starts the search screen in a new task without waiting for a
        // result. Any other activity gets it back through REQ_CODE_NORM.
        if(act instanceof PPDialog) {
            // Only the merge-confirm dialog adds MERGE_NEXT, so the search screen can tell it was
            // reached from the merge step.
            if(act instanceof PPMemberMergeConfirm) {
                intent.putExtra(BUNDLE_KEY_MERGE_NEXT, true);
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            act.startActivity(intent);
        } else {
            act.startActivityForResult(
                    intent, REQ_CODE_NORM);
        }
        // The listener is told after the launch in both branches, so it must not be null.
        listener.onMoveToFindScreen();
    }

    /**
     * SNS 친구찾기 화면 오픈
     */
    public static void openSnsFriend(Activity act, SnsService svc, SnsLoginListener listener) {
        Intent intent = new Intent(act, PPFindSnsFriend.class);
        // The SnsService enum is stored as a Serializable extra under the key "SNS".
        intent.putExtra(UIHelper.BUNDLE_KEY_SNS_TYPE, svc);
        // Same branching as openPPFriend: PPDialog callers start the screen in a new task without
        // a result, others use REQ_CODE_NORM.
        if(act instanceof PPDialog) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            act.startActivity(intent);
        } else {
            act.startActivityForResult(
                    intent, REQ_CODE_NORM);
        }
        listener.onMoveToFindScreen();
    }
    
    public static void exitToGame(Activity act) {
        PPLog.d("pplus", "exitToGame");
        // The result code is set before finish() so the parent activity's onActivityResult
        // receives RESULT_CODE_FINISH.
        act.setResult(RESULT_CODE_FINISH);
        act.finish();

        if (ppActivities != null) {
            // finish() only schedules destruction, so any unregisterActivity call made from
            // onDestroy runs after this loop and after clear(). The list is not changed while it
            // is being walked.
            for (Activity actItems : ppActivities) {
                actItems.finish();
            }
            ppActivities.clear();
        }
        // After every SDK screen is closed, the close is reported through
        // JSONManager.invokeOnViewClose with argument 0.
        JSONManager.invokeOnViewClose(0);
    }

    public static void registerActivity(Activity act) {
        // Adds the activity to the list that exitToGame closes. Calls are not checked for
        // duplicates.
        ppActivities.add(act);
    }

    public static void unregisterActivity(Activity act) {
        // Removes one occurrence; an activity that was never registered leaves the list unchanged.
        ppActivities.remove(act);
    }

    public static boolean isImageGetRequest(int requestCode) {
        boolean result = false;
        // True only for the camera, gallery and emoticon codes, the three cases that
        // onReturnImageGet handles.
        if (requestCode == UIHelper.REQ_CODE_GET_IMG_CAM || requestCode == UIHelper.REQ_CODE_GET_IMG_LIBRARY || requestCode == UIHelper.REQ_CODE_GET_IMG_EMOTICON) result = true;
        return result;
    }

    public static ImageLibraryItem onReturnFromImageLibrary(Activity act, Intent data) {
        // The gallery returns a content URI. The MediaStore query below turns it into a file path
        // and the stored EXIF orientation in degrees.
        Uri selectedImage = data.getData();
        String[] columns = {  MediaStore.Images.Media.DATA, 
                MediaStore.Images.Media.ORIENTATION};

        ImageLibraryItem result = null;
        String filePath = null;
        int rotation = 0;

        // A null cursor, for example when the provider does not know the URI, skips everything
        // below and returns null.
        Cursor cursor = act.getContentResolver().query(selectedImage, columns, null, null, null);
        if (cursor != null) {
            try {
                cursor.moveToFirst();
                int columnIndex = cursor
                        .getColumnIndex(columns[0]);
                filePath = cursor.getString(columnIndex);
                rotation = cursor.getInt(cursor.getColumnIndex(columns[1]));
            } finally {
                // The cursor is closed in finally, before any decoding, so it is released even
                // when reading a column throws.
                cursor.close();
            }
            
            // No usable path means nothing can be decoded, so null is returned and no item is
            // built.
            if (filePath == null || filePath.length() == 0) {
            	return null;
            }

            Bitmap image = null;
            try {
                // The picture is decoded, rotated by the stored orientation, resized and written
                // to a temporary PNG. filePath then points at that corrected copy, which
                // uploadImage later sends.
                image = ImageGetter.resize(ImageGetter.decodeFile(new File(filePath)), rotation, null);
                
                // 회전/크기 조정된 이미지를 임시 PNG 파일로 저장
                filePath = ImageGetter.createTempPngFile(image).getAbsolutePath();
            } catch (Exception e) {
                // On any failure the original file is decoded as is. The item then keeps the
                // original path and an unrotated bitmap, but still records the rotation value read
                // from MediaStore.
                PPLog.e("pplus", "image decode failed", e);
                image = BitmapFactory.decodeFile(filePath);
            }

            result = new ImageLibraryItem(image, filePath, rotation);
        }

        return result;
    }

    public static ImageLibraryItem onReturnImageGet(Activity act, Intent data, int requestCode) {
        // item stays null for any request code other than the three image codes, and for any
        // branch that fails.
        ImageLibraryItem item = null;
        Bitmap bitmap = null;

        switch (requestCode) {
        case UIHelper.REQ_CODE_GET_IMG_CAM:
            try {
                Bitmap origBitmap = null;
                // Camera apps launched by openCamera without an output URI return a small bitmap
                // under the "data" extra, so that is tried first.
                if (data.getExtras() != null) {
                    origBitmap = (Bitmap) data.getExtras().get("data");
                }

                // Without an inline bitmap, the picture is read from the returned content URI
                // instead.
                if (origBitmap == null) {
                    InputStream firstStream = null;
                    InputStream secondStream = null;
                    try {
                        firstStream = act.getContentResolver().openInputStream(data.getData());
                        secondStream = act.getContentResolver().openInputStream(data.getData());
                        // ImageGetter.decodeStream receives two separate streams over the same
                        // URI, so each can be read from the start on its own. Both are closed in
                        // finally whether decoding worked or not.
                        origBitmap = ImageGetter.decodeStream(firstStream, secondStream);
                    } catch (Exception e) {
                        PPLog.w("pplus", "image get from camera failed", e);
                    } finally {
                        Util.closeQuietly(firstStream);
                        Util.closeQuietly(secondStream);
                    }
                }

                // If neither source produced a bitmap, resize yields null and the break below
                // leaves item null.
                bitmap = ImageGetter.resize(origBitmap, null, null);

                if (bitmap == null) {
                    break;
                }

                // The rotation is recorded as 0 because the camera path reads no orientation data.
                File tempImg = ImageGetter.createTempPngFile(bitmap);

                item = new ImageLibraryItem(bitmap, tempImg.getAbsolutePath(), 0);
            } catch (Exception e) {
                PPLog.w("pplus", "get image from cam failed", e);
            }
            break;
        case UIHelper.REQ_CODE_GET_IMG_LIBRARY:
            // Gallery results go through the MediaStore lookup, which can also return null.
            item = onReturnFromImageLibrary(act, data);
            break;
        case UIHelper.REQ_CODE_GET_IMG_EMOTICON:
            // The emoticon screen's result carries its Bitmap under the "data" extra. It is saved
            // to a temporary PNG with rotation 0, like the camera path.
            bitmap = (Bitmap) data.getExtras().get("data");
            item = new ImageLibraryItem(bitmap, ImageGetter.createTempPngFile(bitmap).getAbsolutePath(), 0);
            break;
        }
        
        return item;
    }

    public static void openEmoticon(Activity act) {
        Intent intent = new Intent(act, PPChooseEmoticon.class);
        act.startActivityForResult(intent, UIHelper.REQ_CODE_GET_IMG_EMOTICON);
    }

    public static void openCamera(Activity act) throws IOException {
        // No EXTRA_OUTPUT is set, so the camera app returns only the inline "data" bitmap or a
        // content URI. onReturnImageGet handles both.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        
        // google Camera를 우선적으로 호출하기 위함
        if(isPackageExists(act, "com.google.android.camera")){
            // setPackage limits resolution to that one package. When it is absent the intent stays
            // open to any camera app.
            intent.setPackage("com.google.android.camera");
        }
        // The result comes back with REQ_CODE_GET_IMG_CAM.
        act.startActivityForResult(intent, UIHelper.REQ_CODE_GET_IMG_CAM);
    }

    public static boolean isPackageExists(Context ctx, String targetPackage) { 
        PackageManager pm = ctx.getPackageManager(); 

        // Scans every installed application, including apps without a launcher entry.
        // isAppInstalled, by contrast, only counts apps that have a launch intent.
        List<ApplicationInfo> packages = pm.getInstalledApplications(0); 
        for (ApplicationInfo packageInfo : packages) { 
            if (packageInfo.packageName.equals(targetPackage)) { 
                return true; 
            } 
        } 
        return false; 
    } 
    
    public static void openImageLibrary(Activity act) {
        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.INTERNAL_CONTENT_URI);
        // Intent.setType clears any data URI already set, so the pick is resolved by the MIME type
        // alone.
        intent.setType("vnd.android.cursor.dir/image");
        act.startActivityForResult(intent, UIHelper.REQ_CODE_GET_IMG_LIBRARY);
    }

    /**
     * 버튼 한개 짜리 
     */
    public static void showConfirmDiag(Context ctx, String title) {
        // A single confirm button whose default listener only dismisses the dialog.
        showConfirmDiag(ctx, title, false, null);
    }

    public static void showConfirmDiag(Context ctx, String title, boolean showCancel, DialogInterface.OnClickListener okListener) {
        // The pp_confirm label passed here is not read, because with showCancel false the
        // single-button branch always uses pp_confirm.
        showConfirmDiag(ctx, title, showCancel, okListener, ResourceUtil.get_string("pp_confirm"));
    }
    
    public static void showConfirmDiag(Context ctx, String title, boolean showCancel, DialogInterface.OnClickListener okListener, int okStringResId) {
        try {
            // Any Throwable from building or showing is logged instead of thrown. An example is
            // the BadTokenException raised when the context's window is already gone.
            makeConfirmDiag(ctx, title, showCancel, okListener, okStringResId).show();
        } catch (Throwable e) {
            PPLog.w("pplus_ui", "show confirm diag failed", e);
        }
    }
    
    public static void showConfirmDiag(Context ctx, String title, boolean showCancel, DialogInterface.OnClickListener okListener, int okStringResId, boolean noNegativeAction) {
        try {
            // noNegativeAction gives the cancel button a null listener: it still closes the dialog
            // but does not call back.
            makeConfirmDiag(ctx, title, showCancel, okListener, okStringResId, noNegativeAction, false).show();
        } catch (Throwable e) {
            PPLog.w("pplus_ui", "show confirm diag failed", e);
        }
    }

    /**
     * 버튼 2개 짜리 '예', '아니요' 다이얼로그
     */
    public static AlertDialog makeYesNoDiag(Context ctx, String title, DialogInterface.OnClickListener clickListener) {
        // The okStringResId of 0 is never read, because the yes/no branch uses the pp_no and
        // pp_yes labels. "No" is placed on BUTTON1, the positive slot (-1), and "Yes" on BUTTON2,
        // the negative slot (-2). A listener must therefore treat which == BUTTON_POSITIVE as No.
        return makeConfirmDiag(ctx, title, true, clickListener, 0, false, true);
    }

    public static AlertDialog makeConfirmDiag(Context ctx, String title) {
        // The -1 label id is not read, because with showCancel false only the pp_confirm button is
        // added.
        return makeConfirmDiag(ctx, title, false, null, -1);
    }
    
    public static AlertDialog makeConfirmDiag(Context ctx, String title, boolean showCancel, DialogInterface.OnClickListener clickListener, int okStringResId) {
        return makeConfirmDiag(ctx, title, showCancel, clickListener, okStringResId, false, false);
    }
    
    public static AlertDialog makeConfirmDiag(Context ctx, String title, boolean showCancel, DialogInterface.OnClickListener clickListener, int okStringResId, boolean noNegativeAction, boolean showYesNo) {
        // The dialog uses a custom content view instead of setMessage, so the message text gets
        // its own id and padding.
        AlertDialog mNote = new AlertDialog.Builder(ctx).create();

        LinearLayout container = new LinearLayout(ctx);
        container.setGravity(Gravity.CENTER);

        TextView tv = new TextView(ctx);
        // The blank lines before and after the title add vertical space around the message.
        tv.setText("\n" + title + "\n");
        tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        tv.setPadding(20, 0, 20, 0);
        tv.setTextSize(16);
        // The message view gets the fixed id CONFIRM_DIAG_MSG_ID. Callers can look the text up by
        // that id after the dialog is built.
        tv.setId(CONFIRM_DIAG_MSG_ID);

        container.addView(tv);
        mNote.setView(container);

        // A null listener is replaced by one that only dismisses, so every button closes the
        // dialog.
        if (clickListener == null) {
            clickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            };
        }

        // Button layout, in order of precedence: showYesNo gives No and Yes. Otherwise showCancel
        // gives okStringResId and pp_cancel. Otherwise a single pp_confirm button is shown.
        if (showYesNo) {
            mNote.setButton(AlertDialog.BUTTON1, ctx.getString(ResourceUtil.get_string("pp_no")), clickListener);
            // With noNegativeAction the second button has no listener. AlertDialog still dismisses
            // on that click, so it closes silently.
            mNote.setButton(AlertDialog.BUTTON2, ctx.getString(ResourceUtil.get_string("pp_yes")), noNegativeAction ? (DialogInterface.OnClickListener)null : clickListener);
        } else
            if (showCancel) {
                // In this branch okStringResId must be a real string resource; the 0 or -1 passed
                // by other overloads would make getString throw.
                mNote.setButton(AlertDialog.BUTTON1, ctx.getString(okStringResId), clickListener);
                mNote.setButton(AlertDialog.BUTTON2, ctx.getString(ResourceUtil.get_string("pp_cancel")), noNegativeAction ? (DialogInterface.OnClickListener)null : clickListener);
            } else {
                // The single button ignores okStringResId and always shows pp_confirm.
                mNote.setButton(ctx.getString(ResourceUtil.get_string("pp_confirm")), clickListener);
            }

        return mNote;
    }

    /**
     * Same message layout as makeConfirmDiag, but both buttons take caller-supplied labels and
     * share one listener. The listener tells them apart by which: BUTTON_POSITIVE for
     * positiveResId, BUTTON_NEGATIVE for negativeResId.
     */
    public static AlertDialog makeCustomYesNoDiag(Context ctx, String title, DialogInterface.OnClickListener clickListener, int positiveResId, int negativeResId) {
        AlertDialog mNote = new AlertDialog.Builder(ctx).create();

        LinearLayout container = new LinearLayout(ctx);
        container.setGravity(Gravity.CENTER);

        TextView tv = new TextView(ctx);
        tv.setText("\n" + title + "\n");
        tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        tv.setPadding(20, 0, 20, 0);
        tv.setTextSize(16);
        tv.setId(CONFIRM_DIAG_MSG_ID);

        container.addView(tv);
        mNote.setView(container);
        if (clickListener == null) {
            clickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            };
        }

        mNote.setButton(AlertDialog.BUTTON1, ctx.getString(positiveResId), clickListener);
        mNote.setButton(AlertDialog.BUTTON2, ctx.getString(negativeResId), clickListener);

        return mNote;
    }

    public static AlertDialog makeActionSheet(Context ctx, int titleRes, int itemRes, DialogInterface.OnClickListener onClickListener) {
        // The title and the item list both come from resources; the dialog is returned unshown.
        return new AlertDialog.Builder(ctx).setTitle(titleRes).setItems(itemRes, onClickListener).create();
    }

    public static AlertDialog makeActionSheet(Context ctx, int titleRes, String[] itemRes, DialogInterface.OnClickListener onClickListener) {
        return new AlertDialog.Builder(ctx).setTitle(titleRes).setItems(itemRes, onClickListener).create();
    }

    public static void showAlertDialog(Context ctx, String errorMessage) {
        // The error is shown by the PPAlertDialog activity, not an in-window dialog. No
        // FLAG_ACTIVITY_NEW_TASK is set, so ctx needs to be an Activity; other contexts cannot
        // start activities without that flag.
        Intent i = new Intent(ctx, PPAlertDialog.class);
        i.putExtra("errorMsg", errorMessage);
        ctx.startActivity(i);
    }
    
    public static void showAlertDialogForResult(Activity act, int requestCode, String errorMessage) {
        // Same as showAlertDialog, but the caller receives requestCode back when the alert closes.
        Intent i = new Intent(act, PPAlertDialog.class);
        i.putExtra("errorMsg", errorMessage);
        act.startActivityForResult(i, requestCode);
    }

    public static void showAlertDialog(Context ctx, int diagId) {
        // Passes a predefined dialog id instead of free text; PPAlertDialog decides what the id
        // shows.
        Intent i = new Intent(ctx, PPAlertDialog.class);
        i.putExtra("diagId", diagId);
        ctx.startActivity(i);
    }
    
    public static void showAlertDialog(Context ctx, Throwable e) {
        int diagId;

        // Timeouts and request failures both map to the network error. An expired token has its
        // own dialog. Everything else, including a null e (instanceof is false for null), maps to
        // the process error.
        if (e instanceof TimeoutException || e instanceof RequestFailException) {
            diagId = PPAlertDialog.DIAG_NETWORK_ERROR;
        } else if (e instanceof TokenExpiredException) {
            diagId = PPAlertDialog.DIAG_TOKEN_EXPIRED_ERROR;
        } else {
            diagId = PPAlertDialog.DIAG_PROCESS_ERROR;
        }

        showAlertDialog(ctx, diagId);
    }
    
    public static void showAlertDialogInvokeLoginFail(Context ctx, Throwable e, String errorMessage) {
        Intent i = new Intent(ctx, PPAlertDialog.class);
        // Besides the message, the alert receives the login failure rendered by
        // JSONManager.getLoginFailString under BUNDLE_LOGIN_ERROR_JSONSTRING.
        i.putExtra("BUNDLE_LOGIN_ERROR_JSONSTRING", JSONManager.getLoginFailString(e));
        i.putExtra("errorMsg", errorMessage);
        ctx.startActivity(i);
    }

    public static void openDashboard(Context ctx) {
        // Clearing the cached orientation first makes the dashboard and the screens after it
        // resolve it again from the config or the device.
        resetScreenOrientation();

        Intent i = new Intent(ctx, PPMainMe.class);
        // CLEAR_TOP brings an existing PPMainMe forward and closes the activities above it.
        // NEW_TASK allows ctx to be a non-activity context.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(i);
        
        // dashboard 에서 한번만 요청되는 api만 return 값 초기화 
        Cache.cleanup();

        // 회색 이미지 초기화 
        ImageGetter.resetNotExistUrlSet();
    }

    public static void showEula(Activity act, EulaLinkItem item) {
        // Only the resource ids inside EulaLinkItem are passed; PPEula resolves them to text and
        // URLs.
        Intent intent = new Intent(act, PPEula.class);
        intent.putExtra("eula_item", item); 
        act.startActivity(intent);
    }

    public static void setEulaHyperLink(final Activity act) {
        // The three TextViews must exist in the activity's current layout; a missing one gives
        // null here and a NullPointerException on the first setText.
        final TextView tvEula = (TextView) act.findViewById(ResourceUtil.get_id("pp_diag_signup_eula"));
        final TextView tvEulaPrivacy = (TextView) act.findViewById(ResourceUtil.get_id("pp_diag_signup_eula_privacy"));
        final TextView tvEulaLoc = (TextView) act.findViewById(ResourceUtil.get_id("pp_diag_signup_eula_loc"));
        
        // Each label is wrapped in <u> and rendered through Html.fromHtml so it looks like an
        // underlined link.
        tvEula.setText(Html.fromHtml(
                String.format("<u>%s</u>", 
                        Utility.getResourceSafely(act.getResources(), ResourceUtil.get_string("pp_eula")))));

        tvEula.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEula(act, new EulaLinkItem(
                        ResourceUtil.get_string("pp_eula"), 
                        ResourceUtil.get_string("pp_eula_url")
                ));
            }
        });

        tvEulaPrivacy.setText(Html.fromHtml(
                String.format("<u>%s</u>", 
                        Utility.getResourceSafely(act.getResources(), ResourceUtil.get_string("pp_eula_privacy")))));
        tvEulaPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEula(act, new EulaLinkItem(
                        ResourceUtil.get_string("pp_eula_privacy"),
                        ResourceUtil.get_string("pp_eula_privacy_url")
                ));
            }
        });

        // For a non-Korean locale the location-terms link and the separator before it are hidden,
        // leaving only the terms and privacy links. For a Korean locale the link opens an item
        // with three ids: title, long title and URL.
        if (!Utility.isKoreanLocale()) {
            TextView secondPipe = (TextView)act.findViewById(ResourceUtil.get_id("pp_diag_tv_second_pipe"));
            secondPipe.setVisibility(View.GONE);
            tvEulaLoc.setVisibility(View.GONE);
        } else {
            tvEulaLoc.setText(Html.fromHtml(
                    String.format("<u>%s</u>", 
                            Utility.getResourceSafely(act.getResources(), ResourceUtil.get_string("pp_eula_loc")))));
            tvEulaLoc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showEula(act, new EulaLinkItem(
                        ResourceUtil.get_string("pp_eula_loc"), 
                        ResourceUtil.get_string("pp_eula_loc_long"),
                        ResourceUtil.get_string("pp_eula_loc_url")));
                }
            });
        }
    }

    public static boolean openUrl(Context ctx, String shopUrl) {
        boolean opened = true;

        // A null or blank URL returns false without starting anything; for example "   " trims to
        // length 0.
        if (shopUrl != null && shopUrl.trim().length() >= 1) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // NEW_TASK lets a non-activity context start the browser. EXCLUDE_FROM_RECENTS
                // keeps the browser task out of the recent-apps list.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK 
                        | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                intent.setData(Uri.parse(shopUrl));
                ctx.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // The result is false only when no activity can handle the URL; true means
                // startActivity returned without throwing.
                PPLog.e("pplus", "Intent.ActionView can't address ... " + shopUrl, e);
                opened = false;
            }
        } else {
            opened = false;
        }

        return opened;
    }
    /**
     * FLAG_ACTIVITY_NEW_TASK 만 사용해서 외부 브라우저로 URL을 연다
     */
    public static boolean openUrlUseHistory(Context ctx, String shopUrl) {
        boolean opened = true;

        if (shopUrl != null && shopUrl.trim().length() >= 1) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Same checks and result as openUrl, but without EXCLUDE_FROM_RECENTS, so the
                // browser task stays in the recent-apps list.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse(shopUrl));
                ctx.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                PPLog.e("pplus", "Intent.ActionView can't address ... " + shopUrl, e);
                opened = false;
            }
        } else {
            opened = false;
        }

        return opened;
    }

    public static void openUrlWithInternalBrowser(Context ctx, String url) {
        // A blank URL is ignored silently; there is no return value to report it.
        if (url != null && url.trim().length() >= 1) {
            Intent intent = new Intent(ctx, PPInLinkWebViewActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("url", url);
            ctx.startActivity(intent);
        }
    }

    /**
     * -1 marks the radius as not yet read. The three arrays are built from it on the first
     * setLoadingViewBackground call and reused for the rest of the process.
     */
    static int radius = -1;
    static float[] uppderR = null;
    static float[] lowerR = null;
    static float[] bothR = null;
    /**
     * Puts a loading overlay on a list row while item.isProcessing() is true and removes it
     * afterwards. view must be a RelativeLayout, because the overlay is added and removed through
     * that cast.
     */
    public static void setLoading(LayoutInflater inflater, Resources res, View view, PPCommonButtonItem item, int position, int rowCount, Button ... buttons) {
        // The overlay is looked up by the layout resource id, because that number is also given to
        // it as its view id when it is inflated below.
        View loadingV = view.findViewById(ResourceUtil.get_layout("pp_row_loading"));
        
        // While processing, each button is made unclickable and drawn pressed; both are restored
        // when processing ends. Null entries are skipped.
        if(buttons != null) {
            for(Button btn: buttons) {
                if(btn != null) {
                    btn.setClickable(!item.isProcessing());
                    btn.setPressed(item.isProcessing());
                }
            }
        }
        
        if(item.isProcessing()) {
            // The overlay is inflated only once per row. A recycled row that already has it reuses
            // the existing view and only gets a new background.
            if(loadingV == null) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                loadingV = inflater.inflate(ResourceUtil.get_layout("pp_row_loading"), null);
                // Giving the overlay the layout id as its view id is what lets the findViewById
                // above find it again on later calls.
                loadingV.setId(ResourceUtil.get_layout("pp_row_loading"));
                ((RelativeLayout)view).addView(loadingV, params);
            }
            // The background depends on where the row sits in the list, so it is set again on
            // every call, even for a reused overlay.
            setLoadingViewBackground(loadingV, position, rowCount, res);
        } else if(item.isProcessing() == false && loadingV != null) {
            ((RelativeLayout)view).removeView(loadingV);
        }
    }
    
    /**
     * Rounds the overlay's corners to match the row's place in the list. For rowCount 3: position
     * 0 gets the top corners rounded, position 1 gets no new background, and position 2 gets the
     * bottom corners rounded. For rowCount 1, position 0 is rounded on all four corners.
     */
    private static void setLoadingViewBackground(View loadingV, int position, int rowCount, Resources res) {
        /**
         * listview item 의 모양을 결정합니다.
         */
        if(radius < 0) {
            // RoundRectShape reads eight values as (x, y) radius pairs, clockwise from top-left.
            // So uppderR rounds the two top corners and lowerR the two bottom ones.
            radius = res.getDimensionPixelSize(ResourceUtil.get_dimen("pp_listview_radius"));
            uppderR = new float[] { radius, radius, radius, radius, 0, 0, 0, 0 };
            lowerR = new float[] { 0, 0, 0, 0, radius, radius, radius, radius };
            bothR = new float[] { radius, radius, radius, radius, radius, radius, radius, radius };             
        }
        
        // A middle row leaves bgShape null. The overlay then keeps whatever background it had
        // before, including one set while the view sat at another position.
        RoundRectShape bgShape = null;
        
        /**
         * 첫 아이템의 모양은 위에만 라운딩 처리가 필요하다
         */
        if(position == 0) {
            /**
             * 첫 아이템이면서 동시에 마지막 아이템이면 to roundrect
             */
            if(rowCount == 1) {
                bgShape = new RoundRectShape(bothR, null, null);
            } else {
                bgShape = new RoundRectShape(uppderR, null, null);
            }
        } else if(position == rowCount-1) {
            bgShape = new RoundRectShape(lowerR, null, null);
        }
        
        if(bgShape != null) {
            ShapeDrawable drawable = new ShapeDrawable(bgShape);
            // The fill colour comes from the pp_row_loading_bg colour resource.
            drawable.getPaint().setColor(res.getColor(ResourceUtil.get_color("pp_row_loading_bg"))); // 배경색
            loadingV.setBackgroundDrawable(drawable);    
        }
    }
    
    public static void resetScreenOrientation() {
        screenOrientation = 0;
    }

    /**
     * 라이브러리 UI에서 화면 방향은 2가지 config 값(portrait, landscape)과 device 의 방향만 인정함 
     */
    public static int getScreenOrientation(Activity act) {
        // Resolved once and cached until resetScreenOrientation. The config wins when it names
        // portrait or landscape; any other config value falls back to the device's current shape.
        if (screenOrientation == 0) {
            final int configOrientation = PPCore.getInstance().getConfig().optionalConfig.screenOrientation.configOrientation;
            switch (configOrientation) {
            case Configuration.ORIENTATION_PORTRAIT:
            case Configuration.ORIENTATION_LANDSCAPE:
                screenOrientation = configOrientation;
                break;

            // Example: with a non-fixed config on a 1080x1920 display this caches
            // ORIENTATION_PORTRAIT. The value stays until reset, even if the device is turned.
            default:
                screenOrientation = getDeviceOrientation(act);
                break;
            }
        }

        return screenOrientation;
    }

    public static int getDeviceOrientation(Activity act) {
        // The default display's current width and height, in pixels, decide the result.
        Display getOrient = act.getWindowManager().getDefaultDisplay();
        int orientation;

        // Equal sides give ORIENTATION_SQUARE, which doRotateScreen does not handle, so the
        // requested orientation is left unchanged. Example: 800x1280 is portrait and 1280x800 is
        // landscape.
        if (getOrient.getWidth() == getOrient.getHeight()) {
            orientation = Configuration.ORIENTATION_SQUARE;
        } else if (getOrient.getWidth() < getOrient.getHeight()) {
            orientation = Configuration.ORIENTATION_PORTRAIT;
        } else {
            orientation = Configuration.ORIENTATION_LANDSCAPE;
        }

        return orientation;
    }

    public static void doRotateScreen(Activity act, int orientation) {
        // Only portrait and landscape change the requested orientation; any other value, such as
        // square, leaves the activity as it is.
        switch (orientation) {
        case Configuration.ORIENTATION_PORTRAIT:
            act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            break;
        case Configuration.ORIENTATION_LANDSCAPE:
            // Reverse landscape exists only from GINGERBREAD (API 9) on. Older versions always get
            // plain landscape.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            	WindowManager windowsManager = (WindowManager) act.getSystemService(Context.WINDOW_SERVICE);
    			Display display = windowsManager.getDefaultDisplay();
                // When the device is already held at ROTATION_270, reverse landscape keeps the
                // screen from flipping 180 degrees.
                if (display.getOrientation() == Surface.ROTATION_270) {
    				act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                } else {
                	act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            } else {
            	act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            break;
        }
    }

    public static void doRotateScreenIncludingSensorLandscape(Activity act) {
        // Nothing changes unless Utility.checkValidInstance(false) returns true.
        if (Utility.checkValidInstance(false)) {
            // SENSOR_LANDSCAPE lets the sensor choose either landscape direction. All other
            // configs go through the cached orientation and doRotateScreen.
            if (PPCore.getInstance().getConfig().optionalConfig.screenOrientation == PPConfig.ScreenOrientation.SENSOR_LANDSCAPE) {
                act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else {
                doRotateScreen(act, UIHelper.getScreenOrientation(act));
            }
        }
    }

    public static void dismissDialogSafely(Dialog diag) {
        // Null is ignored. An exception from dismiss, such as a dialog whose window is no longer
        // attached, is logged instead of thrown.
        if (diag != null) {
            try {
                diag.dismiss();
            } catch (Exception e) {
                PPLog.w("pplus_ui", "dismiss diag failed", e);
            }
        }
    }
    
    public static void hideKeyboard(Context ctx, IBinder windowToken) {
        // The flags value 0 asks the input method to hide whether or not the keyboard was opened
        // explicitly. Any Throwable is logged.
        try {
            ((InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(windowToken, 0);
        } catch (Throwable e) {
            PPLog.w("pplus_ui", "hide keyboard failed", e);
        }
    }
    
    public static void showKeyboard(Context ctx, IBinder windowToken, View view) {
        // SHOW_IMPLICIT marks the request as not explicitly made by the user. Any Throwable is
        // logged.
        try {
            ((InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        } catch (Throwable e) {
            PPLog.w("pplus_ui", "show keyboard failed", e);
        }
    }
    
    public static boolean isHideKeyboard(Context ctx, IBinder windowToken) {
        boolean result = false;
        try {
            // Returns what hideSoftInputFromWindow returns, or false when the call throws.
            result = ((InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(windowToken, 0);
        } catch (Throwable e) {
            PPLog.w("pplus_ui", "hide keyboard failed", e);
        }
        return result;
    }
    
    public static void uploadImage(final ImageLibraryItem item, final Activity act, final ApiCallback<Boolean> cb) {
        // A null item shows the profile-update error dialog and never calls cb.
        if (item == null) {
            showConfirmDiag(act, act.getString(ResourceUtil.get_string("pp_err_update_memberprofile")));
        } else {
            // The upload sends item.getFilePath(), the temporary PNG written by onReturnImageGet.
            // A progress dialog is shown in onPrepare and dismissed before cb hears the outcome.
            PPCore.getInstance().uploadProfileImage(new ApiCallbackAdapter<Boolean>() {
                // Each upload's callback object owns its own dialog reference, so two uploads do
                // not share one dialog.
                ProgressDialog diag = null;
    
                @Override
                public void onPrepare() {
                    diag = UIHelper.getLoadingDiag(act, ResourceUtil.get_string("pp_progress"));
                    diag.show();
                }
    
                @Override
                public void onError(Throwable e) {
                    try {
                        if (diag != null) {
                            diag.dismiss();
                            // The reference is cleared so a later callback does not dismiss the
                            // same dialog again. Exceptions from dismiss are ignored so that cb is
                            // still reached.
                            diag = null;
                        } 
                    } catch(Exception ex) {}
                    
                    cb.onError(e);
                }
    
                @Override
                public void onSuccess(Boolean result) {
                    try {
                        if (diag != null) {
                            diag.dismiss();
                            diag = null;
                        }
                    } catch(Exception e) {}
                     
                    cb.onSuccess(result);
                    // After cb.onSuccess, the profile change is reported through
                    // JSONManager.invokeOnProfileChange with (null, null, true).
                    JSONManager.invokeOnProfileChange(null, null, true);
                }
            }, item.getFilePath());
        }
    }

    public static void uploadImage(final ImageLibraryItem item, final Activity act, final ApiCallback<Boolean> cb, final PPPlayerInfo player) {
        if (item == null) {
            showConfirmDiag(act, act.getString(ResourceUtil.get_string("pp_err_update_memberprofile")));
        } else {
            PPCore.getInstance().uploadProfileImage(new ApiCallbackAdapter<Boolean>() {
                ProgressDialog diag = null;
    
                @Override
                public void onPrepare() {
                    diag = UIHelper.getLoadingDiag(act, ResourceUtil.get_string("pp_progress"));
                    diag.show();
                }
    
                @Override
                public void onError(Throwable e) {
                    try {
                        if (diag != null) {
                            diag.dismiss();
                            diag = null;
                        };
                    } catch(Exception er) {}
                    
                    cb.onError(e);
                }
    
                @Override
                public void onSuccess(Boolean result) {
                    try {
                        if (diag != null) {
                            diag.dismiss();
                            diag = null;
                        };
                    } catch(Exception e) {}
    
                    // The new bitmap is shown on the player widget, and cb.onSuccess is called
                    // only inside this check. With a null player the profile change is still
                    // reported, but cb gets no success call.
                    if (player != null) {
                        player.getImage().setBackgroundDrawable(new BitmapDrawable(item.getBitmap()));
                        cb.onSuccess(result);
                    }
                    JSONManager.invokeOnProfileChange(null, null, true);
                }
            }, item.getFilePath());
        }
    }

    public static void uploadImage(final ImageLibraryItem item, final Activity act, final ApiCallback<Boolean> cb, final ImageView imageView) {
        if (item == null) {
            showConfirmDiag(act, act.getString(ResourceUtil.get_string("pp_err_update_memberprofile")));
        } else {
            PPCore.getInstance().uploadProfileImage(new ApiCallbackAdapter<Boolean>() {
                ProgressDialog diag = null;

                @Override
                public void onPrepare() {
                    diag = UIHelper.getLoadingDiag(act, ResourceUtil.get_string("pp_progress"));
                    diag.show();
                }

                @Override
                public void onError(Throwable e) {
                    try {
                        if (diag != null) {
                            diag.dismiss();
                            diag = null;
                        };
                    } catch(Exception ex) {}
                    
                    cb.onError(e);
                }

                @Override
                public void onSuccess(Boolean result) {
                    try {
                        if (diag != null) {
                            diag.dismiss();
                            diag = null;
                        };
                    } catch(Exception e) {}

                    // Same rule as the PPPlayerInfo overload: the bitmap goes on imageView, and
                    // cb.onSuccess runs only when imageView is not null.
                    if (imageView != null) {
                        imageView.setBackgroundDrawable(new BitmapDrawable(item.getBitmap()));
                        cb.onSuccess(result);
                    }
                    JSONManager.invokeOnProfileChange(null, null, true);
                }
            }, item.getFilePath());
        }
    }

    public static String getUserName(Context ctx) {
        String userName = "";
        // With the flag on, the result is the nickname, a space and the version, for example "nick
        // v2". String concatenation turns a null nickname into "null".
        if (getDisplaySDKVersion()) {
            userName = PPCore.getInstance().getLoginMember().getNickname() + " " + getSDKVersion();
        } else {
            userName = PPCore.getInstance().getLoginMember().getNickname();
        }
        return userName;
    }

    public static String getSDKVersion() {
        // The version text comes from the pp_version string resource, read through PPCore's
        // context.
        return PPCore.getInstance().getCtx().getString(ResourceUtil.get_string("pp_version"));
    }
    
    public static void openSnsPost(Activity act, SnsService svc, SnsLoginListener listener) {
        Intent intent = new Intent(act, PPPostOnSns.class);
        intent.putExtra(UIHelper.BUNDLE_KEY_SNS_TYPE, svc);
        intent.putExtra(UIHelper.BUNDLE_KEY_ETC, listener.getSnsPostContent());
        // The white-label flag is forwarded only when the caller can report it.
        if(act instanceof PPWhiteLabelSupportingActivity) {
            intent.putExtra(UIHelper.BUNDLE_KEY_WHITELABEL, ((PPWhiteLabelSupportingActivity)act).isWhiteLabel());
        }
        // Unlike the friend-search openers there is no PPDialog branch; this always waits for a
        // result with REQ_CODE_NORM.
        act.startActivityForResult(intent, REQ_CODE_NORM);
        listener.onMoveToFindScreen();
    }
    
    public static int getKeywordBannerIdx(Context ctx, String keyword) {
        int index = -1;
        List<Integer> searchedListidx = new ArrayList<Integer>();
        List<AppBanner> listBanner = PPCore.getInstance().getPromotionBannerList();
        // A null banner list, or no match, leaves index at -1.
        if ( listBanner != null ) {
            AppBanner banner;
            for (int bannerIdx = 0; bannerIdx < listBanner.size(); bannerIdx++) {
                banner = listBanner.get(bannerIdx);
                List<String> keywords = banner.getKeywords();
                
                if ( keywords != null ) {
                    // The labelled break leaves only the keyword loop, so a banner listing the
                    // keyword twice is still added once. A banner that matches but cannot pop up
                    // now is skipped.
                    loop:
                    for (String item : keywords) {
                        if ( keyword.equals(item)) {
                            if ( Utility.canPopupBanner(ctx, banner.getAppBannerId()) ) {
                                searchedListidx.add(bannerIdx);
                                break loop;
                            }
                        }
                    }
                }
            }
            
            int size = searchedListidx.size();
            if ( size != 0 ) {
                // Uniform pick among the matches. Example: matches at indices 1 and 3 give size 2.
                // Math.random()*2 lies in [0, 2), which casts to 0 or 1, so the result is index 1
                // or 3.
                int random = (int)(Math.random() * size);
                index = searchedListidx.get(random);
            }
        }
        
        return index;
    }
    
    public static String getSnsTitleText(Activity act, SnsService svc) {
        // Twitter gets the pp_sns_twt title; Facebook, any other service and null all get
        // pp_sns_fb.
        return SnsService.facebook == svc ? act.getString(ResourceUtil.get_string("pp_sns_fb")) : SnsService.twitter == svc ? act.getString(ResourceUtil.get_string("pp_sns_twt")) : act.getString(ResourceUtil.get_string("pp_sns_fb"));
    }
    
    public static void displaySDKVersion(boolean value) {
        DISPLAYSDKVERSION.set(value);
    }

    public static boolean getDisplaySDKVersion() {
        return DISPLAYSDKVERSION.get();
    }
    
    public static boolean isAppInstalled(Context context, String packageName) { 
        boolean installed = false; 
        PackageManager packageManager = context.getPackageManager(); 
        // Only apps with a launch intent count, so a package without a launcher entry returns
        // false. A null package name also returns false.
        if(packageName!=null && packageManager!=null){ 
            Intent intent = packageManager.getLaunchIntentForPackage(packageName); 
            if (intent!=null){installed = true;} 
        } 
        return installed; 
    } 
    
    public static void clearFacebookCookie(final Context context, Member member) {
        // Runs only for a member whose registration path is non-empty and is not "FB".
        if(!TextUtils.isEmpty(member.getRegPath())){
            if (!member.getRegPath().equals("FB")) {
                // The logout is posted to the main looper, so it runs on the UI thread whichever
                // thread called this method.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    public void run() {
                        Facebook fb = new Facebook("YOUR_FACEBOOK_APP_ID");
                        // Every exception from the logout is swallowed.
                        try {
                            fb.logout(context);
                        } catch (MalformedURLException e) {
                        } catch (IOException e) {
                        } catch(NullPointerException e) {
                        } catch(Exception e)
                        {
                        }
                    }
                });
            }
        }
    }
    
    //SCREEN TYPE
    static public int SCREEN_TYPE_SMALL = 0;
    static public int SCREEN_TYPE_NOMAL = 1;
    static public int SCREEN_TYPE_LARGE = 2;
    static public int SCREEN_TYPE_EXTRA_LARGE = 3;
    static public int SCREEN_TYPE_GETERROR = 4;
    /**
     * Minimum sizes in dp as {long side, short side}, indexed by the SCREEN_TYPE constants 0 to 3.
     */
    private static final int[][] screen_size = { { 426, 320 }, /* small */
                                                 { 470, 320 }, /* normal */
                                                 { 640, 480 }, /* large */
                                                 { 960, 720 }  /* extra large */ };
    
    public static boolean isTablet(Context context) {
        // True for any result above SCREEN_TYPE_LARGE, which covers extra large (3) and also
        // SCREEN_TYPE_GETERROR (4).
        return getScreenSize(context) > 2;
    }
    
    public static boolean isHoneycombTablet(Context context) {
        return Build.VERSION.SDK_INT >= 11 && isTablet(context);
    }
    
    /**
     * Converts the display size from pixels to dp and returns the largest class whose long and
     * short minimums it both meets.
     */
    public static int getScreenSize(Context context) {

        float density = context.getResources().getDisplayMetrics().density;

        int hPixel = context.getResources().getDisplayMetrics().heightPixels;
        int wPixel = context.getResources().getDisplayMetrics().widthPixels;

        double hResult;
        double wResult;

        // Zero metrics give SCREEN_TYPE_GETERROR instead of dividing by zero, which would produce
        // Infinity and match every class.
        if ( (density == 0) || (hPixel == 0) || (wPixel == 0) ){
            return SCREEN_TYPE_GETERROR;
        }

        // Dividing pixels by density gives dp. Example: 1280x800 pixels at density 2.0 is 640x400
        // dp.
        hResult = hPixel / density;
        wResult = wPixel / density;

        // The largest class is checked first. For 640x400 dp: extra large needs 960/720 and fails;
        // large needs 640/480 and fails on 400 < 480; normal needs 470/320 and passes, so the
        // result is 1.
        for (int nIndex = SCREEN_TYPE_EXTRA_LARGE; nIndex >= SCREEN_TYPE_SMALL; nIndex--) {

            if (screen_size[nIndex][0] <= Math.max(hResult, wResult) && screen_size[nIndex][1] <= Math.min(hResult, wResult)) {
                return nIndex;
            }
        }

        // A screen below even the small minimums, such as 400x300 dp, is still reported as small.
        return UIHelper.SCREEN_TYPE_SMALL;
    }
    
    public static boolean checkManifestPermission(Context context, String permissionName) {
        // Inside the app's own process this checks whether the app itself holds the permission.
        boolean valid = (context.checkCallingOrSelfPermission(permissionName) == PackageManager.PERMISSION_GRANTED);
        return valid;
    }
    
    public static boolean checkSystemFeature(Context context, String featureName) {
        PackageManager pm = context.getPackageManager();
        boolean hasFeature = pm.hasSystemFeature(featureName);
        return hasFeature;
    }
    
    public static void notifyNotification(Context context, Notification notification, int NotiId) {
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The same int id replaces the earlier notification with that id.
        notificationManager.notify(NotiId, notification);
    }
    
    public static void notifyNotification(Context context, Notification notification, String tag) {
        NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Tag notifications always use id 0, so the tag alone identifies them. The same tag
        // replaces an earlier one, and cancelNotification(context, tag) must pass the same tag.
        nm.notify(tag, 0, notification);
    }
    
    public static void cancelNotification(Context context, int NotiId) {
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(NotiId);
    }
    
    public static void cancelNotification(Context context, String tag) {
        NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(tag, 0);
    }
    
    public static Notification generateNotificationOlder(Context context, String title, String content, Intent intent, boolean silent) {
        PPLog.d("pplus_gcm", "generateNotificationOlder - os_type:" + Build.VERSION.SDK_INT);
        
        int VERSION_CODES_HONEYCOMB = 11;
        Notification notification = null;
        // Builds a notification only below API 11; on newer versions it returns null.
        // generateNotification(context, title, content, intent, silent) handles both ranges.
        if (Build.VERSION.SDK_INT < VERSION_CODES_HONEYCOMB) {
            int icon = context.getResources().getIdentifier("gcm_notification_icon", "drawable", context.getPackageName());
            // A missing icon only logs; id 0 is still passed to the Notification.
            if(icon == 0) {
                PPLog.v("pplus_gcm", "GCM: can't find \"gcm_notification_icon\" ");
            }
            
            notification = new Notification(icon, title, java.lang.System.currentTimeMillis());
            // AUTO_CANCEL removes the notification when tapped. ONLY_ALERT_ONCE stops sound and
            // vibration from repeating if the notification is posted again.
            notification.flags |= Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONLY_ALERT_ONCE;
            
            // When silent is true, default sound is added, plus vibration if VIBRATE is granted.
            // The pattern {500, 500} waits 500 ms and then vibrates for 500 ms.
            if(silent) {
                if(UIHelper.checkManifestPermission(context, android.Manifest.permission.VIBRATE.toString())) {
                    notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
                    notification.vibrate = new long[]{500, 500};
                } else {
                    notification.defaults = Notification.DEFAULT_SOUND;
                }
            }
            
            Class gcmClass;
            try {
                gcmClass = Class.forName("com.brareno.ui.activity.PPGCMGatewayActivity");
                // The incoming intent must carry a PPGCMGatewayActivity.MSGTYPE under gcm_type,
                // because msgType.ordinal() below needs a value.
                PPGCMGatewayActivity.MSGTYPE msgType = (PPGCMGatewayActivity.MSGTYPE) intent.getExtras().get(PP_GCM_ACTION_TYPE);
                Intent i = new Intent(context, gcmClass);
                i.putExtra(PP_GCM_ACTION_FROM_NOTI, true);
                i.putExtra(PP_GCM_ACTION_NOTIFI_ID, intent.getExtras().getString(PP_GCM_ACTION_NOTIFI_ID));
                i.putExtra(PP_GCM_ACTION_TYPE, msgType);
                i.putExtra(PP_GCM_ACTION_TITLE, intent.getExtras().getString(PP_GCM_ACTION_TITLE));
                i.putExtra(PP_GCM_ACTION_CONTENT, intent.getExtras().getString(PP_GCM_ACTION_CONTENT));
                // The URL is copied only when non-empty, so the gateway sees it as absent instead
                // of as an empty string.
                if(!TextUtils.isEmpty(intent.getExtras().getString(PP_GCM_ACTION_URL)))
                    i.putExtra(PP_GCM_ACTION_URL, intent.getExtras().getString(PP_GCM_ACTION_URL));
                i.putExtra(PP_GCM_ACTION_EXTRAINFO, intent.getExtras().getString(PP_GCM_ACTION_EXTRAINFO));
                // NEW_TASK is needed because the tap starts the gateway from outside any activity.
                // CLEAR_TOP reuses an existing gateway instance.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                // The request code is the message type's ordinal, so each type has its own
                // PendingIntent. FLAG_CANCEL_CURRENT cancels the earlier one of the same type and
                // replaces it with these extras.
                PendingIntent pending = PendingIntent.getActivity(context, msgType.ordinal(), i, PendingIntent.FLAG_CANCEL_CURRENT);

                notification.setLatestEventInfo(context, title, content, pending);

            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        
        return notification;
    }

    private static Bitmap getNotificationIcon(Context context, String iconName, String iconURL) {
        Bitmap iconImage = null;
        // The drawable resource named iconName is the fallback whenever no image is obtained from
        // the URL.
        int icon = context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());
        
        // iconURL must not be null; an empty string skips the remote lookup.
        if(!iconURL.isEmpty()) {
            PPLog.d("pplus_gcm", "change notification icon : " + iconURL);
            try {
                // The disk cache is tried first; a miss downloads the image on the calling thread
                // and stores the result in the cache.
                iconImage = PPImageCache.getBitmapFromDiskCache(iconURL);
                if(iconImage == null)
                {
                    PPLog.d("pplus_gcm", "missing cache icon");
                    // Any failure here, including NetworkOnMainThreadException when called on the
                    // main thread on API 11 and above, is logged, and the drawable fallback is
                    // used.
                    URL url = new URL(iconURL);
                    InputStream in = url.openConnection().getInputStream();
                    try {
                        iconImage = BitmapFactory.decodeStream(in);
                    } finally {
                        Util.closeQuietly(in);
                    }
                    PPImageCache.addBitmapToCache(iconURL, iconImage);
                }
                else
                    PPLog.d("pplus_gcm", "hit cached icon");
            } catch (Exception e) {
                PPLog.e("pplus_gcm", "url image decode failed, " + e.toString());
            }
        }
        
        if(iconImage == null)
            iconImage = BitmapFactory.decodeResource(context.getResources(), icon);
        
        return iconImage;
    }
    
    /**
     * Posts a push notification with custom RemoteViews, using an expanded big-picture view on API
     * 16 and above when the picture loads. Below API 11 nothing is posted, and non-expanding
     * messages go to generateNotification. The notification is posted with tag notiId and id 0, so
     * a later one with the same notiId replaces it.
     */
    @SuppressLint("NewApi")
    public static void generateExpandNotification(Context context, PPGCMContainer gcm, Intent intent, String notiId) {
        PPLog.d("pplus_gcm", "push notification - os_type:" + Build.VERSION.SDK_INT + ", notiID : " + notiId);
        int VERSION_CODES_JELLYBEAN = 16;
        int VERSION_CODES_HONEYCOMB = 11;
        
        // Below API 11 nothing is posted at all, only an error log line.
        if (Build.VERSION.SDK_INT < VERSION_CODES_HONEYCOMB) {
            PPLog.e("pplus_gcm", "Notification Error... Abnormal....");
            return;
        } else if (!gcm.isExpandNoti()) {
            PPLog.d("pplus_gcm", "not expand noti message...");
            generateNotification(context, gcm, intent, notiId);
            return;
        }
        
        long timeStamp;
        int icon;
        Bitmap largeNotificationIcon;
        
        int bgNotiColor;
        Bitmap bgImage = null;
        Bitmap urlImage = null;
        Notification expandNotification;
        
        timeStamp = new Date().getTime();
        icon = context.getResources().getIdentifier("gcm_notification_icon", "drawable", context.getPackageName());
        largeNotificationIcon = getNotificationIcon(context, "gcm_notification_large_icon", gcm.getNotificationLargeIcon());
        bgNotiColor = gcm.getNotiBGColor();
        // Colour 0 means no background, so the ImageViews receive a null bitmap.
        if(bgNotiColor != 0)
        {
            // The colour becomes a 1x1 RGB_565 bitmap rebuilt from its red, green and blue parts,
            // dropping alpha. Example: 0xFF336699 gives pixel rgb(0x33, 0x66, 0x99).
            bgImage = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
            bgImage.setPixel(0, 0, Color.rgb(Color.red(bgNotiColor), Color.green(bgNotiColor), Color.blue(bgNotiColor)));
        }
        
        // The big picture is fetched only on API 16 and above with a non-empty URL. It is cached
        // like the large icon and downloaded on the calling thread on a miss.
        if (Build.VERSION.SDK_INT >= VERSION_CODES_JELLYBEAN && !gcm.getBigImageURL().isEmpty()) {
            try {
                urlImage = PPImageCache.getBitmapFromDiskCache(gcm.getBigImageURL());
                if(urlImage == null)
                {
                    PPLog.d("pplus_gcm", "bigStylePicture missing.. get url... "+gcm.getBigImageURL());
                    URL url = new URL(gcm.getBigImageURL());
                    InputStream in = url.openConnection().getInputStream();
                    try {
                        urlImage = BitmapFactory.decodeStream(in);
                    } finally {
                        Util.closeQuietly(in);
                    }
                    PPImageCache.addBitmapToCache(gcm.getBigImageURL(), urlImage);
                } else 
                    PPLog.d("pplus_gcm", "bigStylePicture hit... "+gcm.getBigImageURL());
            } catch (Exception e) {
                PPLog.e("pplus_gcm", "url image decode failed", e);
                // A failed load leaves urlImage null, which later falls back to the collapsed-only
                // notification.
                urlImage = null;
            }
        }
        
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        
        mBuilder.setSmallIcon(icon); //화면상단에 띄우는 small 아이콘 
        mBuilder.setTicker(gcm.getTitleForHtml()); //푸시메시지가 도착했을때 Notification bar에 summary로 보여주는 text
        
        // raw 리소스 gcm_notification_sound 가 있으면 해당 사운드로 알림
        int res = context.getResources().getIdentifier("gcm_notification_sound", "raw", context.getPackageName());
        // If a raw resource named gcm_notification_sound exists, it is played through an
        // android.resource URI built from its numeric id. Vibration and lights then come only from
        // the message values, with no system defaults.
        if(res != 0)
        {
            PPLog.d("pplus_gcm", "push notification custom sound exist... " + res);
            mBuilder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + res));
            
            if(gcm.getVibrates() != null)
                mBuilder.setVibrate(gcm.getVibrates());
            // getLight() is read as {argb colour, on ms, off ms}, so it needs at least three
            // entries.
            if(gcm.getLight() != null)
                mBuilder.setLights(gcm.getLight()[0], gcm.getLight()[1], gcm.getLight()[2]);
        }
        else
        {
            // Without a custom sound, the message's default flags apply. DEFAULT_VIBRATE is
            // removed when the message has its own pattern or VIBRATE is not granted. Example:
            // DEFAULT_ALL (-1) with DEFAULT_VIBRATE (2) removed is -3, which keeps sound (1) and
            // lights (4).
            if(UIHelper.checkManifestPermission(context, android.Manifest.permission.VIBRATE.toString())) {
                mBuilder.setDefaults(gcm.getNotificationOptions());
                if(gcm.getVibrates() != null)
                {
                    mBuilder.setDefaults(gcm.getNotificationOptions() & ~Notification.DEFAULT_VIBRATE);
                    mBuilder.setVibrate(gcm.getVibrates());
                }
                if(gcm.getLight() != null)
                    mBuilder.setLights(gcm.getLight()[0], gcm.getLight()[1], gcm.getLight()[2]);
            } else {
                mBuilder.setDefaults(gcm.getNotificationOptions() & ~Notification.DEFAULT_VIBRATE);
            }
        }
        
        try
        {
            // The tap target is built as in the older builders: same copied extras, the type
            // ordinal as request code, and FLAG_CANCEL_CURRENT.
            Class<?> gcmClass = Class.forName("com.brareno.ui.activity.PPGCMGatewayActivity");
            PPGCMGatewayActivity.MSGTYPE msgType = (PPGCMGatewayActivity.MSGTYPE) intent.getExtras().get(PP_GCM_ACTION_TYPE);
            Intent i = new Intent(context, gcmClass);
            i.putExtra(PP_GCM_ACTION_FROM_NOTI, true);
            i.putExtra(PP_GCM_ACTION_NOTIFI_ID, intent.getExtras().getString(PP_GCM_ACTION_NOTIFI_ID));
            i.putExtra(PP_GCM_ACTION_TYPE, msgType);
            i.putExtra(PP_GCM_ACTION_TITLE, intent.getExtras().getString(PP_GCM_ACTION_TITLE));
            i.putExtra(PP_GCM_ACTION_CONTENT, intent.getExtras().getString(PP_GCM_ACTION_CONTENT));
            if(!TextUtils.isEmpty(intent.getExtras().getString(PP_GCM_ACTION_URL)))
                i.putExtra(PP_GCM_ACTION_URL, intent.getExtras().getString(PP_GCM_ACTION_URL));
            i.putExtra(PP_GCM_ACTION_EXTRAINFO, intent.getExtras().getString(PP_GCM_ACTION_EXTRAINFO));
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent pending = PendingIntent.getActivity(context, msgType.ordinal(), i, PendingIntent.FLAG_CANCEL_CURRENT);
            mBuilder.setContentIntent(pending);
            mBuilder.setWhen( System.currentTimeMillis() );

            // setOngoing is only called with true; otherwise the builder keeps its default of not
            // ongoing.
            if(gcm.isOnGoing())
                mBuilder.setOngoing(gcm.isOnGoing());
            mBuilder.setAutoCancel(gcm.autoCancel());
            mBuilder.setOnlyAlertOnce(gcm.onlyAlertOnce());
        }
        catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        
        // The collapsed view fills the layout's background, icon, title, content and date, with
        // the message's colours.
        RemoteViews remoteView = new RemoteViews(context.getPackageName(), ResourceUtil.get_layout("pp_gcm_notification_normal"));
        remoteView.setImageViewBitmap(ResourceUtil.get_id("pp_gcm_normal_background"), bgImage);
        remoteView.setImageViewBitmap(ResourceUtil.get_id("pp_gcm_normal_large_icon"), largeNotificationIcon);
        remoteView.setTextViewText(ResourceUtil.get_id("pp_gcm_normal_title"), gcm.getTitleForHtml());
        remoteView.setTextViewText(ResourceUtil.get_id("pp_gcm_normal_content"), gcm.getContentForHtml());
        // setLong invokes setTime(long) on the date view through RemoteViews. The view in the
        // layout must offer that method as remotable, or the notification fails to inflate.
        remoteView.setLong(ResourceUtil.get_id("pp_gcm_normal_date"), "setTime",timeStamp);
        remoteView.setTextColor(ResourceUtil.get_id("pp_gcm_normal_title"), gcm.getTitleColor());
        remoteView.setTextColor(ResourceUtil.get_id("pp_gcm_normal_content"), gcm.getContentColor());
        remoteView.setTextColor(ResourceUtil.get_id("pp_gcm_normal_date"), gcm.getContentColor());        
        mBuilder.setContent(remoteView); //collapsed view 
        mBuilder.setPriority(gcm.getNotificationPriority());
        
        // The expanded view needs both API 16 and a loaded picture; otherwise the collapsed
        // notification is posted as built.
        if (Build.VERSION.SDK_INT >= VERSION_CODES_JELLYBEAN && urlImage != null) {
            //jelly bean 이상만 적용되는 기능 
            expandNotification = mBuilder.build();
            // bigContentView is set on the already built Notification, after build(). It repeats
            // the collapsed fields and adds the big picture.
            RemoteViews expandView = new RemoteViews(context.getPackageName(), ResourceUtil.get_layout("pp_gcm_notification_expand"));
            expandView.setImageViewBitmap(ResourceUtil.get_id("pp_gcm_expand_background"), bgImage);
            expandView.setImageViewBitmap(ResourceUtil.get_id("pp_gcm_expand_big_picture"), urlImage);
            expandView.setImageViewBitmap(ResourceUtil.get_id("pp_gcm_expand_large_icon"), largeNotificationIcon);
            expandView.setTextViewText(ResourceUtil.get_id("pp_gcm_expand_title"), gcm.getTitleForHtml());
            expandView.setTextViewText(ResourceUtil.get_id("pp_gcm_expand_content"), gcm.getContentForHtml());
            expandView.setLong(ResourceUtil.get_id("pp_gcm_expand_date"), "setTime",timeStamp);
            expandView.setTextColor(ResourceUtil.get_id("pp_gcm_expand_title"), gcm.getTitleColor());
            expandView.setTextColor(ResourceUtil.get_id("pp_gcm_expand_content"), gcm.getContentColor());
            expandView.setTextColor(ResourceUtil.get_id("pp_gcm_expand_date"), gcm.getContentColor());
            expandNotification.bigContentView = expandView; // bigContentView 에 set 해줘야함
            nm.notify(notiId, 0, expandNotification);
        }
        else
            nm.notify(notiId, 0, mBuilder.build());
    }
    
    /**
     * Posts a standard notification with title, text and large icon, tagged notiId with id 0.
     * Sound, vibration and lights follow the same rules as the non-custom-sound branch of
     * generateExpandNotification; no custom sound resource is checked here.
     */
    public static void generateNotification(Context context, PPGCMContainer gcm, Intent intent, String notiId) {
        int icon;
        Bitmap largeNotificationIcon;
        
        icon = context.getResources().getIdentifier("gcm_notification_icon", "drawable", context.getPackageName());
        largeNotificationIcon = getNotificationIcon(context, "gcm_notification_large_icon", gcm.getNotificationLargeIcon());
        
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        
        mBuilder.setSmallIcon(icon); //화면상단에 띄우는 small 아이콘 
        // The large icon may be null when neither the URL nor the gcm_notification_large_icon
        // drawable gives a bitmap.
        mBuilder.setLargeIcon(largeNotificationIcon);
        mBuilder.setTicker(gcm.getTitleForHtml()); //푸시메시지가 도착했을때 Notification bar에 summary로 보여주는 text
        mBuilder.setContentTitle(gcm.getTitleForHtml()); //collapsed view
        mBuilder.setContentText(gcm.getContentForHtml()); //collapsed view
        
        // DEFAULT_VIBRATE is cleared when the message has its own pattern or VIBRATE is not
        // granted, exactly as in the expanded builder.
        if(UIHelper.checkManifestPermission(context, android.Manifest.permission.VIBRATE.toString())) {
            mBuilder.setDefaults(gcm.getNotificationOptions());
            if(gcm.getVibrates() != null)
            {
                mBuilder.setDefaults(gcm.getNotificationOptions() & ~Notification.DEFAULT_VIBRATE);
                mBuilder.setVibrate(gcm.getVibrates());
            }
            if(gcm.getLight() != null)
                mBuilder.setLights(gcm.getLight()[0], gcm.getLight()[1], gcm.getLight()[2]);
        } else {
            mBuilder.setDefaults(gcm.getNotificationOptions() & ~Notification.DEFAULT_VIBRATE);
        }
            
        try
        {
            Class<?> gcmClass = Class.forName("com.brareno.ui.activity.PPGCMGatewayActivity");
            PPGCMGatewayActivity.MSGTYPE msgType = (PPGCMGatewayActivity.MSGTYPE) intent.getExtras().get(PP_GCM_ACTION_TYPE);
            Intent i = new Intent(context, gcmClass);
            i.putExtra(PP_GCM_ACTION_FROM_NOTI, true);
            i.putExtra(PP_GCM_ACTION_NOTIFI_ID, intent.getExtras().getString(PP_GCM_ACTION_NOTIFI_ID));
            i.putExtra(PP_GCM_ACTION_TYPE, msgType);
            i.putExtra(PP_GCM_ACTION_TITLE, intent.getExtras().getString(PP_GCM_ACTION_TITLE));
            i.putExtra(PP_GCM_ACTION_CONTENT, intent.getExtras().getString(PP_GCM_ACTION_CONTENT));
            if(!TextUtils.isEmpty(intent.getExtras().getString(PP_GCM_ACTION_URL)))
                i.putExtra(PP_GCM_ACTION_URL, intent.getExtras().getString(PP_GCM_ACTION_URL));
            i.putExtra(PP_GCM_ACTION_EXTRAINFO, intent.getExtras().getString(PP_GCM_ACTION_EXTRAINFO));
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent pending = PendingIntent.getActivity(context, msgType.ordinal(), i, PendingIntent.FLAG_CANCEL_CURRENT);
            mBuilder.setContentIntent(pending);
            mBuilder.setWhen( System.currentTimeMillis() );

            if(gcm.isOnGoing())
                mBuilder.setOngoing(gcm.isOnGoing());
            mBuilder.setAutoCancel(gcm.autoCancel());
            mBuilder.setOnlyAlertOnce(gcm.onlyAlertOnce());
        }
        catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        
        // The same notiId replaces an earlier notification with that tag.
        nm.notify(notiId, 0, mBuilder.build());
    }
    
    /**
     * Returns a notification without posting it; the caller passes it to notifyNotification. From
     * API 11 it uses Notification.Builder, and below that the plain constructor with
     * setLatestEventInfo.
     */
    public static Notification generateNotification(Context context, String title, String content, Intent intent, boolean silent) {
        int VERSION_CODES_HONEYCOMB = 11;
        Notification notification = null;
        if (Build.VERSION.SDK_INT >= VERSION_CODES_HONEYCOMB) {
            int icon = context.getResources().getIdentifier("gcm_notification_icon", "drawable", context.getPackageName());
            Notification.Builder notiBuilder = new Notification.Builder(context).setContentTitle(title)
                    .setTicker(title).setContentText(content).setSmallIcon(icon);
            
            // The large icon is set only when a gcm_notification_large_icon drawable exists.
            int largeIcon = context.getResources().getIdentifier("gcm_notification_large_icon", "drawable", context.getPackageName());
            if(largeIcon != 0) {
                Bitmap largeNotificationIcon = BitmapFactory.decodeResource(context.getResources(), largeIcon);
                notiBuilder.setLargeIcon(largeNotificationIcon);
            }
            
            // Built once here so a Notification exists even if loading the gateway class fails.
            // After the content intent is set it is built again.
            notification = notiBuilder.getNotification();
            if(icon == 0) {
                PPLog.v("pplus_gcm", "GCM: can't find \"gcm_notification_icon\" ");
            }
            
            Class gcmClass;
            try {
                gcmClass = Class.forName("com.brareno.ui.activity.PPGCMGatewayActivity");
                PPGCMGatewayActivity.MSGTYPE msgType = (PPGCMGatewayActivity.MSGTYPE) intent.getExtras().get(PP_GCM_ACTION_TYPE);
                Intent i = new Intent(context, gcmClass);
                i.putExtra(PP_GCM_ACTION_FROM_NOTI, true);
                i.putExtra(PP_GCM_ACTION_NOTIFI_ID, intent.getExtras().getString(PP_GCM_ACTION_NOTIFI_ID));
                i.putExtra(PP_GCM_ACTION_TYPE, msgType);
                i.putExtra(PP_GCM_ACTION_TITLE, intent.getExtras().getString(PP_GCM_ACTION_TITLE));
                i.putExtra(PP_GCM_ACTION_CONTENT, intent.getExtras().getString(PP_GCM_ACTION_CONTENT));
                if(!TextUtils.isEmpty(intent.getExtras().getString(PP_GCM_ACTION_URL)))
                    i.putExtra(PP_GCM_ACTION_URL, intent.getExtras().getString(PP_GCM_ACTION_URL));
                i.putExtra(PP_GCM_ACTION_EXTRAINFO, intent.getExtras().getString(PP_GCM_ACTION_EXTRAINFO));
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                PendingIntent pending = PendingIntent.getActivity(context, msgType.ordinal(), i, PendingIntent.FLAG_CANCEL_CURRENT);
                
                notiBuilder.setContentIntent(pending);
                notification = notiBuilder.getNotification();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            
            // when, the flags and the defaults are changed on the built object, after the
            // builder's last getNotification.
            notification.when = java.lang.System.currentTimeMillis();
            notification.flags |= Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONLY_ALERT_ONCE;
            // As in the older builder: silent true adds default sound, plus vibration with pattern
            // {500, 500} when VIBRATE is granted.
            if(silent) {
                if(UIHelper.checkManifestPermission(context, android.Manifest.permission.VIBRATE.toString())) {
                    notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
                    notification.vibrate = new long[]{500, 500};
                } else {
                    notification.defaults = Notification.DEFAULT_SOUND;
                }
            }
        }
        
        else
        {
            // Below API 11 this path matches generateNotificationOlder step for step.
            int icon = context.getResources().getIdentifier("gcm_notification_icon", "drawable", context.getPackageName());
            if (icon == 0) {
                PPLog.v("pplus_gcm", "GCM: can't find \"gcm_notification_icon\" ");
            }
            
            // The constructor takes icon, ticker text and timestamp; the title and content are
            // attached with setLatestEventInfo below.
            notification = new Notification(icon, title, java.lang.System.currentTimeMillis());
            notification.flags |= Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONLY_ALERT_ONCE;
            if(silent) {
                if(UIHelper.checkManifestPermission(context, android.Manifest.permission.VIBRATE.toString())) {
                    notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
                    notification.vibrate = new long[]{500, 500};
                } else {
                    notification.defaults = Notification.DEFAULT_SOUND;
                }
            }

            Class gcmClass;
            try {
                gcmClass = Class.forName("com.brareno.ui.activity.PPGCMGatewayActivity");
                PPGCMGatewayActivity.MSGTYPE msgType = (PPGCMGatewayActivity.MSGTYPE) intent.getExtras().get(PP_GCM_ACTION_TYPE);
                Intent i = new Intent(context, gcmClass);
                i.putExtra(PP_GCM_ACTION_FROM_NOTI, true);
                i.putExtra(PP_GCM_ACTION_NOTIFI_ID, intent.getExtras().getString(PP_GCM_ACTION_NOTIFI_ID));
                i.putExtra(PP_GCM_ACTION_TYPE, msgType);
                i.putExtra(PP_GCM_ACTION_TITLE, intent.getExtras().getString(PP_GCM_ACTION_TITLE));
                i.putExtra(PP_GCM_ACTION_CONTENT, intent.getExtras().getString(PP_GCM_ACTION_CONTENT));
                if(!TextUtils.isEmpty(intent.getExtras().getString(PP_GCM_ACTION_URL)))
                    i.putExtra(PP_GCM_ACTION_URL, intent.getExtras().getString(PP_GCM_ACTION_URL));
                i.putExtra(PP_GCM_ACTION_EXTRAINFO, intent.getExtras().getString(PP_GCM_ACTION_EXTRAINFO));
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                PendingIntent pending = PendingIntent.getActivity(context, msgType.ordinal(), i, PendingIntent.FLAG_CANCEL_CURRENT);
                notification.setLatestEventInfo(context, title, content, pending);

            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        return notification;
    }
    
    /**
     * Chooses the login path for the caller activity saved in LoginControllerDataStore, which must
     * have been stored before this runs. The checks run in order: IMEI use, then an unused device,
     * then an intentional logout, and the first true one wins.
     */
    public static void loginFlow() {
        Activity act = LoginControllerDataStore.getLoginCallerActivity();
        
        // Auto-login through PPImpl takes priority over every other path.
        if (PPCore.getInstance().isImeiused()) {
            PPLog.d("pplus_login", "loginFlow() -- imei used autoLogin");
            ((PPImpl) PPImpl.getInstanceIfValid()).autoLogin(act);
        } else if (!PPCore.getInstance().isUsedDevice()) {
            // A device never used before gets the PPWelcome screen. The cancel-callback flag is
            // the string "true", not a boolean, because goNextHistory copies it with
            // getStringExtra.
            PPLog.d("pplus_login", "loginFlow() -- PPLogin");
            Intent intent = new Intent(act, PPWelcome.class);
            intent.putExtra(UIHelper.BUNDLE_KEY_MUST_LOGIN_USER_CANCEL_CALLBACK, "true");
            // act is the saved caller itself, so goNextHistory appends no history entry for this
            // first screen.
            UIHelper.goNextHistory(act, PPWelcome.class, intent);
        } else if (PPCore.getInstance().isIntentionalLogout()){
            PPLog.d("pplus_login", "loginFlow() -- PPLogin (logout)");
            Intent intent = new Intent(act, PPLogin.class);
            intent.putExtra(UIHelper.BUNDLE_KEY_MUST_LOGIN_USER_CANCEL_CALLBACK, "true");
            UIHelper.goNextHistory(act, PPLogin.class, intent);
        } else {
            // A known device that was not logged out on purpose goes straight to auto-login.
            PPLog.d("pplus_login", "loginFlow() -- autoLogin");
            ((PPImpl) PPImpl.getInstanceIfValid()).autoLogin(act);
        }
    }
    
    public static void loginMemberAuthFlow() {
        PPLog.d("pplus_login", "welcome toast ");
        ((PPImpl) PPImpl.getInstanceIfValid()).welcomeToast();
        Activity act = LoginControllerDataStore.getLoginCallerActivity();
        // The certificate checks run only when PPCore holds a PersonCert. Without one, login
        // success is reported at once.
        if (PPCore.getInstance().getPersonCert() != null) {
            PersonCert pc = PPCore.getInstance().getPersonCert();
            // Any registered certificate (RegYn Y) opens an approval screen and returns, so
            // callDelegateLoginSuccess is not reached on that path.
            if (pc.getRegYn() == YN.Y) {
                if (pc.getRegNextYn() == YN.Y) {
                    // With days remaining, for example 3, the popup is shown with that count. At 0
                    // or fewer, PPMemberApprove opens with state "cert" and isMust "yes".
                    if (pc.getRemainDay() > 0) {
                        Intent i = new Intent(act, PPMemberApprovePopup.class);
                        i.putExtra(PPMemberApprovePopup.INTENT_KEY_CERTIFICATE_REMAIN_DATE, pc.getRemainDay());
                        act.startActivity(i);
                    } else {
                        Intent i = new Intent(act, PPMemberApprove.class);
                        i.putExtra("state", "cert");
                        i.putExtra("isMust", "yes");
                        act.startActivity(i);
                    }
                } else {
                    Intent i = new Intent(act, PPMemberApprove.class);
                    act.startActivity(i);
                }
                // Login success is left to the approval screens opened above.
                return;
            }
        }
        PPLog.d("pplus_login", "Login Success... ");
        ((PPImpl) PPImpl.getInstanceIfValid()).callDelegateLoginSuccess();
    }

    public static void RequirePolicyFlow(final Activity act) {
        // The caller is saved first, so loginMemberAuthFlow and the policy screen both start from
        // this activity.
        LoginControllerDataStore.saveLoginCallerActivity(act);
        PPCore.getInstance().getPolicyStatus(new ApiCallbackAdapter<PolicyStatus>() {
            @Override
            public void onError(Throwable e) {
                // A failed policy request still continues to loginMemberAuthFlow, and no agreement
                // flag is recorded.
                PPLog.d("pplus_login", "autologin success... but, request policyStatus error..., goto onLogin() ");
                UIHelper.loginMemberAuthFlow();
            }
            
            @Override
            public void onSuccess(PolicyStatus result) {
                if(result.isAgreeRequirePolicy()) {
                    PPLog.d("pplus_login", "agree all policy..., goto onLogin ");

                    if(result.getPmangEulaYn() == YN.Y)
                      {
                      // 모든 약관에 동의한 것으로 처리
                      Utility.setAgreeAllPolicy(true);
                      }
                     else
                      {
                      // 모바일 약관/개인정보취급방침 동의로 처리
                      Utility.setAgreePolicyMobilePrivacy(true);
                      }
                    
                    UIHelper.loginMemberAuthFlow();
                } else {
                    // The caller is read back from the store, so a caller saved by another flow in
                    // the meantime is the one that opens PPPublisherPolicy.
                    Activity act = LoginControllerDataStore.getLoginCallerActivity();
                    Intent i = new Intent(act, PPPublisherPolicy.class);
                    act.startActivity(i);  
                }
            }
        });
    }
    
    /**
     * Relaunches the previous screen of a login chain. The last class name is popped from the
     * history list in this activity's intent, and that class is started from the saved caller with
     * the shortened list and the carried extras. Example: inside C with history [A, B], B is
     * started with history [A].
     */
    public static void goBackHistory(Activity act) {
        if(act.getIntent() != null) {
            // Every carried extra is read and passed on, even when null, while goNextHistory
            // copies only the extras that are present.
            ArrayList<String> dialogHistory     = (ArrayList<String>) act.getIntent().getSerializableExtra(UIHelper.BUNDLE_KEY_DIALOG_HISTORY);
            String showAutoLoginBtn             = act.getIntent().getStringExtra(UIHelper.BUNDLE_KEY_SHOW_AUTO_LOGIN_BTN);
            String autoLoginErrorStr            = act.getIntent().getStringExtra(UIHelper.BUNDLE_KEY_AUTO_LOGIN_ERROR_STR);
            String mustLoginUserCancelCallback  = act.getIntent().getStringExtra(UIHelper.BUNDLE_KEY_MUST_LOGIN_USER_CANCEL_CALLBACK);
            String isBackKeyCallback            = act.getIntent().getStringExtra(UIHelper.BUNDLE_KEY_BACK_ENABLE);            
            String prevActivityCallback         = act.getIntent().getStringExtra(UIHelper.BUNDLE_KEY_PREV_ACTIVITY);
            String isPassTokenCallback          = act.getIntent().getStringExtra(UIHelper.BUNDLE_KEY_APPROVE_TOKEN);
            AuthInfo mergeAuthInfo              = (AuthInfo) act.getIntent().getSerializableExtra(UIHelper.BUNDLE_KEY_MERGE_AUTH_INFO);
            
            // An absent or empty history starts nothing.
            if(dialogHistory != null && dialogHistory.size() > 0) {
                String targetDialog = dialogHistory.get(dialogHistory.size() - 1 );
                dialogHistory.remove(dialogHistory.size() - 1 ); //이전 Activity 제거
                // The start goes through the saved caller, not the current activity. If none is
                // saved, nothing happens.
                act = LoginControllerDataStore.getLoginCallerActivity();
                
                if(act != null) {
                    try {
                        // The history stores fully qualified class names, so Class.forName can
                        // turn them back into intent targets. An unknown name is only logged.
                        Class<?> className = Class.forName(targetDialog);
                        Intent i = new Intent(act, className);
                        i.putExtra(UIHelper.BUNDLE_KEY_DIALOG_HISTORY, dialogHistory);
                        i.putExtra(UIHelper.BUNDLE_KEY_SHOW_AUTO_LOGIN_BTN, showAutoLoginBtn);                        
                        i.putExtra(UIHelper.BUNDLE_KEY_AUTO_LOGIN_ERROR_STR, autoLoginErrorStr);
                        i.putExtra(UIHelper.BUNDLE_KEY_MUST_LOGIN_USER_CANCEL_CALLBACK, mustLoginUserCancelCallback);
                        i.putExtra(UIHelper.BUNDLE_KEY_BACK_ENABLE, isBackKeyCallback);
                        i.putExtra(UIHelper.BUNDLE_KEY_PREV_ACTIVITY, prevActivityCallback);
                        i.putExtra(UIHelper.BUNDLE_KEY_APPROVE_TOKEN, isPassTokenCallback);
                        i.putExtra(UIHelper.BUNDLE_KEY_MERGE_AUTH_INFO, mergeAuthInfo);
                        act.startActivity(i);
                        
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * requestCode 0 delegates to the plain overload. Any other code is passed to
     * savedAct.startActivityForResult, so the result goes back to the saved caller and not to act.
     */
    public static void goNextHistory(Activity act, Class<?> nextClass, Intent intent, int requestCode) {
        if(requestCode == 0) {
            goNextHistory(act, nextClass, intent);
        } else {
            // Without a saved caller, nothing is started.
            Activity savedAct = LoginControllerDataStore.getLoginCallerActivity();
            if(savedAct != null) {
                // A supplied intent is used as given, and nextClass only matters when intent is
                // null.
                if(intent == null) {
                    intent = new Intent(savedAct, nextClass);
                }
                
                // History grows only when act is not the saved caller. Example: PPWelcome with
                // history [X] passes [X, PPWelcome's full class name] on to the next screen.
                if(savedAct != act) {
                    ArrayList<String> history = new ArrayList<String>();
                    if(act.getIntent() != null && act.getIntent().getSerializableExtra(UIHelper.BUNDLE_KEY_DIALOG_HISTORY) != null)
                        history = (ArrayList<String>) act.getIntent().getSerializableExtra(UIHelper.BUNDLE_KEY_DIALOG_HISTORY);
                    history.add(act.getClass().getName());
                    intent.putExtra(UIHelper.BUNDLE_KEY_DIALOG_HISTORY, history);
                }
                
                // Each carried extra is copied only when it is present in act's intent, so an
                // extra already placed in a supplied intent is kept otherwise.
                if(act.getIntent() != null && act.getIntent().getStringExtra(UIHelper.BUNDLE_KEY_SHOW_AUTO_LOGIN_BTN) != null) {
                    String showAutoLoginBtn = act.getIntent().getStringExtra(UIHelper.BUNDLE_KEY_SHOW_AUTO_LOGIN_BTN);
                    intent.putExtra(UIHelper.BUNDLE_KEY_SHOW_AUTO_LOGIN_BTN, showAutoLoginBtn);
                }
                
                if(act.getIntent() != null && act.getIntent().getStringExtra(UIHelper.BUNDLE_KEY_AUTO_LOGIN_ERROR_STR) != null) {
                    String autoLoginErrorStr = act.getIntent().getStringExtra(UIHelper.BUNDLE_KEY_AUTO_LOGIN_ERROR_STR);
                    intent.putExtra(UIHelper.BUNDLE_KEY_AUTO_LOGIN_ERROR_STR, autoLoginErrorStr);
                }
                
                if(act.getIntent() != null && act.getIntent().getStringExtra(UIHelper.BUNDLE_KEY_MUST_LOGIN_USER_CANCEL_CALLBACK) != null) {
                    String mustLoginUserCancelCallback = act.getIntent().getStringExtra(UIHelper.BUNDLE_KEY_MUST_LOGIN_USER_CANCEL_CALLBACK);
                    intent.putExtra(UIHelper.BUNDLE_KEY_MUST_LOGIN_USER_CANCEL_CALLBACK, mustLoginUserCancelCallback);
                }
                
                if(act.getIntent() != null && act.getIntent().getStringExtra(UIHelper.BUNDLE_KEY_APPROVE_TOKEN) != null) {
                    String isPassTokenCallback = act.getIntent().getStringExtra(UIHelper.BUNDLE_KEY_APPROVE_TOKEN);
                    intent.putExtra(UIHelper.BUNDLE_KEY_APPROVE_TOKEN, isPassTokenCallback);
                }
                
                if(act.getIntent() != null && act.getIntent().getStringExtra(UIHelper.BUNDLE_KEY_BACK_ENABLE) != null) {
                    String isBackKeyCallback = act.getIntent().getStringExtra(UIHelper.BUNDLE_KEY_BACK_ENABLE);
                    intent.putExtra(UIHelper.BUNDLE_KEY_BACK_ENABLE, isBackKeyCallback);
                }
                   
                if(act.getIntent() != null && act.getIntent().getStringExtra(UIHelper.BUNDLE_KEY_PREV_ACTIVITY) != null) {
                    String prevActivityCallback = act.getIntent().getStringExtra(UIHelper.BUNDLE_KEY_PREV_ACTIVITY);
                    intent.putExtra(UIHelper.BUNDLE_KEY_PREV_ACTIVITY, prevActivityCallback);
                }
                
                // merge_auth_info 도 다른 값들과 같은 방식으로 전달
                if(act.getIntent() != null && act.getIntent().getSerializableExtra(UIHelper.BUNDLE_KEY_MERGE_AUTH_INFO) != null) {
                    AuthInfo mergeAuthInfo = (AuthInfo) act.getIntent().getSerializableExtra(UIHelper.BUNDLE_KEY_MERGE_AUTH_INFO);
                    intent.putExtra(UIHelper.BUNDLE_KEY_MERGE_AUTH_INFO, mergeAuthInfo);
                }
                
                // The start goes through the saved caller even when act is a different screen.
                savedAct.startActivityForResult(intent, requestCode);    
            }
        }
    }
    
    /**
     * Same chaining as the request-code overload, but the next screen is started without a result.
     */
    public static void goNextHistory(Activity act, Class<?> nextClass, Intent intent) {
        Activity savedAct = LoginControllerDataStore.getLoginCallerActivity();
        if(savedAct != null) {
            if(intent == null) {
                intent = new Intent(savedAct, nextClass);
            }
            
            // The same history rule applies: act's class name is appended only when act is not the
            // saved caller.
            if(savedAct != act) {
                ArrayList<String> history = new ArrayList<String>();
                if(act.getIntent() != null && act.getIntent().getSerializableExtra(UIHelper.BUNDLE_KEY_DIALOG_HISTORY) != null)
                    history = (ArrayList<String>) act.getIntent().getSerializableExtra(UIHelper.BUNDLE_KEY_DIALOG_HISTORY);
                history.add(act.getClass().getName());
                intent.putExtra(UIHelper.BUNDLE_KEY_DIALOG_HISTORY, history);
            }
            
            if(act.getIntent() != null && act.getIntent().getStringExtra(UIHelper.BUNDLE_KEY_SHOW_AUTO_LOGIN_BTN) != null) {
                String showAutoLoginBtn = act.getIntent().getStringExtra(UIHelper.BUNDLE_KEY_SHOW_AUTO_LOGIN_BTN);
                intent.putExtra(UIHelper.BUNDLE_KEY_SHOW_AUTO_LOGIN_BTN, showAutoLoginBtn);
            }
            
            if(act.getIntent() != null && act.getIntent().getStringExtra(UIHelper.BUNDLE_KEY_AUTO_LOGIN_ERROR_STR) != null) {
                String autoLoginErrorStr = act.getIntent().getStringExtra(UIHelper.BUNDLE_KEY_AUTO_LOGIN_ERROR_STR);
                intent.putExtra(UIHelper.BUNDLE_KEY_AUTO_LOGIN_ERROR_STR, autoLoginErrorStr);
            }
            
            if(act.getIntent() != null && act.getIntent().getStringExtra(UIHelper.BUNDLE_KEY_MUST_LOGIN_USER_CANCEL_CALLBACK) != null) {
                String mustLoginUserCancelCallback = act.getIntent().getStringExtra(UIHelper.BUNDLE_KEY_MUST_LOGIN_USER_CANCEL_CALLBACK);
                intent.putExtra(UIHelper.BUNDLE_KEY_MUST_LOGIN_USER_CANCEL_CALLBACK, mustLoginUserCancelCallback);
            }
            
            if(act.getIntent() != null && act.getIntent().getStringExtra(UIHelper.BUNDLE_KEY_APPROVE_TOKEN) != null) {
                String isPassTokenCallback = act.getIntent().getStringExtra(UIHelper.BUNDLE_KEY_APPROVE_TOKEN);
                intent.putExtra(UIHelper.BUNDLE_KEY_APPROVE_TOKEN, isPassTokenCallback);
            }
            
            if(act.getIntent() != null && act.getIntent().getStringExtra(UIHelper.BUNDLE_KEY_BACK_ENABLE) != null) {
                String isBackKeyCallback = act.getIntent().getStringExtra(UIHelper.BUNDLE_KEY_BACK_ENABLE);
                intent.putExtra(UIHelper.BUNDLE_KEY_BACK_ENABLE, isBackKeyCallback);
            }
            
            if(act.getIntent() != null && act.getIntent().getStringExtra(UIHelper.BUNDLE_KEY_PREV_ACTIVITY) != null) {
                String prevActivityCallback = act.getIntent().getStringExtra(UIHelper.BUNDLE_KEY_PREV_ACTIVITY);
                intent.putExtra(UIHelper.BUNDLE_KEY_PREV_ACTIVITY, prevActivityCallback);
            }
            
            // merge_auth_info 도 다른 값들과 같은 방식으로 전달
            if(act.getIntent() != null && act.getIntent().getSerializableExtra(UIHelper.BUNDLE_KEY_MERGE_AUTH_INFO) != null) {
                AuthInfo mergeAuthInfo = (AuthInfo) act.getIntent().getSerializableExtra(UIHelper.BUNDLE_KEY_MERGE_AUTH_INFO);
                intent.putExtra(UIHelper.BUNDLE_KEY_MERGE_AUTH_INFO, mergeAuthInfo);
            }
            
            // The next screen is always started from the saved caller.
            savedAct.startActivity(intent);    
        }
    }
    
    /**
     * True only when the history holds at least two entries. With one entry this returns false,
     * even though goBackHistory would still pop and open it.
     */
    public static boolean haveBackHistory(Activity act) {
        if(act.getIntent() != null) {
            ArrayList<String> dialogHistory = (ArrayList<String>) act.getIntent().getSerializableExtra(UIHelper.BUNDLE_KEY_DIALOG_HISTORY);
            if(dialogHistory != null && dialogHistory.size() > 1 ) {
                return true;
            }
        }
        return false;
    }
    
    public static void goOAuthProcess(Activity act, Class<?> nextClass, String prev, String type, String provider) {
        goOAuthProcess(act, nextClass, prev, type, provider, 0);
    }
    
    /**
     * Always builds an intent for PPLoginSNS from the saved caller. The previous screen, login
     * type and provider go in as string extras, and the result is handed to goNextHistory.
     */
    public static void goOAuthProcess(Activity act, Class<?> nextClass, String prev, String type, String provider, int requestCode) {
        Activity callerAct = LoginControllerDataStore.getLoginCallerActivity();
        // The intent is built against the saved caller, because goNextHistory starts it from
        // there.
        Intent i = new Intent(callerAct, PPLoginSNS.class);
        i.putExtra(UIHelper.BUNDLE_KEY_PREV_ACTIVITY, prev);
        i.putExtra(UIHelper.BUNDLE_KEY_SNS_LOGIN_TYPE, type);
        i.putExtra(UIHelper.BUNDLE_KEY_SNS_PROVIDER, provider);
        
        // merge_auth_info 도 다음 화면으로 전달
        if(act.getIntent() != null && act.getIntent().getSerializableExtra(UIHelper.BUNDLE_KEY_MERGE_AUTH_INFO) != null) {
            i.putExtra(UIHelper.BUNDLE_KEY_MERGE_AUTH_INFO, act.getIntent().getSerializableExtra(UIHelper.BUNDLE_KEY_MERGE_AUTH_INFO));
        }
        
        // requestCode 0, the default of the short overload, makes goNextHistory start the screen
        // without a result.
        goNextHistory(act, PPLoginSNS.class, i, requestCode);
    }
    
    /**
     * Opens one of four profile editors by exact type name: "nickname", "gender", "image" or
     * "area". profileType must not be null. NEW_TASK allows ctx to be a non-activity context.
     */
    public static void openProfile(Context ctx, String profileType, PPCallback callback) {
        if(profileType.equals("nickname")) {
            Intent i = new Intent(ctx, PPSetProfileNickname.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(i);
        } else if(profileType.equals("gender")) {
            Intent i = new Intent(ctx, PPSetProfileGender.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(i);
        } else if(profileType.equals("image")) {
            Intent i = new Intent(ctx, PPSetProfileImage.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(i);
        } else if(profileType.equals("area")) {
            Intent i = new Intent(ctx, PPSetProfileArea.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(i);
        } else {
            // An unknown type starts nothing and does not store the callback.
            return;
        }
        // The callback is stored after the editor has been started, under
        // CallbackManager.OPEN_PROFILE.
        CallbackManager.put(CallbackManager.OPEN_PROFILE, callback);
    }
    
    /**
     * NEW_TASK lets a non-activity context open the block screen.
     */
    public static void openFriendBlock(Context ctx) {
        Intent i = new Intent(ctx, PPFriendBlock.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(i);
    }
}
