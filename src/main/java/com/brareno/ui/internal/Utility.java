/*
 * Static helpers for the SDK's UI layer. Most of them share one private SharedPreferences file,
 * which holds policy-agreement flags, pending store transactions, banner-hiding days, saved
 * alarms, the push flag and certification info. Nearly every method reaches the app context, the
 * login member and the config through PPCore.getInstance(), so PPCore must be initialized before
 * they run. TStore and Olleh purchases are kept as a JSON map from transaction id to a key-sorted
 * map. That map carries a SHA1 made by generateTransaction, and checkHash recomputes it before
 * verifyTStore or verifyOllehStore settles each entry in turn. Outcomes of asynchronous server
 * calls go to JSONManager or to the PPDelegate rather than back to the caller.
 */
package com.brareno.ui.internal;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.brareno.core.ApiCallback;
import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.LogLevel;
import com.brareno.core.PPCallback;
import com.brareno.core.PPConfig;
import com.brareno.core.PlatformCode;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.exception.MarketFailException;
import com.brareno.core.exception.RequestFailException;
import com.brareno.core.exception.TimeoutException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.AlarmSavedData;
import com.brareno.core.internal.model.MyArea;
import com.brareno.core.internal.model.ProfileAll;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.ContactInvitation;
import com.brareno.core.model.ErrorCode;
import com.brareno.core.model.Member;
import com.brareno.core.model.SMSMessage;
import com.brareno.core.model.purchase.VerifyResult;
import com.brareno.ui.PPDelegate;
import com.brareno.ui.PPImpl;
import com.brareno.ui.activity.PPCampaign;
import com.brareno.ui.activity.PPPurchasePopActivity;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static. The only state is the cached density ratio plus whatever sits in the
 * preference file, so every method can be called without an instance.
 */
public class Utility {

    /**
     * Namespace that getString uses to read android: attributes out of an AttributeSet.
     */
    private static final String ANDROID_SCHEMA = "http://schemas.android.com/apk/res/android";
    /**
     * Typeface that setGlobalFont applies to every descendant TextView.
     */
    public static final Typeface PP_DEFAULT_FONT = Typeface.DEFAULT;

    /**
     * Suffix appended to the shortened argument in ellipsizeCustom; its width, together with the
     * pattern's fixed text, is reserved before the argument is cut.
     */
    private static final String ellipStr = "... ";

    /**
     * 24 × 60 × 60 × 1000 ms. getLastPlayedTxt uses it to step back from today's midnight and to
     * count whole days.
     */
    static final long oneDayInMilliSeconds = 86400000L;
    /**
     * 11 × 86400000 ms. A login older than this, measured from now, is shown as a formatted date
     * instead of a relative phrase.
     */
    static final long elevenDayInMilliSeconds = 950400000L;

    /**
     * File name passed to getSharedPreferences by getSharedPref; every key written through setPref
     * or read through getPref lives in this one file.
     */
    private static final String KEY_SHARED_PREF = "pp_shared";
    /**
     * The policy and device-used keys store the strings "true" or "false"; the readers below
     * accept only the exact string "true".
     */
    public static final String KEY_SHARED_IS_AGREE_PUBLISHER_POLICY = "isAgreePublisherPolicy";
    public static final String KEY_SHARED_IS_AGREE_PRIVACY_POLICY = "isAgreePrivacyPolicy";
    public static final String KEY_SHARED_IS_AGREE_MOBILE_SERVICE_POLICY = "isAgreeMobileServicePolicy";
    public static final String KEY_SHARED_IS_DEVICE_USED = "isDeviceUsed";
    /**
     * Holds a JSON map from alarm id to AlarmSavedData, maintained by saveAlarmData,
     * removeAlarmData and loadAlarmData.
     */
    public static final String KEY_SHARED_ALARM = "KEY_SHARED_ALARM";
    public static final String KEY_SHARED_BANNER_PAYLOAD = "KEY_SHARED_BANNER_PAYLOAD";
    public static final String KEY_SHARED_CERTIFICATION_INFO = "KEY_SHARED_CERT_INFO";
    /**
     * Holds a JSON map from banner id to the last hidden day in getTotalDays units.
     */
    public static final String KEY_SHARED_BANNER_TODAY_HIDE = "KEY_SHARED_BANNER_TODAY_HIDE";

    /**
     * Field names of each element built by getAccArrayParamsOne and convertToGoogleOrder.
     */
    public static final String API_CALL_PARAM_SIGNED_DATA = "signedData";
    public static final String API_CALL_PARAM_SIGNATURE = "signature";

    /**
     * Keys inside one stored transaction map; TOKENKEY_SIGNATURE reuses the API parameter name, so
     * both spellings are the same string.
     */
    public static final String TOKENKEY_SIGNED_DATA = "signed_data";
    public static final String TOKENKEY_RECEIPT = "receipt";
    public static final String TOKENKEY_SIGNATURE = API_CALL_PARAM_SIGNATURE;
    public static final String TOKENKEY_TIME_STAMP = "time_stamp";

    public static final String TOKENKEY_APPLICATION_ID = "application_id";
    public static final String TOKENKEY_TID = "tid";
    public static final String TOKENKEY_TXID = "txid";

    /**
     * TOKENKEY_APP_ID, TOKENKEY_MEMBER_ID and TOKENKEY_TIME_STAMP are added by
     * generateTransaction. TOKENKEY_HASH holds the resulting SHA1, and TOKENKEY_PRIVATE_KEY is
     * present only while a digest is computed.
     */
    public static final String TOKENKEY_APP_ID = "app_id";
    public static final String TOKENKEY_MEMBER_ID = "member_id";
    public static final String TOKENKEY_INAPP_ID = "inapp_id";
    public static final String TOKENKEY_CURRENT_TIME = "current_time";
    public static final String TOKENKEY_HASH = "hash";
    public static final String TOKENKEY_PRIVATE_KEY = "private";
    /**
     * Value put under TOKENKEY_PRIVATE_KEY before hashing and removed afterwards. The stored map
     * therefore never contains it, and checkHash must add back this same value to reproduce the
     * digest.
     */
    public static final String TOKENKEY_PRIVATE_VALUE = "PRIVATE_SALT_PLACEHOLDER";

    public static final String TOKENKEY_SECTION_GOOGLE = "section_google";
    public static final String TOKENKEY_SECTION_MODE_GOOGLE = "google_payment";
    public static final String TOKENKEY_SECTION_MODE_EXTRA = "extra_payment";

    /**
     * Preference keys for the transaction store; sharedPreferenceName picks one according to the
     * configured PG.
     */
    public static final String TOKENKEY_SHARED_TSTORE_TRANSACTION = "tstore_transaction";
    public static final String TOKENKEY_SHARED_OLLEH_TRANSACTION = "olleh_transaction";

    /**
     * Case-insensitive and anchored at both ends. It requires letters, digits or ._%+- before the
     * @, then letters, digits, dots or hyphens, then a dot and a final part of 2 to 6 letters.
     */
    public static final Pattern VALID_EMAIL_ADDRESS_REGEX = Pattern.compile("^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$",
            Pattern.CASE_INSENSITIVE);

    /**
     * Sets the ListView's layout height to the sum of its row heights plus dividers, so the list
     * itself no longer needs to scroll. Without an adapter nothing changes.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView, boolean isRowHasSameHeight) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;

        // In same-height mode only two rows are measured: the first header stands for every
        // header, and the first content row for every content row. Example: 2 headers of 40 px, 5
        // content rows of 60 px and a 1 px divider give 80 + 300 + 6 = 386 px.
        if (isRowHasSameHeight) {
            // preset : content
            int contentRowStartIdx = listView.getHeaderViewsCount();
            // When headers exist, getAdapter returns the header-wrapping adapter. Its count and
            // positions include the header rows, so content starts at index getHeaderViewsCount().
            final int cotentRowCount = listAdapter.getCount() - contentRowStartIdx;

            if (listView.getHeaderViewsCount() > 0) {
                totalHeight += getListViewRowHeight(listAdapter.getView(0, null, listView))
                        * listView.getHeaderViewsCount();
            }

            if (cotentRowCount > 0) {
                totalHeight += getListViewRowHeight(listAdapter.getView(contentRowStartIdx, null, listView)) * cotentRowCount;
            }
            // Dividers sit only between rows, so a list of n rows has n − 1 of them.
            totalHeight += listView.getDividerHeight() * (listAdapter.getCount() - 1);

        } else {
            // Otherwise every row is inflated and measured on its own, so the cost grows with the
            // adapter's size.
            for (int i = 0; i < listAdapter.getCount(); i++) {
                View listItem = listAdapter.getView(i, null, listView);
                totalHeight += getListViewRowHeight(listItem);
            }
            totalHeight += listView.getDividerHeight() * (listAdapter.getCount() - 1);
        }

        // The list must already have LayoutParams, meaning it is attached to a parent or had
        // params set. Writing the total into them and requesting layout makes the parent give the
        // list exactly this height.
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight;
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    /**
     * A row from getView with a null convertView may have no LayoutParams. It gets MATCH_PARENT
     * width and its current height (WRAP_CONTENT if negative) before measuring.
     */
    private static int getListViewRowHeight(View listItem) {
        if (listItem.getLayoutParams() == null) {
            int height = listItem.getHeight();
            if (height < 0) {
                height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            listItem.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        }
        // A MeasureSpec of 0 is UNSPECIFIED with size 0 on both axes, so the row reports its
        // natural height without any width limit.
        listItem.measure(0, 0);
        return listItem.getMeasuredHeight();
    }

    /**
     * 디스플레이 density에 따라서 dp 값을 pixel size 로 변경시킨다. ldpi는 곱하기 0.75, hdpi는 1.5, xhdpi는
     * 2.0을 곱한다.
     */
    private static float dpToPxRatio = -1f;

    /**
     * The density is read on the first call, while the cached ratio still holds its -1 sentinel,
     * and later calls reuse it whatever Resources they pass. The product is rounded to nearest:
     * density 1.5 with 10 dp gives 15 px, and density 0.75 with 3 dp gives 2.25, which rounds to
     * 2.
     */
    public static int convertDpToPx(float dp, Resources r) {
        if (dpToPxRatio < 0) {
            dpToPxRatio = r.getDisplayMetrics().density;
        }

        int px = Math.round(dpToPxRatio * dp);
        PPLog.d("pplus", "dp" + dp + "-> px" + px);

        return px;
    }

    /**
     * getAttributeResourceValue returns the -1 default when the attribute is not a resource
     * reference. In that case the literal value is read instead, which is null when the attribute
     * is absent.
     */
    public static String getString(Resources res, AttributeSet attrs, String attrName) {
        String text = null;

        int resId = attrs.getAttributeResourceValue(ANDROID_SCHEMA, attrName, -1);
        if (resId == -1) {
            text = attrs.getAttributeValue(ANDROID_SCHEMA, attrName);
        } else {
            try {
                text = res.getString(resId);
            } catch (Resources.NotFoundException e) {
                text = res.getResourceEntryName(resId);
                PPLog.d("pplus", "resource not found. need localization?" + text);
            }
        }

        return text;
    }

    /**
     * Same fallback as getString: if the id has no string in the current configuration, its entry
     * name is returned.
     */
    public static String getResourceSafely(Resources res, int resId) {
        String string;
        try {
            string = res.getString(resId);
        } catch (Resources.NotFoundException e) {
            string = res.getResourceEntryName(resId);
        }
        return string;
    }

    /**
     * The first call saves the view's current text as its tag, and every later call formats from
     * that saved template. Repeated calls therefore replace the arguments instead of formatting
     * already formatted text. The tag must be null or a String, because it is cast.
     */
    public static void applyFormatArg(TextView view, Object... args) {
        String formatStr = (String) view.getTag();
        if (formatStr == null) {
            view.setTag(view.getText());
            formatStr = view.getText().toString();
        }
        view.setText(String.format(formatStr, args));
    }

    /**
     * Uses the same tag-held template as applyFormatArg, but the single argument is shortened by
     * ellipsizeCustom to fit the view's width.
     */
    public static void applyFormatArgWithEllipsize(TextView view, String arg) {
        String formatStr = (String) view.getTag();
        if (formatStr == null) {
            view.setTag(view.getText());
            formatStr = view.getText().toString();
        }
        view.setText(Utility.ellipsizeCustom(view, formatStr, arg));
    }

    /**
     * Date 타입의 input 을 locale string 으로 변형한 결과값을 반환 한다. input date 가 null 일경우
     * pp_not_found resource 값을 반환 한다.
     * 
     * @return Date없을 경우 : 찾을 수 없습니다. 그외 : << Date.toLocaleString method 를 따른다.>>
     */
    public static String getDateStr(Date date) {
        // A null date gives the localized pp_not_found string, looked up through ResourceUtil in
        // PPCore's context. Otherwise Date.toLocaleString formats the date in the device locale.
        return (date == null) ? PPCore.getInstance().getCtx().getResources()
                .getString(ResourceUtil.get_string("pp_not_found")) : date.toLocaleString();
    }

    /**
     * Only the language code of the default locale is compared, so Korean in any region counts.
     */
    public static boolean isKoreanLocale() {
        return Locale.getDefault().getLanguage().equals(Locale.KOREAN.getLanguage());
    }

    /**
     * TextView의 text의 내용중, 패턴에 해당하는 내용이 ellipize 된 결과값을 반환함.
     * 
     * @param tv
     *            - ellipize text를 출력할 대상 TextView
     * @param pattern
     *            - format 문자열을 가진 pattern
     * @param arg
     *            - 출력할 arg
     */
    public static String ellipsizeCustom(TextView tv, String pattern, String arg) {
        String patternStr = pattern.replaceAll("%s", ""); // holder(%s)를 제외한
                                                          // pattern
        String totalStr = String.format(pattern, arg); // 총 토탈 문자열
        // breakText returns how many leading characters of the full string fit in the view's width
        // minus padding. The view must already be measured, or that width is zero or negative.
        int totalStrCount = totalStr.length();

        float tvWriteSize = tv.getMeasuredWidth() - tv.getPaddingLeft() - tv.getPaddingRight();
        int strCount = tv.getPaint().breakText(totalStr, true, tvWriteSize, null);

        if (strCount < totalStrCount) {
            // calculate...
            final float ellipAndPattenWidth = tv.getPaint().measureText(ellipStr + patternStr);
            String ellipArg = arg.substring(0,
                    tv.getPaint().breakText(totalStr, true, tvWriteSize - ellipAndPattenWidth, null))
                    + ellipStr;
            totalStr = String.format(pattern, ellipArg);
        }
        return totalStr;
    }

    /**
     * <pre>
     * 마지막 접속후 몇일이 지났는지를 String으로 반환해주는메소드
     * 
     * 11일 이상 지났으면 pp_message_format_date 형식의 날짜를 반환
     * 
     * input: lastLoginDt
     * </pre>
     */
    public static String getLastPlayedTxt(Date lastLoginDt) {
        // A null login date is treated as today. Other dates are first checked against the
        // eleven-day cutoff from now, then compared with calendar-day boundaries.
        final Resources r = PPCore.getInstance().getCtx().getResources();
        String string = null;
        if (lastLoginDt == null) {
            string = r.getString(ResourceUtil.get_string("pp_lastplay_today"));
        } else {
            Calendar cal = Calendar.getInstance();
            final long lastLoginTime = lastLoginDt.getTime();

            if (cal.getTimeInMillis() - lastLoginTime > elevenDayInMilliSeconds) {
                string = DateFormat.format(r.getString(ResourceUtil.get_string("pp_message_format_date")),
                        lastLoginDt).toString();
            } else {
                // Clearing hour, minute and second turns the calendar into the start of today,
                // which the today/yesterday/n-days checks below compare against.
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                final long todayStartTime = cal.getTimeInMillis(); // 오늘날짜 000000
                if (lastLoginTime >= todayStartTime) {
                    string = r.getString(ResourceUtil.get_string("pp_lastplay_today"));
                } else if (lastLoginTime >= todayStartTime - oneDayInMilliSeconds) {
                    string = r.getString(ResourceUtil.get_string("pp_lastplay_yesterday"));
                } else {
                    // Whole days between the login and today's midnight, plus one for the partial
                    // day. Example: a login 2.5 days before today's midnight gives 2 + 1 = 3,
                    // shown through pp_lastplay_ndaysago. A result of 11 or more switches to the
                    // date form.
                    int dayDIff = (int) ((todayStartTime - lastLoginTime) / oneDayInMilliSeconds) + 1;
                    if (dayDIff >= 11) {
                        string = DateFormat.format(r.getString(ResourceUtil.get_string("pp_message_format_date")),
                                lastLoginDt).toString();
                    } else {
                        string = r.getString(ResourceUtil.get_string("pp_lastplay_ndaysago"), dayDIff);
                    }
                }
            }
        }
        return string;
    }

    /**
     * <pre>
     *  순위타이틀을 획득하는 콜. 0일때는 순위가 없는경우 
     *  input: rank
     *  output : 가. 상위표현, 순위가 있는경우  \n
     *           나. 비교적으로 하위표현, 순위가 없는경우
     * </pre>
     */
    public static String getRatioTitle(long rank, long totalPlayers, final Resources r) {
        // Rank 0 means no rank. Otherwise getAbsRatio picks the wording: for rank 30 of 100 the
        // ratio is 30, which is ≤ 50, so the top wording is used; for rank 51 of 100 it is 51, so
        // the bottom wording is used.
        String strRatioTitle = null;
        if (rank == 0) {
            strRatioTitle = r.getString(ResourceUtil.get_string("pp_rank_not_exist_compare"));
        } else {
            if (getAbsRatio(rank, totalPlayers) <= 50) {
                strRatioTitle = r.getString(ResourceUtil.get_string("pp_position_top"));
            } else {
                strRatioTitle = r.getString(ResourceUtil.get_string("pp_position_bottom"));
            }
        }

        return strRatioTitle;
    }

    /**
     * <pre>
     * 서버에서 보내온 Rank값을 -> ratio 값으로 변환하는 메소드 
     * 순위를 1 ~ 50% 사이의 값으로 변환해준다
     * 
     * * 절대 비율 0 ~ 50 : 상위 ratio %
     * * 절대 비율 51 ~ 100 : 하위 (100 - 절대 비율) %
     * </pre>
     * @param rank 서버로부터 받은 rank값
     * @param totalPlayers 서버로부터 받은 totalPlayers값
     * @return 변환된 ratio. 순위가 없으면 1
     */
    public static int convertRankToRatio(long rank, long totalPlayers) {
        // Folds the percentile into 1..50 for ranks from 1 to totalPlayers. Rank 80 of 100 gives
        // 80, folded to 20 (bottom 20 %). Rank 100 of 100 gives 100, folded to 0, then raised to
        // 1. Rank 0 returns 1 without any computation.
        int ratio = 1;
        if (rank == 0) {
            /* 순위가 없는경우 */
        } else {
            ratio = getAbsRatio(rank, totalPlayers);
            if (ratio > 50) {
                ratio = 100 - ratio;
                if (ratio == 0) {
                    ratio = 1;
                }
            }
        }
        return ratio;
    }

    /**
     * <pre>
     * 서버에서 보내온 Rank값으로 -> 퍼센트값을 구하는 메소드 
     * * 100/totalPlayers * rank = ratio
     * </pre>
     * 
     * @param myRank
     *            해당유저의 rank
     * @param totalPlayers
     *            모든유저수
     */
    public static int getAbsRatio(long myRank, long totalPlayers) {
        // ceil(100 · rank / totalPlayers), with totalPlayers 0 treated as 1. The product is taken
        // in long arithmetic before the division is done in double. Example: rank 3 of 7 gives 300
        // / 7 = 42.86, which rounds up to 43.
        return (int) Math.ceil((double) (100 * myRank) / ((totalPlayers == 0) ? 1 : totalPlayers));
    }

    /**
     * 지역이름을 반환 하는 메소드 지역이름이 없으면 미설정으로 표시한다.
     * 
     * @return String 지역명. 서울특별시 등..
     */
    public static String getAreaNameTxt(final Resources r) {
        // A null area name from PPCore is replaced by the localized pp_district_unknown string.
        String areaName = PPCore.getInstance().getAreaName();
        if (areaName == null) {
            areaName = r.getString(ResourceUtil.get_string("pp_district_unknown"));
        }

        return areaName;
    }

    /**
     * resource id로부터 bitmap Drawable 을 생성한다. @param resImage @param res @return BitmapDrawable
     */
    public static BitmapDrawable getBitmapDrawable(int resImage, Resources res) {
        // Decodes the image resource to a bitmap and wraps it in a drawable.
        return new BitmapDrawable(BitmapFactory.decodeResource(res, resImage));
    }

    /**
     * Returns the pp_img_profile_big dimension in pixels as both width and height.
     */
    public static int[] getBigProfileImageCoord(Resources res) {
        final int customImgCoordSize = res.getDimensionPixelSize(ResourceUtil.get_dimen("pp_img_profile_big"));
        return new int[] { customImgCoordSize, customImgCoordSize };
    }

    /**
     * 수량을 int로 변환한다. 0이면 1을 반환한다.
     * 
     * @param ppCurrency
     * @return int로 변환된 수량
     */
    public static int getPPQuantity(long ppCurrency) {
        // An amount of 0 is reported as 1; other amounts are narrowed to int.
        if (ppCurrency == 0) {
            return 1;
        } else {
            return (int) ppCurrency;
        }
    }

    /**
     * 이미지를 assets에서 가져와 BitmapDrawable 객체로 치환한다.
     * 
     * @param context
     * @param imgPath
     * @return
     */
    public static BitmapDrawable loadImgToAsset(Context context, String imgPath) {
        // Returns null when the asset cannot be opened. Otherwise the stream is decoded and then
        // closed through Util.closeQuietly.
        AssetManager assets = context.getAssets();
        InputStream is;
        try {
            is = assets.open(imgPath);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        BitmapDrawable d = new BitmapDrawable(BitmapFactory.decodeStream(is));
        Util.closeQuietly(is);
        return d;
    }

    /**
     * 서버가 접근 가능한지 체크한다.
     * 
     * @return false/true 로 결과가 반환된다.
     */
    public static boolean checkHttpConnection(String sURL) {

        // Reading the response code sends the request, GET by default, and only status 200 gives
        // true. Malformed URLs and I/O errors fall through to false, and the finally block
        // disconnects whenever a connection was created.
        HttpURLConnection httpCon = null;
        try {
            URL url = new URL(sURL.toString());
            URLConnection urlCon = (URLConnection) url.openConnection();

            httpCon = (HttpURLConnection) urlCon;
            if (httpCon.getResponseCode() == HttpURLConnection.HTTP_OK) {
                return true;
            } else {
                return false;
            }
        } catch (MalformedURLException e) {
        } catch (IOException e) {
        } finally {
            if (httpCon != null) {
                httpCon.disconnect();
            }
        }
        return false;
    }

    /**
     * commit writes synchronously, so a getPref that follows this call already sees the new value.
     */
    private static void setPref(Context ctx, String key, String val) {
        SharedPreferences pref = getSharedPref(ctx);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, val);
        editor.commit();
    }

    /**
     * shared preference에 저장된 값을 반환한다. 만약 값이 존재하지않으면 null이 반환된다.
     * 
     * @param ctx
     * @param key
     * @return
     */
    private static String getPref(Context ctx, String key) {
        // An absent key gives null, and each caller in this class treats null as not set.
        SharedPreferences pref = getSharedPref(ctx);
        String result = pref.getString(key, null);
        return result;
    }

    private static SharedPreferences getSharedPref(Context ctx) {
        // The same MODE_PRIVATE file is opened for every key, so all stored settings share one
        // file.
        SharedPreferences pref = ctx.getSharedPreferences(KEY_SHARED_PREF, Context.MODE_PRIVATE);
        return pref;
    }

    /**
     * 문자열의 SHA1 해시값을 16진수 문자열로 반환한다.
     * 
     * @param s
     *            - 해시할 문자열
     * @return 알고리즘을 사용할 수 없으면 null.
     */
    private static String getSHA1(String s) {
        // Hashes the string's bytes in the platform default charset. BigInteger with signum 1
        // reads the digest as a non-negative number, so toString(16) produces hex with no minus
        // sign but also without leading zero digits.
        try {
            MessageDigest sha1 = null;
            sha1 = MessageDigest.getInstance("SHA1");
            byte[] messageDigest = sha1.digest(s.getBytes());
            BigInteger number = new BigInteger(1, messageDigest);
            String sha1_ = number.toString(16);

            // Left-pads with '0' while the hex text is shorter than 32 characters.
            while (sha1_.length() < 32) {
                sha1_ = "0" + sha1_;
            }

            return sha1_;
        } catch (NoSuchAlgorithmException e) {
            // Only NoSuchAlgorithmException is caught, and it leads to a null result.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 마켓에 검증을 요청하기 위한 transaction 정보를 생성한다. app_id, member_id, time_stamp와
     * 무결성 검사용 hash 값이 추가된다.
     * 
     * @param param
     *            - transaction에 포함될 값
     */
    public static TreeMap<String, String> generateTransaction(Map<String, String> param) {
        // Copying into a TreeMap sorts the keys, so Gson writes the entries in the same order
        // every time and checkHash can rebuild identical JSON. The caller's map is not changed. A
        // login member must exist, since its id is read directly.
        TreeMap<String, String> tokenMap = new TreeMap<String, String>(param);
        String appId = "" + PPCore.getInstance().getConfig().appId;
        String memberId = "" + PPCore.getInstance().getLoginMember().getMemberId();
        String stamp = "" + System.currentTimeMillis();

        tokenMap.put(TOKENKEY_APP_ID, appId);
        tokenMap.put(TOKENKEY_MEMBER_ID, memberId);
        tokenMap.put(TOKENKEY_TIME_STAMP, stamp);
        // The private entry takes part in the hashed JSON only. It is removed below, so the
        // returned map holds the hash but not this value.
        tokenMap.put(TOKENKEY_PRIVATE_KEY, TOKENKEY_PRIVATE_VALUE);

        String temp = Util.getGson().toJson(tokenMap);
        String hash = getSHA1(temp);

        tokenMap.put(TOKENKEY_HASH, hash);
        tokenMap.remove(TOKENKEY_PRIVATE_KEY);

        return tokenMap;
    }

    /**
     * Read-modify-write of the whole JSON store under the PG's key. An entry with the same id is
     * replaced.
     */
    public static void saveTransaction(String transactionId, TreeMap<String, String> transactionMap) {
        PPLog.i("saveTransaction!");
        TreeMap<String, TreeMap<String, String>> transactionListMap = getTransactionListMap();
        transactionListMap.put(transactionId, transactionMap);

        String newTransactionList = Util.getGson().toJson(transactionListMap);
        String tokenkeySharedTransaction = sharedPreferenceName();
        Context ctx = PPCore.getInstance().getCtx();
        setPref(ctx, tokenkeySharedTransaction, newTransactionList);
    }

    /**
     * Same read-modify-write as saveTransaction. An unknown id leaves the map unchanged, but the
     * store is still rewritten.
     */
    public static void removeTransaction(String transactionId) {
        PPLog.i("pplus", "removeTransaction!");
        TreeMap<String, TreeMap<String, String>> transactionListMap = getTransactionListMap();
        transactionListMap.remove(transactionId);
        String newTransactionList = Util.getGson().toJson(transactionListMap);
        String tokenkeySharedTransaction = sharedPreferenceName();
        Context ctx = PPCore.getInstance().getCtx();
        setPref(ctx, tokenkeySharedTransaction, newTransactionList);
    }

    /**
     * Only TSTORE and OLLEHMARKET have a store key; any other PG yields null, which the
     * transaction methods then pass on as the preference key.
     */
    public static String sharedPreferenceName() {
        String tokenkeySharedTransaction = null;
        PPConfig.PG pg = PPCore.getInstance().getConfig().optionalConfig.pg;
        switch (pg) {
        case TSTORE:
            tokenkeySharedTransaction = TOKENKEY_SHARED_TSTORE_TRANSACTION;
            break;
        case OLLEHMARKET:
            tokenkeySharedTransaction = TOKENKEY_SHARED_OLLEH_TRANSACTION;
            break;
        default:
            tokenkeySharedTransaction = null;
        }
        return tokenkeySharedTransaction;
    }

    /**
     * Temporarily adds back the private entry and takes out the hash, so the map holds exactly
     * what generateTransaction hashed. It then serializes in sorted key order and compares
     * digests. Afterwards the private entry is removed and the hash restored, leaving the map as
     * it came in. The map must contain a hash entry. Example: any change to member_id after saving
     * changes the JSON and the digest, so the result is false.
     */
    public static boolean checkHash(TreeMap<String, String> transactionMap) {
        boolean result = false;

        transactionMap.put(TOKENKEY_PRIVATE_KEY, TOKENKEY_PRIVATE_VALUE);
        String hash = transactionMap.get(TOKENKEY_HASH);
        transactionMap.remove(TOKENKEY_HASH);

        String temp = Util.getGson().toJson(transactionMap);

        if (hash.equals(getSHA1(temp))) {
            result = true;
        } else {
            PPLog.d("[check] data is not consistent");
        }

        transactionMap.remove(TOKENKEY_PRIVATE_KEY);
        transactionMap.put(TOKENKEY_HASH, hash);
        return result;
    }

    /**
     * 트렌젝션 데이터를 반환한다. 타입은 TreeMap <br>
     * TreeMap의 타입은 <br>
     * <br>
     * 
     * key - transactionId<br>
     * value - transaction Map<br>
     * <br>
     * 
     * transaction Map은 TreeMap&lt;String, String&gt;이 된다. 내부 값은 아래와 같다. <br>
     * app_id, tid, inapp_id, application_id, member_id,<br>
     * txid, receipt, time_stamp, current_time, <br>
     * hash(무결성 값)
     */
    @SuppressWarnings("unchecked")
    public static TreeMap<String, TreeMap<String, String>> getTransactionListMap() {
        // The "{}" written by the reset below is only 2 characters long, so it takes the
        // short-string path and yields an empty map without parsing. The returned map is a fresh
        // object, so changes to it persist only through saveTransaction or removeTransaction.
        String tokenkeySharedTransaction = sharedPreferenceName();
        Context ctx = PPCore.getInstance().getCtx();
        String rawTransactionList = getPref(ctx, tokenkeySharedTransaction);

        TreeMap<String, TreeMap<String, String>> map = null;

        // transaction Map의 길이가 10미만일경우에는 값이 없는 것으로 간주한다.
        if (rawTransactionList == null || rawTransactionList.length() < 10) {
            map = new TreeMap<String, TreeMap<String, String>>();
        } else {
            map = Util.getGson().fromJson(rawTransactionList,
                            new TypeToken<TreeMap<String, TreeMap<String, String>>>() {
                            }.getType());

            // If the JSON parses to nothing, the stored text is reset to "{}" so later reads skip
            // parsing.
            if (map == null || map.size() == 0) {
                PPLog.d("pplus", "[check] data is null or size is 0");
                setPref(ctx, tokenkeySharedTransaction, "{}"); // 비워주고.
                map = new TreeMap<String, TreeMap<String, String>>();
            }
        }

        return map;
    }

    /**
     * 
     * 
     * @param transactionId
     *            - transaction값
     * @return transaction Map 값
     */
    public static TreeMap<String, String> getTransactionMap(String transactionId) {
        // An absent id returns null. An entry that exists but is empty is deleted from the store
        // and also returns null, so callers see both cases the same way.
        TreeMap<String, TreeMap<String, String>> transactionListMap = getTransactionListMap();
        TreeMap<String, String> transactionMap = transactionListMap.get(transactionId);

        if (transactionMap != null && transactionMap.size() == 0) {
            Utility.removeTransaction(transactionId);
            return null;
        }

        return transactionMap;
    }

    /**
     * 해당 유저의 유효한 transaction 갯수를 반환한다.
     * 
     * @return
     */
    public static int getValidTransactionCountByUser() {
        // Counts entries of the current app and member whose key equals their stored tid and whose
        // hash checks out. Entries of this user that fail either check are deleted. Entries of
        // other apps or members are neither counted nor deleted, and with no login member the
        // count is 0.
        int count = 0;
        TreeMap<String, TreeMap<String, String>> transactionListMap = getTransactionListMap();
        if (transactionListMap.size() != 0) {
            Member member = PPCore.getInstance().getLoginMember();
            if (member != null) {
                String appId = "" + PPCore.getInstance().getConfig().appId;
                String memberId = "" + member.getMemberId();

                Set<String> transactionIdKeys = transactionListMap.keySet();
                Iterator<String> keys = transactionIdKeys.iterator();
                while (keys.hasNext()) {
                    String key = keys.next();
                    TreeMap<String, String> transactionMap = transactionListMap.get(key);
                    String appIdTemp = transactionMap.get(TOKENKEY_APP_ID);
                    String memberIdTemp = transactionMap.get(TOKENKEY_MEMBER_ID);
                    String tidTemp = transactionMap.get(TOKENKEY_TID);

                    if (appId.equals(appIdTemp) && memberId.equals(memberIdTemp)) {
                        if (key.equals(tidTemp) && checkHash(transactionMap)) {
                            count++;
                        } else {
                            // removeTransaction re-reads and rewrites the store without touching
                            // transactionListMap, so the iterator over its keys stays valid.
                            removeTransaction(key);
                        }
                    }
                }
            }

        }
        return count;
    }

    /**
     * 미완료 transaction에 대한 재확인이다. <br>
     * 
     * 1) GooglePlay : GoogleplayUtil의 retryUnfinishedTransaction 호출 <br>
     * 
     * 2) TStore, Olleh : 저장된 transaction을 검증<br>
     * 
     * 3) 그 외<br>
     * ->> RetryUnfinishedPurchaseStart <br>
     * ->> RetryUnfinishedPurchaseEnd <br>
     */
    public static void checkUnfinishedTransaction() {
        // Posted to PPCore's handler with a 50 ms delay, so the work and the delegate calls run on
        // that handler's thread after this method returns. Start is reported first. GOOGLEPLAY is
        // handed to GoogleplayUtil through reflection, TSTORE and OLLEHMARKET walk the stored
        // transactions, and any other PG reports End at once.
        PPCore.getInstance().getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Utility.callDelegateOnRetryUnfinishedPurchaseStart();
                PPConfig.PG pg = PPCore.getInstance().getConfig().optionalConfig.pg;
                if (pg == PPConfig.PG.GOOGLEPLAY || pg == PPConfig.PG.TSTORE || pg == PPConfig.PG.OLLEHMARKET) {
                    if (pg == PPConfig.PG.GOOGLEPLAY) {
                        ggRetryUnfinishedTransaction();
                    } else if (pg == PPConfig.PG.TSTORE || pg == PPConfig.PG.OLLEHMARKET) {
                        etcRetryUnfinishedTransaction();
                    }
                } else {
                    Utility.callDelegateOnRetryUnfinishedPurchaseEnd();
                }
            }
        }, 50);
    }

    /**
     * 미완료 아이템의 개수를 파악한다.
     */
    public static void checkUnfinishedTransactionItemCount() {
        // Same 50 ms handler dispatch as checkUnfinishedTransaction. GOOGLEPLAY goes through
        // reflection, TSTORE and OLLEHMARKET count valid stored transactions, and any other PG
        // reports 0.
        PPCore.getInstance().getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                PPConfig.PG pg = PPCore.getInstance().getConfig().optionalConfig.pg;
                if (pg == PPConfig.PG.GOOGLEPLAY || pg == PPConfig.PG.TSTORE || pg == PPConfig.PG.OLLEHMARKET) {
                    if (pg == PPConfig.PG.GOOGLEPLAY) {
                        ggRetryUnfinishedTransactionCount();
                    } else if (pg == PPConfig.PG.TSTORE || pg == PPConfig.PG.OLLEHMARKET) {
                        // 해당 유저의 유효한 transaction 개수를 전달한다.
                        etcUnfinishedTransactionCount();
                    }
                } else {
                    callDelegateUnfinishedPurchaseItemCount(0);
                }
            }
        }, 50);
    }

    /**
     * 저장된 transaction(TStore, Olleh)을 차례로 검증한다. <br>
     * ->> RetryUnfinishedPurchaseEnd <br>
     */
    public static void etcRetryUnfinishedTransaction() {
        // 1. getTransactionData
        TreeMap<String, TreeMap<String, String>> transactionListMap = getTransactionListMap();

        // 2. Data Exist?
        if (transactionListMap.size() == 0) {
            // With an empty store or no login member, End is reported at once. Otherwise the keys
            // are handed to iteratedVerifying, which processes them one at a time.
            callDelegateOnRetryUnfinishedPurchaseEnd();
        } else {
            PPLog.d("[check] data " + transactionListMap.size());

            Member member = PPCore.getInstance().getLoginMember();
            if (member == null) {
                callDelegateOnRetryUnfinishedPurchaseEnd();
            } else {
                Set<String> transactionIdKeys = transactionListMap.keySet();
                final Iterator<String> keys = transactionIdKeys.iterator();
                iteratedVerifying(transactionListMap, keys);
            }
        }
    }

    /**
     * Reports 0 when there is no data or no member. Otherwise it reports
     * getValidTransactionCountByUser, which also deletes this user's invalid entries.
     */
    public static void etcUnfinishedTransactionCount() {
        TreeMap<String, TreeMap<String, String>> transactionListMap = getTransactionListMap();

        if (transactionListMap.size() == 0) {
            callDelegateUnfinishedPurchaseItemCount(0);
        } else {
            PPLog.d("[check] data " + transactionListMap.size());
            Member member = PPCore.getInstance().getLoginMember();
            if (member == null) {
                callDelegateUnfinishedPurchaseItemCount(0);
            } else {
                callDelegateUnfinishedPurchaseItemCount(getValidTransactionCountByUser());
            }
        }
    }

    /**
     * 트렌젝션 데이터를 기반으로 검증을 iterate 돈다.
     * 
     * @param transactionListMap
     * @param keys
     */
    private static void iteratedVerifying(final Map<String, TreeMap<String, String>> transactionListMap,
            final Iterator<String> keys) {
        // Each verification's callback calls this method again, so requests run one after another
        // and the next starts only after the previous answer arrives. End is reported when the
        // keys run out, or earlier from a network error in the callback.
        if (keys.hasNext()) { // 계속 key가 있으면
            String transactionId = keys.next();
            verifyingFromSavedTransaction(transactionListMap, keys, transactionId);
        } else {
            callDelegateOnRetryUnfinishedPurchaseEnd();
        }
    }

    /**
     * 트렌젝션 데이터 기반으로 검증을 수행한다.
     * 
     * @param transactionListMap
     * @param keys
     * @param transactionId
     */
    private static void verifyingFromSavedTransaction(final Map<String, TreeMap<String, String>> transactionListMap,
            final Iterator<String> keys, final String transactionId) {
        // If the member logged out mid-walk, the pass ends with End and the remaining keys are
        // left unprocessed.
        Member member = PPCore.getInstance().getLoginMember();
        if (member == null) {
            callDelegateOnRetryUnfinishedPurchaseEnd();
        } else {
            final TreeMap<String, String> transactionMap = transactionListMap.get(transactionId);
            String appId = "" + PPCore.getInstance().getConfig().appId;
            String memberId = "" + member.getMemberId();

            final String storeInAppId = transactionMap.get(Utility.TOKENKEY_INAPP_ID);
            String appIdTemp = transactionMap.get(TOKENKEY_APP_ID);
            String memberIdTemp = transactionMap.get(TOKENKEY_MEMBER_ID);
            String tid = transactionMap.get(TOKENKEY_TID);
            final String time = transactionMap.get(TOKENKEY_CURRENT_TIME);
            // current_time must hold a decimal long. Long.valueOf throws NumberFormatException
            // otherwise, before any of the checks below.
            final long ltime = Long.valueOf(time);

            // passing variable (store별 검증 파라미터)
            final String applicationId = transactionMap.get(TOKENKEY_APPLICATION_ID);
            final String txid = transactionMap.get(TOKENKEY_TXID);
            final String receipt = transactionMap.get(TOKENKEY_RECEIPT);

            // Entries of another app or member are skipped and kept in storage.
            if (appId.equals(appIdTemp) && memberId.equals(memberIdTemp)) {
                // A key that differs from its stored tid, or a failed hash, gets the entry
                // deleted, and the walk moves on to the next key.
                if (!(transactionId.equals(tid)) || !(Utility.checkHash(transactionMap))) {
                    PPLog.d("pplus_iap", "[check] warning");
                    Utility.removeTransaction(transactionId);
                    iteratedVerifying(transactionListMap, keys);
                } else {
                    ApiCallback<VerifyResult> callback = new ApiCallbackAdapter<VerifyResult>() {
                        @Override
                        public void onError(Throwable e) {
                            PPLog.d("pplus_iap", "verifyStore onError: " + e.toString());
                            // RequestFailException and TimeoutException keep the transaction and
                            // end the whole pass with End, so the remaining entries wait for the
                            // next run. Any other error deletes the entry, reports the failure and
                            // moves on.
                            if (e instanceof RequestFailException || e instanceof TimeoutException) {
                                // 네트워크 에러(timeout 포함)인 경우 transaction을 유지한 채
                                // 재시도 과정을 종료한다.
                                callDelegateOnRetryUnfinishedPurchaseEnd();
                            } else {
                                Utility.removeTransaction(transactionId);
                                JSONManager.invokeOnPurchaseFail(storeInAppId, ltime, e);
                                iteratedVerifying(transactionListMap, keys);
                            }
                        }

                        @Override
                        public void onSuccess(VerifyResult result) {
                            PPLog.d("pplus_iap", "verifyStore onSuccess : " + storeInAppId);
                            // A false result is reported as a MarketFailException with
                            // API_ERR_PAY_VERIFY. In either outcome the stored transaction is not
                            // removed by this callback.
                            if (!result.isResult()) {
                                // 검증 실패
                                PPLog.d("pplus_iap", "verifyStore (but result is false");
                                JSONManager.invokeOnPurchaseFail(storeInAppId, ltime, new MarketFailException(
                                        ErrorCode.API_ERR_PAY_VERIFY));
                            } else {
                                JSONManager.invokeOnPurchase(storeInAppId, transactionId,
                                        result.getDeveloperPayload(), result.getPurchaseToken(), ltime, false);
                            }

                            iteratedVerifying(transactionListMap, keys);
                        }
                    };

                    // TStore verification sends txid and receipt in addition to the application
                    // id; Olleh verification sends only the application id.
                    PPConfig.PG pg = PPCore.getInstance().getConfig().optionalConfig.pg;
                    if (pg == PPConfig.PG.TSTORE) {
                        PPCore.getInstance().verifyTStore(storeInAppId, transactionId, time, applicationId, txid,
                                receipt, callback);
                    } else if (pg == PPConfig.PG.OLLEHMARKET) {
                        PPCore.getInstance().verifyOllehStore(storeInAppId, transactionId, time, applicationId, callback);
                    } else {
                        throw new Error("not implemented PG: " + pg.toString());
                    }
                }
            } else {
                iteratedVerifying(transactionListMap, keys);
            }
        }
    }

    /**
     * 퍼블리셔 정책(EULA)에 대한 동의 여부를 설정한다.
     */
    public static void setAgreePublisherPolicy(boolean flag) {
        // The flag is stored as the string "true" or "false".
        Context ctx = PPCore.getInstance().getCtx();
        setPref(ctx, KEY_SHARED_IS_AGREE_PUBLISHER_POLICY, "" + flag);
    }

    /**
     * 퍼블리셔 정책(EULA)에 동의된 상태인지 체크한다.
     */
    public static boolean isAgreePublisherEula() {
        // An absent value, or any string other than "true", counts as not agreed.
        String result = getPref(PPCore.getInstance().getCtx(), KEY_SHARED_IS_AGREE_PUBLISHER_POLICY);
        return result != null && result.equals("true");
    }

    public static void setAgreePrivacyPolicy(boolean flag) {
        Context ctx = PPCore.getInstance().getCtx();
        setPref(ctx, KEY_SHARED_IS_AGREE_PRIVACY_POLICY, "" + flag);
    }

    public static boolean isAgreePrivacyEula() {
        String result = getPref(PPCore.getInstance().getCtx(), KEY_SHARED_IS_AGREE_PRIVACY_POLICY);
        return result != null && result.equals("true");
    }

    public static void setAgreeMobileServicePolicy(boolean flag) {
        Context ctx = PPCore.getInstance().getCtx();
        setPref(ctx, KEY_SHARED_IS_AGREE_MOBILE_SERVICE_POLICY, "" + flag);
    }

    public static boolean isAgreeMobileServiceEula() {
        String result = getPref(PPCore.getInstance().getCtx(), KEY_SHARED_IS_AGREE_MOBILE_SERVICE_POLICY);
        return result != null && result.equals("true");
    }

    /**
     * Writes the same flag under all three policy keys.
     */
    public static void setAgreeAllPolicy(boolean flag) {
        Context ctx = PPCore.getInstance().getCtx();
        setPref(ctx, KEY_SHARED_IS_AGREE_MOBILE_SERVICE_POLICY, "" + flag);
        setPref(ctx, KEY_SHARED_IS_AGREE_PRIVACY_POLICY, "" + flag);
        setPref(ctx, KEY_SHARED_IS_AGREE_PUBLISHER_POLICY, "" + flag);
    }

    /**
     * Writes only the mobile-service and privacy keys; the read-back afterwards only feeds the log
     * line.
     */
    public static void setAgreePolicyMobilePrivacy(boolean flag) {
        Context ctx = PPCore.getInstance().getCtx();
        setPref(ctx, KEY_SHARED_IS_AGREE_MOBILE_SERVICE_POLICY, "" + flag);
        setPref(ctx, KEY_SHARED_IS_AGREE_PRIVACY_POLICY, "" + flag);

        String isMobileSvc = getPref(ctx, KEY_SHARED_IS_AGREE_MOBILE_SERVICE_POLICY);
        String isPrivacy = getPref(ctx, KEY_SHARED_IS_AGREE_PRIVACY_POLICY);
        PPLog.d("pplus", "setAgreePolicyMobilePrivacy, isMobileSvc:" + isMobileSvc + ", isPrivacy:" + isPrivacy);
    }

    /**
     * 모바일 서비스 정책과 개인정보 정책에 모두 동의가 이루어진 상태인지 체크한다.
     */
    public static boolean isAgreeAllEula() {
        // Checks only the mobile-service and privacy keys, and both must be "true"; the publisher
        // policy is not part of this check.
        Context ctx = PPCore.getInstance().getCtx();
        String isMobileSvc = getPref(ctx, KEY_SHARED_IS_AGREE_MOBILE_SERVICE_POLICY);
        String isPrivacy = getPref(ctx, KEY_SHARED_IS_AGREE_PRIVACY_POLICY);

        if (isMobileSvc == null || isPrivacy == null
                || !((isMobileSvc.equals("true") && isPrivacy.equals("true")))) {
            PPLog.d("pplus", "not exist agree eula ..., isMobileSvc:" + isMobileSvc + ", isPrivacy:" + isPrivacy);
            return false;
        }

        return true;
    }

    public static void setDeviceUsed(boolean flag) {
        Context ctx = PPCore.getInstance().getCtx();
        setPref(ctx, KEY_SHARED_IS_DEVICE_USED, "" + flag);
    }

    public static void unsetDeviceUsed() {
        // Stores an empty string, which isDeviceUsed reads as false, the same as never set.
        setPref(PPCore.getInstance().getCtx(), KEY_SHARED_IS_DEVICE_USED, "");
    }

    /**
     * 디바이스의 사용 여부를 체크한다.
     * 
     * @return true - 사용된 적이 있음, false - 사용된 적이 없음.<br>
     *         설정값이 없는 경우 false를 반환한다.
     */
    public static boolean isDeviceUsed() {
        String result = getPref(PPCore.getInstance().getCtx(), KEY_SHARED_IS_DEVICE_USED);

        if (result == null || !(result.equals("true"))) {
            PPLog.d("pplus", "not exist used flag...");
            return false;
        }

        return true;
    }

    /**
     * 이메일 주소 형식인지 검증한다.
     * 
     * @param email
     * @return
     */
    public static boolean isEmailAddress(String email) {
        // The whole string must match, and email must not be null. After the @ there must be one
        // or more word-character labels each followed by a dot, then at least two word characters.
        // So "b.cd" passes as a domain, while "b.c" and "bcd" do not.
        String EMAIL_REGEX = "^[\\w-_\\.+]*[\\w-_\\.]\\@([\\w]+\\.)+[\\w]+[\\w]$";

        return email.matches(EMAIL_REGEX);
    }

    /**
     * Maps integer codes for the listed keys to enum constants. For those keys the value must be
     * an Integer, because it is cast. Unknown keys and unlisted codes are returned unchanged:
     * ("target_server", 2) gives ApiServer.REAL, while ("log_level", 5) gives 5.
     */
    public static Object checkEnumProperties(String key, Object value) {
        if (key.equals("external_platform_code")) {
            int temp = (Integer) value;
            switch (temp) {
            case 0:
                value = PlatformCode.KAKAO;
                break;
            case 1:
                value = PlatformCode.T_GAME_CENTER;
                break;
            case 2:
                value = PlatformCode.DAUM;
                break;
            case 3:
                value = PlatformCode.NAVER;
                break;
            case 4:
                value = PlatformCode.BAND;
                break;
            }
        } else if (key.equals("log_level")) {
            int temp = (Integer) value;
            switch (temp) {
            case 0:
                value = LogLevel.DEBUG;
                break;
            case 1:
                value = LogLevel.ERROR;
                break;
            }
        } else if (key.equals("target_server")) {
            int temp = (Integer) value;
            switch (temp) {
            case 0:
                value = PPConfig.ApiServer.DEV;
                break;
            case 1:
                value = PPConfig.ApiServer.QA;
                break;
            case 2:
                value = PPConfig.ApiServer.REAL;
                break;
            case 3:
                value = PPConfig.ApiServer.TQ;
                break;
            }
        } else if (key.equals("android_screen_orientation") || key.equals("android_csboard_orientation")) {
            int temp = (Integer) value;
            switch (temp) {
            case 0:
                value = PPConfig.ScreenOrientation.LANDSCAPE;
                break;
            case 1:
                value = PPConfig.ScreenOrientation.PORTRAIT;
                break;
            case 2:
                value = PPConfig.ScreenOrientation.SENSOR_LANDSCAPE;
                break;
            }
        } else if (key.equals("android_target_market")) {
            int temp = (Integer) value;
            switch (temp) {
            case 0:
                value = PPConfig.PG.GOOGLEPLAY;
                break;
            case 1:
                value = PPConfig.PG.TSTORE;
                break;
            case 2:
                value = PPConfig.PG.OLLEHMARKET;
                break;
            case 3:
                value = PPConfig.PG.OZMARKET;
                break;
            case 4:
                value = PPConfig.PG.NSTORE;
                break;
            }
        }
        return value;
    }

    /**
     * Login error message.
     * 
     * @param e
     * @return
     */
    public static String getLoginErrorString(Context ctx, ApiFailException e) {
        // Compares e.resultCode with each ErrorCode's code in order, and the first match picks the
        // string resource. No match returns null, so callers need their own fallback. resultCode
        // must not be null.
        String text = null;

        if (e.resultCode.equals(ErrorCode.API_ERR_AUTH_ACCESS_TOKEN.code)) {
            text = ctx.getString(ResourceUtil.get_string("pp_pmang_error_msg_auto_login_auth_member"));
        } else if (e.resultCode.equals(ErrorCode.API_ERR_AUTH_REGISTER_REQUIRE.code)) {
            text = ctx.getString(ResourceUtil.get_string("pp_pmang_error_msg_auth_register_require"));
        } else if (e.resultCode.equals(ErrorCode.API_ERR_AUTH_MEMBER.code)) {
            text = ctx.getString(ResourceUtil.get_string("pp_pmang_error_msg_auth_member"));
        } else if (e.resultCode.equals(ErrorCode.API_ERR_REQ_DUP_EMAIL.code)) {
            text = ctx.getString(ResourceUtil.get_string("pp_pmang_error_msg_dup_email"));
        } else if (e.resultCode.equals(ErrorCode.API_ERR_REQ_INVALID_NICKNAME.code)) {
            text = ctx.getString(ResourceUtil.get_string("pp_pmang_error_msg_invalid_nickname"));
        } else if (e.resultCode.equals(ErrorCode.API_ERR_SLEEP_ACCOUNT.code)) {
            text = ctx.getString(ResourceUtil.get_string("pp_pmang_error_msg_sleep_account"));
        } else if (e.resultCode.equals(ErrorCode.API_ERR_UNREGISTER_ACCOUNT.code)) {
            text = ctx.getString(ResourceUtil.get_string("pp_pmang_error_msg_unregister_account"));
        } else if (e.resultCode.equals(ErrorCode.API_ERR_SUSPENDED_ACCOUNT.code)) {
            text = ctx.getString(ResourceUtil.get_string("pp_pmang_error_msg_suspended_account"));
        } else if (e.resultCode.equals(ErrorCode.API_ERR_EXTRA_PASSWORD_ACCOUNT.code)) {
            text = ctx.getString(ResourceUtil.get_string("pp_pmang_error_msg_extra_password_account"));
        } else if (e.resultCode.equals(ErrorCode.API_ERR_FRAUD_CHILD_ACCOUNT.code)) {
            text = ctx.getString(ResourceUtil.get_string("pp_pmang_error_msg_fraud_child_account"));
        } else if (e.resultCode.equals(ErrorCode.API_ERR_FRAUD_ACCOUNT.code)) {
            text = ctx.getString(ResourceUtil.get_string("pp_pmang_error_msg_fraud_account"));
        } else if (e.resultCode.equals(ErrorCode.API_ERR_BLOCK_GAME_ACCOUNT.code)) {
            text = ctx.getString(ResourceUtil.get_string("pp_pmang_error_msg_block_game_account"));
        } else if (e.resultCode.equals(ErrorCode.API_ERR_REQ_RESTRICTED_EMAIL.code)) {
            text = ctx.getString(ResourceUtil.get_string("pp_pmang_error_msg_restricted_userid"));
        } else if (e.resultCode.equals(ErrorCode.API_ERR_REQ_ILLEGAL_EMAIL.code)) {
            text = ctx.getString(ResourceUtil.get_string("pp_pmang_error_msg_illegal_email"));
        } else if (e.resultCode.equals(ErrorCode.API_ERR_REQ_ILLEGAL_EMAIL_MIN.code)) {
            text = ctx.getString(ResourceUtil.get_string("pp_pmang_error_msg_illegal_email_min"));
        } else if (e.resultCode.equals(ErrorCode.API_ERR_REQ_ILLEGAL_EMAIL_MAX.code)) {
            text = ctx.getString(ResourceUtil.get_string("pp_pmang_error_msg_illegal_email_max"));
        } else if (e.resultCode.equals(ErrorCode.API_ERR_REQ_ILLEGAL_PASSWORD.code)) {
            text = ctx.getString(ResourceUtil.get_string("pp_pmang_error_msg_illegal_password"));
        } else if (e.resultCode.equals(ErrorCode.API_ERR_REQ_ILLEGAL_PASSWORD_MIN.code)) {
            text = ctx.getString(ResourceUtil.get_string("pp_pmang_error_msg_illegal_password_min"));
        } else if (e.resultCode.equals(ErrorCode.API_ERR_REQ_ILLEGAL_PASSWORD_MAX.code)) {
            text = ctx.getString(ResourceUtil.get_string("pp_pmang_error_msg_illegal_password_max"));
        } else if (e.resultCode.equals(ErrorCode.API_ERR_REQ_ILLEGAL_PASSWORD_NSEQUENCE.code)) {
            text = ctx.getString(ResourceUtil.get_string("pp_pmang_error_msg_illegal_password_nsequence"));
        } else if (e.resultCode.equals(ErrorCode.API_ERR_REQ_ILLEGAL_PASSWORD_NREPEAT.code)) {
            text = ctx.getString(ResourceUtil.get_string("pp_pmang_error_msg_illegal_password_nrepeat"));
        } else if (e.resultCode.equals(ErrorCode.API_ERR_REQ_ILLEGAL_NICKNAME.code)) {
            text = ctx.getString(ResourceUtil.get_string("pp_pmang_error_msg_illegal_nickname"));
        } else if (e.resultCode.equals(ErrorCode.API_ERR_REQ_ILLEGAL_NICKNAME_MIN.code)) {
            text = ctx.getString(ResourceUtil.get_string("pp_pmang_error_msg_illegal_nickname_min"));
        } else if (e.resultCode.equals(ErrorCode.API_ERR_REQ_ILLEGAL_NICKNAME_MAX.code)) {
            text = ctx.getString(ResourceUtil.get_string("pp_pmang_error_msg_illegal_nickname_max"));
        } else if (e.resultCode.equals(ErrorCode.API_ERR_REQ_ILLEGAL_NICKNAME_NNUM.code)) {
            text = ctx.getString(ResourceUtil.get_string("pp_pmang_error_msg_illegal_nickname_nnum"));
        } else if (e.resultCode.equals(ErrorCode.API_ERR_REQ_ILLEGAL_NICKNAME_NNUMREPEAT.code)) {
            text = ctx.getString(ResourceUtil.get_string("pp_pmang_error_msg_illegal_nickname_nnumrepeat"));
        } else if (e.resultCode.equals(ErrorCode.API_ERR_REQ_ILLEGAL_NICKNAME_NCONSONANT_VOWEL.code)) {
            text = ctx.getString(ResourceUtil.get_string("pp_pmang_error_msg_illegal_nickname_nsonsonant_vowel"));
        } else if (e.resultCode.equals(ErrorCode.API_ERR_NICKNAME_CHANGE_EXCEEDED.code)) {
            text = ctx.getString(ResourceUtil.get_string("pp_pmang_error_msg_nickname_change_exceeded"));
        } else if (e.resultCode.equals(ErrorCode.API_ERR_WRONG_PASSWORD_COUNT_EXCEEDED.code)) {
            text = ctx.getString(ResourceUtil.get_string("pp_pmang_error_msg_wrong_password_count_exceeded"));
        }

        return text;
    }

    /**
     * 해당 인스턴스를 사용하기 전에 valid한지를 체크한다.
     * 
     * 
     * @param checkLogin
     *            login 체크를 포함시킬것이지의 여부
     * @return 체크결과를 boolean 과 함께 반환한다.
     */
    public static boolean checkValidInstance(boolean checkLogin) {
        // Any exception from PPImpl.getInstanceIfValid or PPCore.getInstance yields false. With
        // checkLogin set, the PPImpl instance is fetched again and its login state is returned.
        try {
            PPImpl.getInstanceIfValid();
            PPCore.getInstance();
        } catch (Exception e) {
            return false;
        }

        if (!checkLogin) {
            return true;
        } else {
            return ((PPImpl) PPImpl.getInstanceIfValid()).isLogin();
        }
    }

    /**
     * 결제시도중 이루어졌던 처리를 수행한다.
     * 
     * @param purchaseId
     *            - 결체시도시 사용되는 IDentifier 값
     */
    public static void verifyStoreAfterPurchase(final String purchaseId) {

        // Acts only for TSTORE and OLLEHMARKET. It loads the saved transaction for purchaseId, and
        // a missing or empty one returns silently without reporting anything.
        PPLog.d("pplus_iap", "call verifyStore : " + purchaseId);
        PPConfig.PG pg = PPCore.getInstance().getConfig().optionalConfig.pg;
        switch (pg) {
        case TSTORE:
        case OLLEHMARKET: {
            Map<String, String> data = Utility.getTransactionMap(purchaseId);
            final String time;
            final String inappId;
            final long ltime;
            final String applicationId;
            final String txid;
            final String receipt;
            final String tid;

            if (data != null && data.size() > 0) {
                inappId = data.get(Utility.TOKENKEY_INAPP_ID);
                time = data.get(Utility.TOKENKEY_CURRENT_TIME);
                // Same rule as the retry walk: current_time must parse as a long.
                ltime = Long.valueOf(time);
                applicationId = data.get(Utility.TOKENKEY_APPLICATION_ID);
                txid = data.get(Utility.TOKENKEY_TXID);
                receipt = data.get(Utility.TOKENKEY_RECEIPT);
                tid = purchaseId;
            } else {
                return;
            }

            ApiCallback<VerifyResult> callback = new ApiCallbackAdapter<VerifyResult>() {
                @Override
                public void onError(Throwable e) {
                    PPLog.d("pplus_iap", "verifyStore onError: " + e.toString());
                    // On a network error the transaction is kept and PPPurchasePopActivity is
                    // started with every verification field as an extra. Starting an activity from
                    // a non-Activity context requires FLAG_ACTIVITY_NEW_TASK. Any other error
                    // deletes the transaction and reports the failure.
                    if (e instanceof RequestFailException || e instanceof TimeoutException) {
                        Intent i = new Intent(PPCore.getInstance().getCtx(), PPPurchasePopActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.putExtra(Utility.TOKENKEY_INAPP_ID, inappId);
                        i.putExtra("transaction_id", tid);
                        i.putExtra("time", ltime);
                        i.putExtra(Utility.TOKENKEY_APPLICATION_ID, applicationId);
                        i.putExtra(Utility.TOKENKEY_TXID, txid);
                        i.putExtra(Utility.TOKENKEY_RECEIPT, receipt);
                        PPCore.getInstance().getCtx().startActivity(i);
                    } else {
                        Utility.removeTransaction(tid);
                        JSONManager.invokeOnPurchaseFail(inappId, ltime, e);
                    }
                }

                @Override
                public void onSuccess(VerifyResult result) {
                    PPLog.d("pplus_iap", "verifyStore onSuccess : " + inappId);
                    // Success or a false verdict goes to JSONManager; the stored transaction is
                    // not removed in this callback.
                    if (!result.isResult()) {
                        PPLog.d("pplus_iap", "verifyStore (but result is false");
                        JSONManager.invokeOnPurchaseFail(inappId, ltime, new MarketFailException(
                                ErrorCode.API_ERR_PAY_VERIFY));
                    } else {
                        JSONManager.invokeOnPurchase(inappId, tid, result.getDeveloperPayload(),
                                result.getPurchaseToken(), ltime, false);
                    }
                }
            };
            if (pg == PPConfig.PG.TSTORE) {
                PPCore.getInstance().verifyTStore(inappId, purchaseId, time, applicationId, txid, receipt, callback);
            } else if (pg == PPConfig.PG.OLLEHMARKET) {
                PPCore.getInstance().verifyOllehStore(inappId, purchaseId, time, applicationId, callback);
            } else {
                throw new Error("not implemented PG: " + pg.toString());
            }
            break;
        }
        default: {
            // GOOGLEPLAY 미포함
            break;
        }
        }
    }

    /**
     * 값을 원래 google play에서 넘어오는 JSON String으로 구성한다.
     * 
     * @param accArray
     * @param signedData
     * @param signature
     * @return
     */
    public static JSONArray getAccArrayParamsOne(JSONArray accArray, String signedData, String signature) {
        // Appends one {signedData, signature} object to the given array, which is modified in
        // place, or to a new array when none is given. A JSONException returns null instead of the
        // array.
        try {
            if (accArray == null) {
                accArray = new JSONArray();
            }
            JSONObject arrayData = new JSONObject();
            arrayData.put(Utility.API_CALL_PARAM_SIGNED_DATA, signedData);
            arrayData.put(Utility.API_CALL_PARAM_SIGNATURE, signature);
            accArray.put(arrayData);
        } catch (JSONException e) {
            PPLog.e("[makeWrapGoogPayParamsObject]", e);
            accArray = null;
        }
        return accArray;
    }

    /**
     * google play 구매 성공후 획득되는 parameters 중 account_data 부분 처리 - 검증을 위한 scheme 맞춤
     * 
     * @param signedData
     * @param signature
     * @return
     */
    public static String convertToGoogleOrder(String signedData, String signature) {
        // Builds {"orders":[{"signedData":…,"signature":…}]}; a JSONException returns the empty
        // string.
        String s = "";

        JSONObject arrayData = new JSONObject();
        JSONArray accArray = new JSONArray();
        JSONObject ordersObject = new JSONObject();

        try {
            arrayData.put(Utility.API_CALL_PARAM_SIGNED_DATA, signedData);
            arrayData.put(Utility.API_CALL_PARAM_SIGNATURE, signature);
            accArray.put(arrayData);
            ordersObject.put("orders", accArray);

        } catch (JSONException e) {
            return s;
        }

        s = ordersObject.toString();
        return s;
    }

    /**
     * The static method is looked up by name through reflection, so GoogleplayUtil is needed only
     * at run time. invoke(null) requires it to be static and parameterless. Any failure, including
     * a missing class, is only logged.
     */
    @SuppressWarnings("unchecked")
    public static void ggRetryUnfinishedTransaction() {
        try {
            Class<?> clzGooglePlayUtil = Class.forName("com.brareno.ui.internal.GoogleplayUtil");
            final Method method = clzGooglePlayUtil.getMethod("retryUnfinishedTransaction");
            method.invoke(null);
        } catch (Exception e) {
            Log.e("pplus", "Failed to load pp_googlePayment.jar file. Do you include this file to the project classpath?");
            Log.e("pplus", "Exception:" + e);
        }
    }

    /**
     * Same reflective call as ggRetryUnfinishedTransaction, targeting unfinishedTransactionCount.
     */
    @SuppressWarnings("unchecked")
    public static void ggRetryUnfinishedTransactionCount() {
        try {
            Class<?> clzGooglePlayUtil = Class.forName("com.brareno.ui.internal.GoogleplayUtil");
            final Method method = clzGooglePlayUtil.getMethod("unfinishedTransactionCount");
            method.invoke(null);
        } catch (Exception e) {
            Log.e("pplus", "Failed to load pp_googlePayment.jar file. Do you include this file to the project classpath?");
            Log.e("pplus", "Exception:" + e);
        }
    }

    /**
     * GooglePlay 마켓에서 동작하는 finish purchase을 수행한다.
     * 
     * @param purchaseId
     *            GooglePlay finishpurchase에서 요구하는 값
     */
    @SuppressWarnings("unchecked")
    public static void ggFinishPurchase(String purchaseId) {
        // The reflective lookup names one String parameter, so the target must be a static
        // finishPurchase(String).
        try {
            Class<?> clzGooglePlayUtil = Class.forName("com.brareno.ui.internal.GoogleplayUtil");
            final Class[] paramType = { String.class };
            final Method method = clzGooglePlayUtil.getMethod("finishPurchase", paramType);
            method.invoke(null, purchaseId);
        } catch (Exception e) {
            Log.e("pplus", "Failed to load pp_googlePayment.jar file. Do you include this file to the project classpath?");
            Log.e("pplus", "Exception:" + e);
        }
    }

    // PPDelegate callback call.
    public static void callDelegateOnRetryUnfinishedPurchaseStart() {
        // A missing PPImpl or delegate is logged as an error and the event is dropped without
        // retry. The two other delegate forwarders below follow the same pattern.
        PPImpl ppImpl = ((PPImpl) PPImpl.getInstanceIfValid());
        if (ppImpl == null) {
            PPLog.e("PPImpl is null in RetryUnfinishedPurchaseStart");
        } else {
            PPDelegate delegate = ppImpl.getDelegate();

            if (delegate == null) {
                PPLog.e("PPDelegate is null in RetryUnfinishedPurchaseStart");
            } else {
                delegate.onRetryUnfinishedPurchaseStart();
            }
        }
    }

    public static void callDelegateUnfinishedPurchaseItemCount(long itemCount) {
        PPImpl ppImpl = ((PPImpl) PPImpl.getInstanceIfValid());
        if (ppImpl == null) {
            PPLog.e("PPImpl is null in onUnfinishedPurchaseItemCount");
        } else {
            PPDelegate delegate = ppImpl.getDelegate();

            if (delegate == null) {
                PPLog.e("PPDelegate is null in onUnfinishedPurchaseItemCount");
            } else {
                delegate.onUnfinishedPurchaseItemCount(itemCount);
            }
        }
    }

    public static void callDelegateOnRetryUnfinishedPurchaseEnd() {
        PPImpl ppImpl = ((PPImpl) PPImpl.getInstanceIfValid());
        if (ppImpl == null) {
            PPLog.e("PPImpl is null in onRetryUnfinishedPurchaseEnd");
        } else {
            PPDelegate delegate = ppImpl.getDelegate();
            if (delegate == null) {
                PPLog.e("PPDelegate is null in onRetryUnfinishedPurchaseEnd");
            } else {
                delegate.onRetryUnfinishedPurchaseEnd();
            }
        }
    }

    /**
     * Campaign popup activity(웹뷰)이동시 사용되는 메소드이다.
     * 
     * @param arrUrl
     *            arraylist로 구성된 url을 매개변수로 갖는다.
     */
    public static void popupCampaign(ArrayList<String> arrUrl) {
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        // SINGLE_TOP reuses the campaign activity if it is already on top, delivering the URLs
        // through onNewIntent.
        Context ctx = PPCore.getInstance().getCtx();
        Intent intent = new Intent(ctx, PPCampaign.class);
        intent.putStringArrayListExtra("BUNDLE_KEY_CAMPAIGN_URL", arrUrl);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

        ctx.startActivity(intent);
    }

    public static void contactInviteByPPServer(boolean rewardOnly, final String snsUserSrl, final String rewardId, final boolean isReview) {
        // Forwards the invitation to the server; success or failure is reported through
        // JSONManager.
        PPCore.getInstance().contactInvite(new ApiCallbackAdapter<ContactInvitation>() {

            @Override
            public void onError(Throwable e) {
                JSONManager.invokeOnSendInvitationFail(e);
            }

            @Override
            public void onSuccess(ContactInvitation result) {
                JSONManager.invokeOnSendInvitation();
            }
        }, rewardOnly, snsUserSrl, rewardId, isReview);
    }

    public static boolean isEnableLocalInvitation(Activity act, String encPhoneNumber) {
        // Returns false whatever arguments are passed.
        return false; // default is disable.
    }
    
    public static void sendInvitation(final Activity act, final String PhoneNumber, final String snsUserSrl, final String rewardId, final boolean isReview) {
        // Fetches the invitation text from the server, then sends it as an SMS. The sent result
        // comes back as an "ACTION_SMS_INVITATION" broadcast and decides between a reward call and
        // a failure report.
        PPCore.getInstance().getContactInvitationMessage(true, isReview, new ApiCallbackAdapter<SMSMessage>() {
            // Turns an SmsManager result code into a name; it is used only for the log line.
            private String getResultMessage(int code) {
                String s;
                switch (code) {
                case Activity.RESULT_OK:
                    s = "RESULT_OK";
                    break;
                case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                    s = "RESULT_ERROR_GENERIC_FAILURE";
                    break;
                case SmsManager.RESULT_ERROR_RADIO_OFF:
                    s = "RESULT_ERROR_RADIO_OFF";
                    break;
                case SmsManager.RESULT_ERROR_NULL_PDU:
                    s = "RESULT_ERROR_NULL_PDU";
                    break;
                case SmsManager.RESULT_ERROR_NO_SERVICE:
                    s = "RESULT_ERROR_NO_SERVICE";
                    break;
                case SmsManager.RESULT_ERROR_LIMIT_EXCEEDED:
                    s = "RESULT_ERROR_LIMIT_EXCEEDED";
                    break;
                case SmsManager.RESULT_ERROR_FDN_CHECK_FAILURE:
                    s = "RESULT_ERROR_FDN_CHECK_FAILURE";
                    break;
                default:
                    s = "UNKNOWN:" + code;
                    break;
                }
                return s;
            }

            @Override
            public void onError(Throwable e) {
                JSONManager.invokeOnSendInvitationFail(e);
            }

            @Override
            public void onSuccess(SMSMessage result) {
                final String smsMessage = result.getMessage();

                PPLog.d("send local sms");

                final SmsManager sms = SmsManager.getDefault();
                // Request code 0 and a fixed action mean every invitation shares the same
                // PendingIntent. FLAG_ONE_SHOT lets it be sent only once.
                final PendingIntent smsPendingIntent = PendingIntent.getBroadcast(act, 0, new Intent(
                        "ACTION_SMS_INVITATION"), PendingIntent.FLAG_ONE_SHOT);

                final BroadcastReceiver sentReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // The receiver unregisters itself on its first broadcast, so each
                        // registration handles exactly one send result.
                        act.unregisterReceiver(this);

                        final int resultCode = getResultCode();

                        PPLog.d("SmsManager result:" + getResultMessage(resultCode));

                        switch (getResultCode()) {
                        case Activity.RESULT_OK:
                            // SMS 전송 성공
                            contactInviteByPPServer(true, snsUserSrl, rewardId, isReview);

                            ContentValues values = new ContentValues();
                            values.put("address", PhoneNumber);
                            values.put("body", smsMessage);

                            act.getContentResolver().insert(Uri.parse("content://sms/sent"), values);
                            break;
                        case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                            // A generic failure logs the radio's errorCode extra when present,
                            // then falls through to the shared failure report.
                            if (intent != null && intent.hasExtra("errorCode")) {
                                PPLog.d("SmsManager errorCode:" + intent.getStringExtra("errorCode"));
                            }
                            // 아래는 SMS 전송 실패
                        default:
                            JSONManager.invokeOnSendInvitationFail(getResultCode());
                            break;
                        }
                    }
                };
                // Registered before sending, so a receiver already exists when the sent broadcast
                // arrives.
                act.registerReceiver(sentReceiver, new IntentFilter("ACTION_SMS_INVITATION"));

                try {
                    sms.sendTextMessage(PhoneNumber, null, smsMessage, smsPendingIntent, null);
                } catch (Exception e) {
                    PPLog.d("local sms send Exception :" + e.toString());
                    // If sendTextMessage throws, no broadcast will follow, so the receiver is
                    // unregistered here and the failure reported with the exception.
                    act.unregisterReceiver(sentReceiver);

                    JSONManager.invokeOnSendInvitationFail(e);
                }
            }
        });
    }
    
    /**
     * 등록된 계정들 중, google account 를 추출하여 반환한다.
     * 
     * @param ctx - {@link android.content.Context}
     * @return String - google account
     */
    public static String getGoogleAccounts(Context ctx) {
        // Returns the name of the first "com.google" account, or "" when there is none or the
        // lookup throws, for example without account permission.
        String account = "";
        try {
            Account[] accounts = AccountManager.get(ctx).getAccountsByType("com.google");
            if (accounts.length > 0) {
                account = accounts[0].name;
            } else {
                PPLog.w("failed to get google account");
            }
        } catch (Exception e) {
            PPLog.e("get google account exception : " + e.toString());
        }
        return account;
    }
    
    /**
     * 이메일 정합성을 체크한다.
     * 
     * @param param - 체크할 이메일 정보
     * @return boolean - 합법(true), 불법(false)
     */
    public static boolean checkEmail(String param) {
        final Matcher matcher = VALID_EMAIL_ADDRESS_REGEX.matcher(param);

        final boolean isEmail = matcher.find();
        return isEmail;
    }

    /**
     * 등록된 계정들 중, email account 를 추출하여 반환한다.
     * 
     * @param ctx - {@link android.content.Context}
     * @return ArrayList<String>
     */
    public static ArrayList<String> getLocalEmailAccounts(Context ctx) {
        // Keeps every account name that checkEmail accepts. If the lookup throws, the names
        // collected so far, possibly none, are returned.
        ArrayList<String> emails = new ArrayList<String>();

        try {
            AccountManager accMan = AccountManager.get(ctx);
            Account[] accounts = accMan.getAccounts();

            final int count = accounts.length;

            for (int i = 0; i < count; i++) {
                Account acc = accounts[i];
                if (Utility.checkEmail(acc.name)) {
                    emails.add(acc.name);
                }
            }
        } catch (Exception e) {
            PPLog.e("pplus", "get google account exception : " + e.toString());
        }
        return emails;
    }
    
    /**
     * 기간경과 비교 용도로 (연도 * 365 + 연중 일수) 값을 구한다.
     * 
     * @return long
     */
    @SuppressLint("SimpleDateFormat")
    public static long getTotalDays() {
        // Day counter of year × 365 + day of year ("D" is 1-based), in the default time zone. Day
        // 40 of year Y gives 365·Y + 40. The values are only compared with each other, as the
        // banner methods do.
        long now = System.currentTimeMillis();
        SimpleDateFormat dayOfYear = new SimpleDateFormat("D");
        String strDayOfYear = dayOfYear.format(new Date(now));

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
        String strNow = sdf.format(new Date(now));

        long totalDays = Long.parseLong(strNow) * 365;
        long currentTotalDays = totalDays + Long.parseLong(strDayOfYear);
        return currentTotalDays;
    }
    /**
     * 배너 정보 내 포함된 payload 를 SharedPref로 관리한다.
     * 
     * @param payload
     *            - SharedPref에 저장하는 payload 값
     */
    public static void setPromotionBannerPayload(String payload) {
        // Overwrites any previous payload.
        Context ctx = PPCore.getInstance().getCtx();
        setPref(ctx, KEY_SHARED_BANNER_PAYLOAD, payload);
    }
    /**
     * 배너에 대한 payload값을 획득하여 반환한다.
     * 
     * @return String payload - 저장된 값이 없으면 null 반환한다.
     */

    public static String getPromotionBannerPayload() {
        // Returns null when no payload was saved.
        return getPref(PPCore.getInstance().getCtx(), KEY_SHARED_BANNER_PAYLOAD);
    }

    /**
     * 저장된 배너 숨김 정보 중 getTotalDays() - 30일 이전의 값들을 제거한다.
     * 
     * @param ctx
     */
    public static void initPromotionBannerUserSet(final Context ctx) {
        // Drops entries whose last hidden day is more than 30 days behind today. Keys are
        // collected first because removing from the HashMap while iterating its keySet would throw
        // ConcurrentModificationException. Example: today 1000 gives limit 970, so 969 is removed
        // and 970 kept.
        Map<Long, Long> mapUserSet = loadPromotionBannerUserSet(ctx);
        long limitedDay = getTotalDays() - 30;

        ArrayList<Long> arrRemove = new ArrayList<Long>();
        for (Long key : mapUserSet.keySet()) {
            Long value = mapUserSet.get(key);
            if (value < limitedDay) {
                arrRemove.add(key);
            }
        }

        for (Long key : arrRemove) {
            mapUserSet.remove(key);
        }

        String strNewBannerSet = Util.getGson().toJson(mapUserSet);
        setPref(ctx, KEY_SHARED_BANNER_TODAY_HIDE, strNewBannerSet);
    }
    
    /**
     * 배너를 띄우지 않을 기간 정보를 map 형태로 관리하며, initPromotionBannerUserSet에서
     * getTotalDays() - 30일 이전의 값들은 걸러낸다.
     * 
     * @param bannerId
     *            - bannerId -> map의 key값이 된다.
     * @param invalidDay -> 비활성화일 값
     */
    public static void savePromotionBannerUserSet(final Context ctx, long bannerId, long invalidDay) {

        // Replaces any earlier entry for the same banner id.
        Map<Long, Long> mapUserSet = loadPromotionBannerUserSet(ctx);
        mapUserSet.put(bannerId, invalidDay);

        String strNewBannerSet = Util.getGson().toJson(mapUserSet);
        setPref(ctx, KEY_SHARED_BANNER_TODAY_HIDE, strNewBannerSet);
    }
    /**
     * SharedPref에 저장된 배너 숨김 정보를 읽어 반환한다. 저장된 값이 없으면 빈 HashMap을 생성한다.
     * 
     * @param ctx
     * @return
     */
    public static Map<Long, Long> loadPromotionBannerUserSet(final Context ctx) {

        // No stored value gives a new empty map. Otherwise Gson reads the JSON object and the
        // TypeToken turns its string keys back into Long.
        String strBannerSet = getPref(ctx, KEY_SHARED_BANNER_TODAY_HIDE);

        Map<Long, Long> mapUserSet = null;
        if (strBannerSet == null) {
            mapUserSet = new HashMap<Long, Long>();
        } else {
            mapUserSet = Util.getGson().fromJson(
                    strBannerSet, new TypeToken<HashMap<Long, Long>>() {
                    }.getType());
        }

        return mapUserSet;
    }

    /**
     * 배너를 한번도 숨긴 적이 없거나, 설정된 비활성 기간이 지났으면 true를 반환하여 다시 띄워야한다.
     * 
     * @param ctx
     * @param bannerId
     * 
     * @return boolean - true (활성상태), false(비활성)
     */
    public static boolean canPopupBanner(final Context ctx, long bannerId) {
        // No entry means the banner may show. An entry strictly before today is deleted and saved,
        // and the banner may show. An entry for today or later blocks it. Example with today 500:
        // an entry of 499 gives true and is removed, while 500 gives false.
        Map<Long, Long> mapUserSet = loadPromotionBannerUserSet(ctx);

        Long invalidDay = mapUserSet.get(bannerId);
        if (invalidDay == null) {
            return true;
        } else {

            final long totalDays = getTotalDays();
            if (invalidDay < totalDays) // 비활성화날짜가 이미 지났다
            {
                mapUserSet.remove(bannerId);

                String strNewBannerSet = Util.getGson().toJson(mapUserSet);
                setPref(ctx, KEY_SHARED_BANNER_TODAY_HIDE, strNewBannerSet);

                return true;
            } else {
                return false;
            }
        }
    }
    
    /**
     * 사용자가 임의의 application(이메일, 메신저 등)을 통해서 초대문구를 전달할 수 있도록 한다.<br>
     * 
     * @param act {@link Activity} - Activity
     * @param isReview
     */
    public static void shareInvitation(final Activity act, final boolean isReview) {
        // The success report is sent right after the chooser opens, before the user picks an app
        // or sends anything.
        PPCore.getInstance().getContactInvitationMessage(false, isReview, new ApiCallbackAdapter<SMSMessage>() {
            @Override
            public void onError(Throwable e) {
                JSONManager.invokeOnShareInvitationFail(e);
            }

            @Override
            public void onSuccess(SMSMessage result) {
                PPLog.d("share invitation");
                final Intent msg = new Intent(Intent.ACTION_SEND);
                msg.addCategory(Intent.CATEGORY_DEFAULT);
                msg.putExtra(Intent.EXTRA_TEXT, result.getMessage());
                msg.putExtra(Intent.EXTRA_TITLE, act.getString(ResourceUtil.get_string("pp_friend_invite")));
                msg.setType("text/plain");
                act.startActivity(Intent.createChooser(msg, act.getString(ResourceUtil.get_string("pp_share"))));
                JSONManager.invokeOnShareInvitation();
            }
        });
    }
    
    /**
     * 핸드폰의 WiFi, 모바일 네트워크 연결 상태 여부를 체크한다.
     * 
     * @return int - 1(WiFi), 2(모바일), 0(연결 없음)
     */
    public static int checkNetworkStatus() {
        // Wi-Fi is checked first, so when both networks are connected the result is 1.
        ConnectivityManager connMgr = (ConnectivityManager) PPCore.getInstance().getCtx()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        if (wifi != null && wifi.isConnected()) {
            return 1;
        } else if (mobile != null && mobile.isConnected()) {
            return 2;
        } else {
            return 0;
        }
    }
    
    /**
     * 하위 TextView들에 기본 Font를 설정하기 위한 메서드
     * 
     * @param view - 첫 View
     */
    public static void setGlobalFont(View view) {
        // Depth-first through ViewGroups: each child TextView gets PP_DEFAULT_FONT, then the walk
        // descends into that child. The typeface of the root view itself is not changed. A null
        // root is only logged.
        if (view != null) {
            if( view instanceof ViewGroup ){
                ViewGroup vg = (ViewGroup)view;
                int len = vg.getChildCount();
                for(int i=0 ; i < len ; i++) {
                    View v = vg.getChildAt(i);
                    if(v instanceof TextView){
                        ((TextView) v).setTypeface(PP_DEFAULT_FONT);
                    }
                    setGlobalFont(v);
                }
            }
        }else{
            PPLog.e("pplus", "setGlobalFont - This is null  ");
        }
    }
    
    /**
     * Alarm 정보를 저장한다.
     * - alarm key-value
     * @param ctx - context
     * @param alarmId - alarm ID 값
     * @param intervalTime - alarm 예약 시간 간격
     * @param aliveTime - alarm 동작 시각
     * @param jsonMessage - alarm 발송 메시지
     */
    public static void saveAlarmData(Context ctx, int alarmId, long intervalTime, long aliveTime, String jsonMessage) {
        // Replaces any saved alarm with the same id and rewrites the whole map.
        Map<Integer, AlarmSavedData> alarmMap = loadAlarmData(ctx);
        alarmMap.put(alarmId, new AlarmSavedData(alarmId, intervalTime, aliveTime, jsonMessage));
        String strAlarm = Util.getGson().toJson(alarmMap);
        setPref(ctx, KEY_SHARED_ALARM, strAlarm);
    }
    
    /**
     * Alarm 정보를 삭제한다. - alarm key-value
     * 
     * @param ctx - context
     * @param alarmId - alarm ID 값
     */
    public static void removeAlarmData(Context ctx, int alarmId) {
        // Rewrites the map without the id; an unknown id leaves it unchanged.
        Map<Integer, AlarmSavedData> alarmMap = loadAlarmData(ctx);
        alarmMap.remove(alarmId);
        String strAlarm = Util.getGson().toJson(alarmMap);
        setPref(ctx, KEY_SHARED_ALARM, strAlarm);
    }
    
    /**
     * Alarm 데이터를 로딩하여 반환한다.
     * 
     * @param ctx - context
     * @return Map
     */
    @SuppressLint("UseSparseArrays")
    public static Map<Integer, AlarmSavedData> loadAlarmData(final Context ctx) {
        // Same loading rule as the banner map: no stored value gives a new empty HashMap,
        // otherwise Gson parses it.
        String strAlarm = getPref(ctx, KEY_SHARED_ALARM);
        Map<Integer, AlarmSavedData> alarmMap = null;
        if (strAlarm == null) {
            alarmMap = new HashMap<Integer, AlarmSavedData>();
        } else {
            alarmMap = Util.getGson().fromJson(strAlarm, new TypeToken<HashMap<Integer, AlarmSavedData>>() {
            }.getType());
        }

        return alarmMap;
    }
    
    /**
     * 알람을 등록한다. - 지정 시간 후 GCM receiver로 broadcast.
     * 
     * @param alarmId - alarm ID 값
     * @param intervalTime
     * @param jsonMessage
     */
    public static void registerAlarm(int alarmId, long intervalTime, String jsonMessage) {
        // Without a receiver class from getActiveGCMReceiver nothing is scheduled or saved. Using
        // alarmId as the request code with FLAG_CANCEL_CURRENT replaces an earlier alarm of the
        // same id. AlarmManager.RTC does not wake a sleeping device. The absolute fire time start
        // + interval is saved so reviveAlarm can reschedule it.
        Context ctx = PPCore.getInstance().getCtx();
        AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);

        Class GCMReceiverClass = getActiveGCMReceiver(ctx);

        if (GCMReceiverClass != null) {
            Intent i = new Intent(ctx, GCMReceiverClass);
            i.setAction("com.brareno.google.android.gcm.action_alarm");
            i.putExtra("message", jsonMessage);
            PendingIntent pi = PendingIntent.getBroadcast(ctx, alarmId, i, PendingIntent.FLAG_CANCEL_CURRENT);

            long startTime = System.currentTimeMillis();

            am.set(AlarmManager.RTC, startTime + intervalTime, pi);
            PPLog.d("registerAlarm:" + intervalTime + ", " + GCMReceiverClass.getName());

            saveAlarmData(ctx, alarmId, intervalTime, startTime + intervalTime, jsonMessage);
        }
    }
    
    /**
     * Retrieve all of Alarm data from SharedPreferences - 추출해낸
     * alarm 데이터 정보를 토대로 다시 등록한다. - 동작 시각까지 1분 이상 남지 않은
     * 알람은 삭제한다.
     */
    public static void reviveAlarm() {
        // Reschedules each saved alarm with more than 60 000 ms left, using the remaining time as
        // the new interval; the others are deleted. Example: now 0 and fire time 150000 gives an
        // alarm in 150000 ms, while fire time 50000 is deleted. registerAlarm and removeAlarmData
        // reload and rewrite storage, leaving the map being iterated untouched.
        PPLog.d("reviveAlarm");
        Context ctx = PPCore.getInstance().getCtx();
        if (ctx != null) {
            long curTime = System.currentTimeMillis();

            Map<Integer, AlarmSavedData> alarmMap = loadAlarmData(ctx);

            for (Integer alarmId : alarmMap.keySet()) {
                AlarmSavedData data = alarmMap.get(alarmId);

                if (curTime < data.getAliveTime() - 60000L) {
                    registerAlarm(data.getAlarmId(), data.getAliveTime() - curTime, data.getJsonMessage());
                    PPLog.d("resetAlarm " + alarmId + " : " + (data.getAliveTime() - curTime));
                } else {
                    removeAlarmData(ctx, alarmId);
                }
            }
        }
    }
    
    public static void cancelAlarm(int alarmId) {
        // The Intent repeats registerAlarm's component, action and request code. Extras are not
        // part of PendingIntent matching, so the message is not needed. FLAG_NO_CREATE returns
        // null when no such alarm exists. Saved data is removed only when a receiver class is
        // found.
        Context ctx = PPCore.getInstance().getCtx();
        Class GCMReceiverClass = getActiveGCMReceiver(ctx);

        if (GCMReceiverClass != null) {
            Intent i = new Intent(ctx, GCMReceiverClass);
            i.setAction("com.brareno.google.android.gcm.action_alarm");
            PendingIntent pi = PendingIntent.getBroadcast(ctx, alarmId, i, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_CANCEL_CURRENT);
            if (pi != null) {
                ((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE)).cancel(pi);
            }

            removeAlarmData(ctx, alarmId);
        }
    }
    
    /** app의 manifest 등록된 GCM receiver를 가져온다. <p>
     * 
     * "com.google.android.c2dm.intent.RECEIVE"를 받는 첫 번째 receiver를 사용한다.
     * 
     * @param ctx
     * @return
     */
    private static Class getActiveGCMReceiver(Context ctx) {
        // Queries this package's receivers for the c2dm RECEIVE action with the package name as
        // category, and loads the first one's class. Returns null when none matches or on any
        // exception.
        try {
            Intent i = new Intent();
            i.setAction("com.google.android.c2dm.intent.RECEIVE");
            i.addCategory(ctx.getPackageName());
            List<ResolveInfo> listInfo = ctx.getPackageManager().queryBroadcastReceivers(i, 0);

            if (listInfo.size() > 0) {
                String className = listInfo.get(0).activityInfo.name;
                return Class.forName(className);
            }
        } catch (Exception e) {
            PPLog.d(e.toString());
        }

        return null;
    }
    
    /**
     * pattern lists alternating off/on durations in ms. repeatParam is the index to repeat from,
     * or -1 for no repeat. Failures, such as a missing vibrate permission, are only logged.
     */
    public static void vibratePattern(long[] pattern, int repeatParam) {
        PPLog.d("vibrate");
        try {
            Vibrator vib = (Vibrator) PPCore.getInstance().getCtx().getSystemService(Context.VIBRATOR_SERVICE);
            vib.vibrate(pattern, repeatParam);
        } catch (Exception e) {
            PPLog.e("vibrate pattern failed : " + e.toString());
        }
    }
    
    /**
     * Vibrates once for vTime ms; failures are only logged.
     */
    @SuppressWarnings("javadoc")
    public static void vibrate(long vTime) {
        PPLog.d("vibrate vTime");
        try {
            Vibrator vib = (Vibrator) PPCore.getInstance().getCtx().getSystemService(Context.VIBRATOR_SERVICE);
            vib.vibrate(vTime);
        } catch (Exception e) {
            PPLog.e("vibrate failed : " + e.toString());
        }
    }
    
    /**
     * 설정된 진동 정보를 시간이 여전히 남아있을 때 cancel할 수 있도록 한다.
     */
    public static void vibrateCancel() {
        // Stops any vibration still running; failures are only logged.
        PPLog.d("vibrateCancel");
        try {
            Vibrator vib = (Vibrator) PPCore.getInstance().getCtx().getSystemService(Context.VIBRATOR_SERVICE);
            vib.cancel();
        } catch (Exception e) {
            PPLog.e("vibrate cancel failed : " + e.toString());
        }
    }

    /**
     * to save value when receive noti info
     * @param allow
     */
    public static void saveLocalPushAllow(Boolean allow) {
        // allow must not be null, because toString is called on it.
        Context ctx = PPCore.getInstance().getCtx();
        setPref(ctx, "isPushAllow", allow.toString());
    }
    
    /**
     * to send message to local push receiver
     * @return
     */
    public static Boolean getLocalPushAllow() {
        // Three states: null when never saved or removed; otherwise Boolean.valueOf, which is true
        // only for "true" in any letter case.
        String sAllow = getPref(PPCore.getInstance().getCtx(), "isPushAllow");
        return sAllow == null ? null : Boolean.valueOf(sAllow);
    }
    
    /**
     * to remove value
     */
    public static void removeLocalPushAllow() {
        // Removing the key makes getLocalPushAllow return null again.
        Context ctx = PPCore.getInstance().getCtx();
        SharedPreferences pref = getSharedPref(ctx);
        SharedPreferences.Editor editor = pref.edit();
        editor.remove("isPushAllow");
        editor.commit();

    }
    
    /**
     * 인증 정보를 local 에 저장한다.
     * 
     * @param info
     */
    public static void setMemberApproveCertInfo(String info) {
        // Overwrites any certification info saved earlier.
        Context ctx = PPCore.getInstance().getCtx();
        setPref(ctx, KEY_SHARED_CERTIFICATION_INFO, info);
    }
    
    /**
     * 저장된 인증 정보값을 반환한다.
     * 
     * @return String - 저장된 값이 없으면 null
     */
    public static String getMemberApproveCertInfo() {
        // Returns null when nothing is saved.
        String certInfo = getPref(PPCore.getInstance().getCtx(), KEY_SHARED_CERTIFICATION_INFO);

        if (certInfo == null) {
            return null;
        }
        return certInfo;
    }

    /**
     * 기존에 관리하던 인증정보 값을 sharedPreference에서 삭제한다.
     */
    public static void removeMemberApproveCertInfo() {
        // After removal getMemberApproveCertInfo returns null.
        Context ctx = PPCore.getInstance().getCtx();
        SharedPreferences pref = getSharedPref(ctx);
        SharedPreferences.Editor editor = pref.edit();
        editor.remove(KEY_SHARED_CERTIFICATION_INFO);
        editor.commit();

    }


    /**
     * Serializes the profile with Gson and passes that JSON, together with the callback, to
     * JSONManager; errors go to the failure path.
     */
    public static void getProfileAll(final PPCallback callback) {
        PPCore.getInstance().getProfileAll(new ApiCallbackAdapter<ProfileAll>() {
            @Override
            public void onError(Throwable e) {
                JSONManager.invokeOnProfileAllFail(e, callback);
            }

            @Override
            public void onSuccess(ProfileAll result) {
                String temp = Util.getGson().toJson(result);
                JSONManager.invokeOnProfileAll(temp, callback);
            }
        });
    }


    public static void getProfile(final String profileType, final PPCallback callback) {
        // profileType must not be null. An unknown type triggers no request and no callback.
        if (profileType.equals("nickname")) {
            PPCore.getInstance().getProfileNickname(new ApiCallbackAdapter<HashMap<String, String>>() {
                @Override
                public void onError(Throwable e) {
                    JSONManager.invokeOnProfileFail(profileType, false, e, callback);
                }

                @Override
                public void onSuccess(HashMap<String, String> result) {
                    String strTemp = Util.getGson().toJson(result);
                    JSONManager.invokeOnProfile(profileType, strTemp, callback);
                }
            });
        } else if (profileType.equals("gender")) {
            PPCore.getInstance().getProfileGender(new ApiCallbackAdapter<HashMap<String, String>>() {
                @Override
                public void onError(Throwable e) {
                    JSONManager.invokeOnProfileFail(profileType, false, e, callback);
                }

                @Override
                public void onSuccess(HashMap<String, String> result) {
                    // The JSON is built by hand: no gender gives {"gender":null}, and "M" gives
                    // {"gender":"M"}.
                    String temp = result.get("gender");
                    String data = null;
                    if (temp != null)
                        data = "\"" + temp + "\"";
                    JSONManager.invokeOnProfile(profileType, "{\"gender\":" + data + "}", callback);
                }
            });
        } else if (profileType.equals("image")) {
            // The image URL comes from the login member without any server call. Without a login
            // it is "", giving {"profile_img_url":""}, and a null URL gives null. Posting to the
            // main looper 100 ms later makes the callback run on the main thread after this method
            // returns.
            String temp = "";
            if (PPCore.getInstance().getLoginMember() != null)
                temp = PPCore.getInstance().getLoginMember().getProfileImgUrl();
            final String profileImgUrl = temp == null ? null : "\"" + temp + "\"";
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    JSONManager.invokeOnProfile("image", "{\"profile_img_url\":" + profileImgUrl + "}", callback);
                }
            }, 100);
        } else if (profileType.equals("area")) {
            PPCore.getInstance().getProfileArea(new ApiCallbackAdapter<MyArea>() {
                @Override
                public void onError(Throwable e) {
                    JSONManager.invokeOnProfileFail(profileType, false, e, callback);
                }

                @Override
                public void onSuccess(MyArea result) {
                    String temp = Util.getGson().toJson(result);
                    JSONManager.invokeOnProfile(profileType, temp, callback);
                }
            });
        }
    }


    /**
     * Jsonstring으로 온 parameters을 Java Map으로 반환한다.
     * 
     * @param jsonParam
     * @return Map<String, Object> - 최상단 Key-value만을 가져온다.
     */
    public static Map<String, Object> convertJSONStrimg(String jsonParam) {
        // Copies only top-level entries; nested values stay as JSONObject or JSONArray, and JSON
        // null stays as JSONObject.NULL. Empty or null input gives an empty map. A parse error is
        // logged and also gives an empty map, because the constructor throws before anything is
        // added.
        Map<String, Object> param = new HashMap<String, Object>(); // return
        if (!TextUtils.isEmpty(jsonParam)) {
            try {
                final JSONObject params = new JSONObject(jsonParam);
                final Iterator<String> keys = params.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    param.put(key, params.get(key));
                }
            } catch (JSONException e) {
                PPLog.e("[request]", e);
            }
        } 
        return param;
    }

    /**
     * access token에 포함된 국가 코드로 국내 접속 여부를 판단한다.
     * 
     * @return boolean - 국내(true), 국외(false)
     */
    public static boolean isDomesticIP() {
        // Reads the fourth '|'-separated field of the access token as a nation code. A code
        // shorter than 2 or longer than 3 characters counts as domestic, and so does any exception
        // such as a null token or too few fields. Otherwise only a code ending in "KR" is
        // domestic: "KR" gives true, "US" gives false.
        boolean isDomestic = true;
        try {
            String nationCode = PPCore.getInstance().getAccessToken().split("\\|")[3];
            if (nationCode.length() < 2 || nationCode.length() > 3) {
                return true;
            }
            isDomestic = (nationCode.endsWith("KR")) ? true : false;

        } catch (Throwable th) {
        }
        return isDomestic;
    }
    
    /**
     * 모바일 장치가 SMS 송수신 가능한지를 체크한다.
     * 
     * @param act - Activity
     * @return true - SMS 송수신 가능
     */
    public static boolean checkSMSEnabled(final Activity act) {
        // An absent SIM gives false, and so does a device with no phone type. Any other state
        // gives true, and any exception gives false.
        try {
            TelephonyManager tm = (TelephonyManager) act.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm.getSimState() == TelephonyManager.SIM_STATE_ABSENT) {
                PPLog.d("checkSMSEnabled - Fail");
                return false;
            } else {
                PPLog.d("checkSMSEnabled - true");
                if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
                    PPLog.d("checkSMSEnabled - PHONE_TYPE_NONE");
                    return false;
                } else {
                    PPLog.d("checkSMSEnabled - PHONE_TYPE YES : " + tm.getPhoneType());
                    return true;
                }
            }
        } catch (Exception e) {
            PPLog.d(e.toString());
        }
        return false;
    }

    public static void logout(final PPCallback callback) {
        // The LOGOUT slot in CallbackManager guards against overlapping requests. If it is already
        // in use, this call does nothing and its callback is not registered. Otherwise the
        // callback is stored before the request starts, and the outcome is reported through
        // JSONManager.
        if (!CallbackManager.inUse(CallbackManager.LOGOUT)) {
            CallbackManager.put(CallbackManager.LOGOUT, callback);
            PPCore.getInstance().logout(new ApiCallbackAdapter<Boolean>() {
                @Override
                public void onError(Throwable e) {
                    JSONManager.invokeOnLogoutFail(e);
                }

                @Override
                public void onSuccess(Boolean result) {
                    JSONManager.invokeOnLogout();
                }
            });
        }
    }
}
