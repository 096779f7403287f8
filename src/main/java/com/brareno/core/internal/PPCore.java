/*
 * Keeps one shared instance, made by init, whose fields hold the active configuration and
 * RequestProcessor, the login session, SNS connection tokens, the device uuid and a set of flags.
 * API methods collect their parameters with helpers that add app_id (appParams) or the device uuid
 * (deviceParams), and every request goes through run, the single place where a RequestTask is
 * made. Login calls wrap the caller's callback so that setLoginResult fills the session before the
 * caller is notified. The logout callbacks and notifyTokenExpired empty the session again. Static
 * helpers such as isLoggable read the instance, so they see nothing before init.
 */
package com.brareno.core.internal;

import android.content.ContentUris;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.brareno.core.ApiCallback;
import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.LogLevel;
import com.brareno.core.PPConfig;
import com.brareno.core.PlatformCode;
import com.brareno.core.exception.PPException;
import com.brareno.core.exception.TimeoutException;
import com.brareno.core.internal.model.App;
import com.brareno.core.internal.model.AreaItem;
import com.brareno.core.internal.model.AutologinCallback;
import com.brareno.core.internal.model.Contact;
import com.brareno.core.internal.model.ContactFriend;
import com.brareno.core.internal.model.ContactPagingList;
import com.brareno.core.internal.model.DeviceUsed;
import com.brareno.core.internal.model.LoginResult;
import com.brareno.core.internal.model.MemberAttirbuteDupCheckResult;
import com.brareno.core.internal.model.MemberAttribute;
import com.brareno.core.internal.model.MemberInfo;
import com.brareno.core.internal.model.Messages;
import com.brareno.core.internal.model.MyArea;
import com.brareno.core.internal.model.OAuthAuthorizeResult;
import com.brareno.core.internal.model.PayLimitResult;
import com.brareno.core.internal.model.PersonCert;
import com.brareno.core.internal.model.PolicyStatus;
import com.brareno.core.internal.model.ProfileAll;
import com.brareno.core.internal.model.RegisterResult;
import com.brareno.core.internal.model.RegisterTokenResult;
import com.brareno.core.internal.model.SnsServiceToken;
import com.brareno.core.internal.request.CompositeUrlRequest;
import com.brareno.core.internal.request.CustomUrlRequest;
import com.brareno.core.internal.request.HttpMethod;
import com.brareno.core.internal.request.ImageUploadRequest;
import com.brareno.core.internal.request.RequestFactory;
import com.brareno.core.internal.request.RequestProcessor;
import com.brareno.core.internal.request.RequestScheme;
import com.brareno.core.internal.request.UrlRequest;
import com.brareno.core.internal.request.dto.ApiAuthType;
import com.brareno.core.internal.request.dto.CompositeRespItem;
import com.brareno.core.internal.request.dto.JsonResult;
import com.brareno.core.internal.task.KeyedTask;
import com.brareno.core.internal.task.TaskRunner;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.Achievement;
import com.brareno.core.model.AppBanner;
import com.brareno.core.model.AuthInfo;
import com.brareno.core.model.ContactInvitation;
import com.brareno.core.model.District;
import com.brareno.core.model.Friend;
import com.brareno.core.model.LeaderboardMenu;
import com.brareno.core.model.Member;
import com.brareno.core.model.Notice;
import com.brareno.core.model.PagingList;
import com.brareno.core.model.PagingParam;
import com.brareno.core.model.SMSMessage;
import com.brareno.core.model.Scores;
import com.brareno.core.model.SnsService;
import com.brareno.core.model.YN;
import com.brareno.core.model.purchase.GoogleIAPRequest;
import com.brareno.core.model.purchase.GoogleIAPResult;
import com.brareno.core.model.purchase.VerifyResult;
import com.brareno.ui.PPDelegate;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;

/**
 * The SDK's core: configuration, session and device state, and every platform API call.
 * <p>
 * Each API method puts its parameters into a map, runs its RequestFactory request on a
 * {@link RequestTask} through {@link TaskRunner} and returns the started task. Results and errors
 * reach the given callback on the main thread. Some of its callbacks and its device unregister
 * request are classes of their own in this package: LogoutCallback, DashboardLogoutCallback,
 * RegisterLoginCallback, ExternLoginCallback and DeviceUnregisterRequest (DeviceUnregisterHandler).
 */
public final class PPCore {
    /** Version segment of the account and device API paths, as in LOGIN's fixed "/accounts/3/". */
    private static final String ACCOUNT_API_VERSION = "3";
    /** Version segment of the policy API paths, as in the "/eula/4/game" page. */
    private static final String EULA_API_VERSION = "4";
    /**
     * Preference key under which the recent login ids are stored as one string joined by newlines.
     */
    private static final String PREF_LAST_LOGIN_IDS = "last_login_ids";
    /**
     * Upper bound on remembered login ids; saveLastLoginId drops the oldest ones beyond it.
     */
    private static final int MAX_LAST_LOGIN_IDS = 5;

    /**
     * Set only by init; a second init replaces it with a new core whose session and flags start
     * empty.
     */
    private static PPCore instance;

    /**
     * Static and shared by any core; it stays DEFAULT_API_PROCESS_TIMEOUT until setRequestTimeout
     * changes it.
     */
    private static int requestTimeout = PPConstant.DEFAULT_API_PROCESS_TIMEOUT;

    /**
     * Package-visible so that DeviceUnregisterHandler can delete the uuid file through it.
     */
    final Context ctx;
    /**
     * Handed to TaskRunner.runUnique for each request.
     */
    private final Handler handler;
    /**
     * May be null; the SNS status methods check it before notifying.
     */
    private PPDelegate delegate;
    private PPConfig config;
    /**
     * Replaced on each setConfig; a task already made keeps the processor it was given.
     */
    private RequestProcessor processor;

    // session
    String accessToken;
    /**
     * Together with accessToken decides isLoggedIn; NicknameCallback and ProfileImageCallback
     * change this object in place.
     */
    Member loginMember;
    /** The login result the session came from. */
    LoginResult loginResult;
    /**
     * Maps each connected service to {token, token secret}. As a ConcurrentHashMap it rejects a
     * null service, and it is emptied on logout and on token expiry.
     */
    final Map<SnsService, String[]> snsConnStatus = new ConcurrentHashMap<SnsService, String[]>();
    /**
     * Set to true by both logout callbacks; in this code only setIntentionalLogout puts it back to
     * false.
     */
    final AtomicBoolean intentionalLogout = new AtomicBoolean(false);
    /**
     * Raw JSON of the login response; both logout callbacks and notifyTokenExpired set it to null,
     * and updataJsonLoginResult replaces it.
     */
    private String jsonLoginResult;
    /**
     * Filled from the login result by setLoginResult, but clearSession leaves it as it is, and the
     * same goes for personCert.
     */
    private Contact contact;
    private PersonCert personCert;
    /**
     * Set by BannerCallback to the last list the server returned.
     */
    private List<AppBanner> promotionBannerList;
    /**
     * Set by AreaCallback; it holds only the district name.
     */
    private String areaName;

    // flags
    private boolean allowAnonymous;
    /**
     * Sent as imei_used_yn by the plain auto login.
     */
    private boolean imeiUsed;
    private boolean usedDevice;
    /**
     * Overwritten by each setLoginResult, so setContactRequirePhoneAuthConfirm holds only until
     * the next login.
     */
    private boolean contactRequirePhoneAuthConfirm;

    // external platform login
    private String externalSessionId;
    /**
     * When null, the external auto login sends an empty external_platform_code.
     */
    private PlatformCode externalPlatformCode;
    private String externalAccessToken;
    private String externalNickName;
    private String externalProfileImgUrl;
    private String sessionExtraString;

    /** Kept for the process even if the uuid file can't be written; resetDevice's handler forgets it. */
    String udid;

    /**
     * setConfig also builds the RequestProcessor, so a new core can send requests at once.
     */
    private PPCore(Context ctx, PPConfig config, Handler handler, PPDelegate delegate) {
        this.ctx = ctx;
        this.handler = handler;
        this.delegate = delegate;
        setConfig(config);
    }

    /**
     * Not synchronized; each call replaces any earlier core, and with it the earlier session.
     */
    public static void init(Context ctx, PPConfig config, Handler handler, PPDelegate delegate) {
        instance = new PPCore(ctx, config, handler, delegate);
    }

    /**
     * @return the core, or null before {@link #init}
     */
    public static PPCore getInstance() {
        return instance;
    }

    /**
     * A level is logged when it is at or above the configured log level.
     */
    public static boolean isLoggable(LogLevel level) {
        // Relies on the enum order DEBUG before ERROR: with the default ERROR level only ERROR
        // passes (compareTo gives 0), with DEBUG both pass, and before init nothing passes.
        return instance != null && level.compareTo(instance.config.optionalConfig.logLevel) >= 0;
    }

    public static void setRequestTimeout(int timeoutMillis) {
        // The value is in milliseconds as the name says; it reaches each RequestTask made after
        // the call.
        requestTimeout = timeoutMillis;
    }

    // ------------------------------------------------------------------ config, context

    public PPConfig getConfig() {
        return config;
    }

    /**
     * On the DEV server the develop_env_server_* settings, when given, name the host to talk to.
     */
    public void setConfig(PPConfig config) {
        // The processor is rebuilt on each call, so the server choice follows the latest config.
        this.config = config;
        PPConfig.OptionalConfig op = config.optionalConfig;
        // For example, DEV with a host set talks to that host with its prefix and port (defaults
        // "" and 80); DEV without a host, or any other server, uses
        // RequestProcessor(targetServer).
        if (config.targetServer == PPConfig.ApiServer.DEV && op.developEnvServerHost != null) {
            processor = new RequestProcessor(op.developEnvServerHost, op.developEnvUrlPrefix, op.developEnvServerPort);
        } else {
            processor = new RequestProcessor(config.targetServer);
        }
    }

    public Context getCtx() {
        return ctx;
    }

    public Handler getHandler() {
        return handler;
    }

    public SharedPreferences getSharedPref() {
        // Private file named pp_shared; DeviceUnregisterHandler clears all of it, the last login
        // ids included.
        return ctx.getSharedPreferences("pp_shared", Context.MODE_PRIVATE);
    }

    public void setStatusListener(PPDelegate delegate) {
        this.delegate = delegate;
    }

    // ------------------------------------------------------------------ session

    public boolean isLoggedIn() {
        // Both must be set; after clearSession or notifyTokenExpired both are null, so this gives
        // false.
        return accessToken != null && loginMember != null;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public Member getLoginMember() {
        return loginMember;
    }

    public String getMemerId() {
        // The member id as text, so 12345 becomes "12345"; null when nobody is logged in.
        return loginMember == null ? null : String.valueOf(loginMember.getMemberId());
    }

    public String getAppPublisher() {
        return loginResult == null ? null : loginResult.getAppPublisher();
    }

    public boolean isRequireAdultAuth() {
        // False while no login result is kept, as with isExpireAdultAuth below.
        return loginResult != null && loginResult.isRequireAdultAuth();
    }

    public boolean isExpireAdultAuth() {
        return loginResult != null && loginResult.isExpireAdultAuth();
    }

    public String getJsonLoginResult() {
        return jsonLoginResult;
    }

    public void setJsonLoginResult(String json) {
        // Sets only the raw JSON; the session fields stay as they are, unlike in
        // updataJsonLoginResult.
        this.jsonLoginResult = json;
    }

    /**
     * Stores a changed login response and takes the session from it again.
     */
    public void updataJsonLoginResult(String json) {
        this.jsonLoginResult = json;
        // Parses the text as JsonResult<LoginResult> and takes its value. Malformed JSON or a
        // missing value makes the call throw after jsonLoginResult has already been replaced.
        JsonResult<LoginResult> result = Util.getGson().fromJson(json,
                TypeToken.getParameterized(JsonResult.class, LoginResult.class).getType());
        setLoginResult(result.getValue());
    }

    void setLoginResult(LoginResult result) {
        // Copies the token, member, contact, person certificate and phone-confirm flag out of the
        // result; a null result throws NullPointerException here.
        loginResult = result;
        accessToken = result.getAccessToken();
        loginMember = result.getMember();
        contact = result.getContact();
        personCert = result.getPersonCert();
        contactRequirePhoneAuthConfirm = result.isContactRequirePhoneAuthConfirm();
    }

    /**
     * Leaves contact, personCert, jsonLoginResult and the flags untouched.
     */
    private void clearSession() {
        accessToken = null;
        loginMember = null;
        loginResult = null;
        snsConnStatus.clear();
    }

    /**
     * Called after a successful logout (LogoutCallback).
     */
    void onLogout() {
        // The login JSON and the intentional-logout flag are set by LogoutCallback itself, not
        // here.
        clearSession();
    }

    /**
     * The server no longer accepts the access token: the session is over.
     */
    public void notifyTokenExpired() {
        PPLog.w(PPConstant.LOG_TAG, "access token expired");
        jsonLoginResult = null;
        clearSession();
    }

    public Contact getContact() {
        return contact;
    }

    public void setContact(Contact contact) {
        this.contact = contact;
    }

    public PersonCert getPersonCert() {
        return personCert;
    }

    public void setPersonCert(PersonCert personCert) {
        this.personCert = personCert;
    }

    public List<AppBanner> getPromotionBannerList() {
        return promotionBannerList;
    }

    /**
     * @return the area name of the last profile area read, or null
     */
    public String getAreaName() {
        return areaName;
    }

    /**
     * @return ids of the last successful id/password logins, latest first
     */
    public ArrayList<String> getLastLoginIds() {
        // Ids are stored joined by "\n", so "bob\nann" gives [bob, ann]; a missing or empty value
        // gives an empty list.
        String saved = getSharedPref().getString(PREF_LAST_LOGIN_IDS, "");
        ArrayList<String> ids = new ArrayList<String>();
        if (saved.length() > 0) {
            ids.addAll(Arrays.asList(saved.split("\n")));
        }
        return ids;
    }

    private void saveLastLoginId(String loginId) {
        ArrayList<String> ids = getLastLoginIds();
        // Removing first and then adding at index 0 moves a repeated id to the front instead of
        // listing it twice: [a, b, c] with b gives [b, a, c].
        ids.remove(loginId);
        ids.add(0, loginId);
        // Trims from the end, so only the five newest ids stay.
        while (ids.size() > MAX_LAST_LOGIN_IDS) {
            ids.remove(ids.size() - 1);
        }
        // commit writes synchronously, so the next getLastLoginIds already reads the new list.
        getSharedPref().edit().putString(PREF_LAST_LOGIN_IDS, TextUtils.join("\n", ids)).commit();
    }

    // ------------------------------------------------------------------ SNS connections

    /**
     * @return {token, token secret} of the connected service, or null
     */
    public String[] getSnsConnectionToken(SnsService svc) {
        return snsConnStatus.get(svc);
    }

    public boolean isSnsConnected(SnsService svc) {
        return snsConnStatus.containsKey(svc);
    }

    /**
     * Replaces any earlier tokens for the service, then tells the delegate the service is
     * connected.
     */
    public void setSnsConnectionInfo(SnsService svc, String token, String tokenSecret) {
        snsConnStatus.put(svc, new String[] { token, tokenSecret });
        if (delegate != null) {
            delegate.onSnsConnectStatusChanged(svc, true);
        }
    }

    /**
     * The server asked for the service to be registered again: its connection is gone.
     */
    public void updateSnsStatusByError(SnsService svc) {
        // The delegate is told of the disconnect even when no connection was stored.
        snsConnStatus.remove(svc);
        if (delegate != null) {
            delegate.onSnsConnectStatusChanged(svc, false);
        }
    }

    // ------------------------------------------------------------------ flags

    public boolean isAllowAnonymous() {
        return allowAnonymous;
    }

    public void setAllowAnonymous(boolean allowAnonymous) {
        this.allowAnonymous = allowAnonymous;
    }

    public boolean isIntentionalLogout() {
        return intentionalLogout.get();
    }

    public void setIntentionalLogout(boolean intentional) {
        intentionalLogout.set(intentional);
    }

    public boolean isImeiused() {
        return imeiUsed;
    }

    public void setImeiUsed(boolean imeiUsed) {
        this.imeiUsed = imeiUsed;
    }

    public boolean isUsedDevice() {
        return usedDevice;
    }

    public void setUsedDevice(boolean usedDevice) {
        this.usedDevice = usedDevice;
    }

    public boolean isContactRequirePhoneAuthConfirm() {
        return contactRequirePhoneAuthConfirm;
    }

    public void setContactRequirePhoneAuthConfirm(boolean confirm) {
        this.contactRequirePhoneAuthConfirm = confirm;
    }

    /**
     * @return Y when an su binary is found on the device
     */
    public YN isRootedDevice() {
        // Looks only at these two fixed paths; an su in /system/xbin alone already gives Y.
        return new File("/system/bin/su").exists() || new File("/system/xbin/su").exists() ? YN.Y : YN.N;
    }

    // ------------------------------------------------------------------ external platform login

    public String getExternalSessionId() {
        return externalSessionId;
    }

    public void setExternalSessionId(String sessionId) {
        this.externalSessionId = sessionId;
    }

    public void setExternalPlatformCode(PlatformCode code) {
        this.externalPlatformCode = code;
    }

    public void setExternalAccessToken(String token) {
        this.externalAccessToken = token;
    }

    public void setExternalNickName(String nickName) {
        this.externalNickName = nickName;
    }

    public void setExternalProfileImgUrl(String url) {
        this.externalProfileImgUrl = url;
    }

    public void setSessionExtraString(String extra) {
        this.sessionExtraString = extra;
    }

    // ------------------------------------------------------------------ device

    /**
     * @return the device uuid shared through the file brareno.uuid
     */
    public String getUdid() {
        // Read once and then kept in the field until DeviceUnregisterHandler sets it back to null.
        if (udid == null) {
            udid = DeviceUuidStore.getOrCreateUuid(ctx);
        }
        return udid;
    }

    /**
     * @return the IMEI, or null without the phone state permission
     */
    public String getTelephonyDeviceId() {
        try {
            // Only SecurityException is caught; any other failure of the lookup reaches the
            // caller.
            return ((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (SecurityException e) {
            return null;
        }
    }

    /**
     * @return the line 1 number, or null without the phone state permission
     */
    public String getPhoneNumber() {
        try {
            return ((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
        } catch (SecurityException e) {
            return null;
        }
    }

    /**
     * @param contactId a contact id as sent by {@link #exportContacts}
     * @return the contact's photo, or null
     */
    public Bitmap getContactsProfileImage(String contactId) {
        // contactId must be numeric, otherwise Long.parseLong throws NumberFormatException.
        Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contactId));
        InputStream is = ContactsContract.Contacts.openContactPhotoInputStream(ctx.getContentResolver(), uri);
        if (is == null) {
            return null;
        }
        try {
            return BitmapFactory.decodeStream(is);
        } finally {
            // The stream is closed whether decoding succeeds or throws; decodeStream returns null
            // for data it can't decode.
            Util.closeQuietly(is);
        }
    }

    /**
     * Unregisters the device; the handler of DeviceUnregisterRequest then forgets everything this device kept.
     */
    public void resetDevice() {
        // The no-op adapter drops both result and error. The uuid is read into the map now, before
        // the handler deletes it.
        run(new DeviceUnregisterRequest(this), Util.newMap("udid", getUdid()), new ApiCallbackAdapter<String>());
    }

    // ------------------------------------------------------------------ login, account

    public AsyncTask<UrlRequest<LoginResult, String>, Integer, LoginResult> autoLogin(AutologinCallback callback, String sdkVersion) {
        // A non-empty external session id switches to the external auto login, which carries the
        // external platform's data; missing values go as empty strings instead of being left out.
        if (externalSessionId != null && externalSessionId.length() > 0) {
            return run(RequestFactory.EXTERN_AUTO_LOGIN, deviceParams("sdk_version", sdkVersion,
                    "external_session_id", externalSessionId,
                    "external_platform_code", externalPlatformCode == null ? "" : externalPlatformCode.name(),
                    "external_access_token", nullToEmpty(externalAccessToken),
                    "external_nickname", nullToEmpty(externalNickName),
                    "external_profile_img_url", nullToEmpty(externalProfileImgUrl),
                    "extra_session_info", nullToEmpty(sessionExtraString)), new AutoLoginApiCallback(callback));
        }
        // Otherwise the plain auto login, with the account API version and the IMEI flag.
        return run(RequestFactory.AUTO_LOGIN, deviceParams("version", ACCOUNT_API_VERSION, "sdk_version", sdkVersion,
                "imei_used_yn", yn(imeiUsed)), new AutoLoginApiCallback(callback));
    }

    /**
     * @param merge true to merge the logged-in anonymous account into the given id
     */
    public AsyncTask<UrlRequest<LoginResult, String>, Integer, LoginResult> login(boolean merge, ApiCallback<Member> callback, String loginId,
            String passwd, String sdkVersion) {
        // deviceParams adds the udid; merge adds the version and switches the request to
        // ACCT_MERGE.
        Map<String, Object> params = deviceParams("login_id", loginId, "passwd", passwd, "sdk_version", sdkVersion);
        if (merge) {
            params.put("version", ACCOUNT_API_VERSION);
            // Both paths pass loginId, so a successful login or merge is recorded for
            // getLastLoginIds.
            return run(RequestFactory.ACCT_MERGE, params, new MemberLoginCallback(callback, loginId));
        }
        return run(RequestFactory.LOGIN, params, new MemberLoginCallback(callback, loginId));
    }

    public AsyncTask<UrlRequest<LoginResult, String>, Integer, LoginResult> captchaLogin(ApiCallback<Member> callback, String loginId,
            String passwd, String captcha, String sdkVersion) {
        return run(RequestFactory.CAPTCHAR_LOGIN, deviceParams("login_id", loginId, "passwd", passwd, "captcha", captcha,
                "sdk_version", sdkVersion), new MemberLoginCallback(callback, loginId));
    }

    public AsyncTask<UrlRequest<LoginResult, String>, Integer, LoginResult> loginByAuthCode(ApiCallback<Member> callback, YN merge,
            String code, String accountSrl, String sdkVersion) {
        // No login id here, so MemberLoginCallback records none; merge_yn goes as the YN value
        // given.
        return run(RequestFactory.LOGIN_AUTHCODE, deviceParams("merge_yn", merge, "code", code, "account_srl", accountSrl,
                "sdk_version", sdkVersion), new MemberLoginCallback(callback, null));
    }

    public AsyncTask<UrlRequest<LoginResult, String>, Integer, LoginResult> loginAndSetSSO(ApiCallback<Member> callback, YN merge,
            String accountSrl, String passwd, String provider, String providerClientId, String accessToken, String refreshToken,
            String offline, String sdkVersion) {
        Map<String, Object> params = providerParams(provider, providerClientId, accessToken, refreshToken, offline);
        // The two maps have no key in common, so merging them overwrites nothing.
        params.putAll(deviceParams("merge_yn", merge, "account_srl", accountSrl, "passwd", passwd, "sdk_version", sdkVersion));
        return run(RequestFactory.LOGIN_SET_SSO, params, new MemberLoginCallback(callback, null));
    }

    public AsyncTask<UrlRequest<OAuthAuthorizeResult, String>, Integer, OAuthAuthorizeResult> authorizeGPM_OAuth(
            ApiCallback<OAuthAuthorizeResult> callback, String provider, String providerClientId, String accessToken, String refreshToken,
            String offline) {
        Map<String, Object> params = providerParams(provider, providerClientId, accessToken, refreshToken, offline);
        params.put("udid", getUdid());
        // The caller's callback is used as it is, so this call does not touch the session.
        return run(RequestFactory.AUTHORIZE_GPM_OAUTH, params, callback);
    }

    public AsyncTask<UrlRequest<LoginResult, String>, Integer, LoginResult> register(ApiCallback<RegisterResult> callback, String email,
            String nickname, String passwd, boolean marketingEula, boolean mobileServiceEula, boolean pmangEula, boolean privacyEula) {
        // Each agreement goes as Y or N; the answer goes through RegisterLoginCallback.
        return run(RequestFactory.REGISTER, deviceParams("version", ACCOUNT_API_VERSION, "email", email, "nickname", nickname,
                "passwd", passwd, "marketing_eula_yn", yn(marketingEula), "mobile_service_eula_yn", yn(mobileServiceEula),
                "pmang_eula_yn", yn(pmangEula), "privacy_eula_yn", yn(privacyEula)), new RegisterLoginCallback(this, callback));
    }

    /**
     * @param ignoreDupEmail true to make a new member although the SNS e-mail is already used
     */
    public AsyncTask<UrlRequest<LoginResult, String>, Integer, LoginResult> registerSNS(ApiCallback<RegisterResult> callback,
            String provider, String providerClientId, String accessToken, String refreshToken, String offline, boolean ignoreDupEmail) {
        Map<String, Object> params = providerParams(provider, providerClientId, accessToken, refreshToken, offline);
        // From deviceParams come only the udid and the duplicate-email flag.
        params.putAll(deviceParams("ignore_dupemail_yn", yn(ignoreDupEmail)));
        return run(RequestFactory.REGISTER_SNS, params, new RegisterLoginCallback(this, callback));
    }

    /**
     * Login (or, with merge, merge of the anonymous account) by an SNS access token.
     */
    public AsyncTask<UrlRequest<LoginResult, String>, Integer, LoginResult> externLogin(ApiCallback<RegisterResult> callback, String snsCd,
            String token, String tokenSecret, boolean merge) {
        // A null token secret goes as an empty string; the token itself is sent as given.
        Map<String, Object> params = deviceParams("sns_cd", snsCd, "extern_access_token", token,
                "extern_access_token_secret", nullToEmpty(tokenSecret));
        // merge picks EXTERN_MERGE; either way ExternLoginCallback stores the session and answers
        // with a RegisterResult.
        return run(merge ? RequestFactory.EXTERN_MERGE : RequestFactory.EXTERN_LOGIN, params, new ExternLoginCallback(this, callback));
    }

    public AsyncTask<UrlRequest<Boolean, String>, Integer, Boolean> registerSnsSso(ApiCallback<Boolean> callback, String provider,
            String providerClientId, String accessToken, String refreshToken, String offline) {
        return run(RequestFactory.REGISTER_SNS_SSO, providerParams(provider, providerClientId, accessToken, refreshToken, offline),
                callback);
    }

    public AsyncTask<UrlRequest<Boolean, String>, Integer, Boolean> logout() {
        // The result is dropped, but LogoutCallback still clears the session on success.
        return logout(new ApiCallbackAdapter<Boolean>());
    }

    public AsyncTask<UrlRequest<Boolean, String>, Integer, Boolean> logout(ApiCallback<Boolean> callback) {
        // LOGOUT takes no parameters; the session is cleared in LogoutCallback's onSuccess.
        return run(RequestFactory.LOGOUT, null, new LogoutCallback(this, callback));
    }

    public AsyncTask<UrlRequest<Boolean, String>, Integer, Boolean> logoutForDashboard(ApiCallback<Boolean> callback) {
        // Same request as logout, but DashboardLogoutCallback clears the session before it
        // notifies the caller.
        return run(RequestFactory.LOGOUT, null, new DashboardLogoutCallback(this, callback));
    }

    public AsyncTask<UrlRequest<Boolean, String>, Integer, Boolean> unRegisterUserData(ApiCallback<Boolean> callback) {
        return run(RequestFactory.UNREGISTER_USER, deviceParams("version", ACCOUNT_API_VERSION), callback);
    }

    public AsyncTask<UrlRequest<MemberAttirbuteDupCheckResult, String>, Integer, MemberAttirbuteDupCheckResult> checkDuplicate(
            ApiCallback<MemberAttirbuteDupCheckResult> callback, MemberAttribute attr, String value) {
        // Any attribute other than NICKNAME is checked as an e-mail.
        if (attr == MemberAttribute.NICKNAME) {
            return run(RequestFactory.ACCT_NICK_CHECK_DUP, Util.newMap("version", ACCOUNT_API_VERSION, "nickname", value),
                    callback);
        }
        return run(RequestFactory.ACCT_EMAIL_CHECK_DUP, Util.newMap("version", ACCOUNT_API_VERSION, "email", value),
                callback);
    }

    /**
     * @param passwd the current password, which the server checks first
     */
    public AsyncTask<UrlRequest<Boolean, String>, Integer, Boolean> updateMemberAttr(ApiCallback<Boolean> callback, MemberAttribute attr,
            String value, String passwd) {
        // Only the nickname change updates the cached member, through NicknameCallback; e-mail and
        // password changes leave it as it is.
        if (attr == MemberAttribute.NICKNAME) {
            return run(RequestFactory.ACCT_NICK_UPDATE, Util.newMap("version", ACCOUNT_API_VERSION, "nickname", value,
                    "passwd", passwd), new NicknameCallback(callback, value));
        }
        if (attr == MemberAttribute.EMAIL) {
            return run(RequestFactory.ACCT_EMAIL_UPDATE, Util.newMap("email", value, "passwd", passwd), callback);
        }
        // Any other attribute falls through to a password change, with value as the new password.
        return run(RequestFactory.ACCT_PASSWD_UPDATE, Util.newMap("new_passwd", value, "passwd", passwd), callback);
    }

    public AsyncTask<UrlRequest<Boolean, String>, Integer, Boolean> checkPassword(ApiCallback<Boolean> callback, String passwd) {
        return run(RequestFactory.MEMBER_CHECK_PASSWD, Util.newMap("passwd", passwd), callback);
    }

    /**
     * Asks the server to mail a password reset to the address.
     */
    public AsyncTask<UrlRequest<Boolean, String>, Integer, Boolean> resetPassword(ApiCallback<Boolean> callback, String email) {
        return run(RequestFactory.ACCT_PASSWD_RESET, Util.newMap("email", email), callback);
    }

    /**
     * @param token the temporary token of the member approval
     */
    public AsyncTask<UrlRequest<Boolean, String>, Integer, Boolean> resetConfirmPassword(ApiCallback<Boolean> callback, String token,
            String loginId, String newPasswd) {
        return run(RequestFactory.RESET_PASSWD, Util.newMap("approve_token", token, "login_id", loginId,
                "new_passwd", newPasswd), callback);
    }

    public AsyncTask<UrlRequest<AuthInfo, String>, Integer, AuthInfo> requireAuthInfo(ApiCallback<AuthInfo> callback) {
        return run(RequestFactory.GET_AUTH_INFO, null, callback);
    }

    public AsyncTask<UrlRequest<DeviceUsed, String>, Integer, DeviceUsed> getDeviceUsed(ApiCallback<DeviceUsed> callback) {
        return run(RequestFactory.GET_DEVICE_USED, deviceParams("version", ACCOUNT_API_VERSION), callback);
    }

    public AsyncTask<UrlRequest<PolicyStatus, String>, Integer, PolicyStatus> getPolicyStatus(ApiCallback<PolicyStatus> callback) {
        return run(RequestFactory.GET_POLICY_STATUS, Util.newMap("version", EULA_API_VERSION), callback);
    }

    /**
     * The server's inspection (maintenance) notice as a JSON string.
     */
    public AsyncTask<UrlRequest<String, String>, Integer, String> inspectionCheck(ApiCallback<String> callback) {
        // Plain HTTP GET with no auth, on a fixed path from PPConstant.
        return run(new CustomUrlRequest<String>(RequestScheme.HTTP, HttpMethod.GET, PPConstant.INSPECTION_URL_PATH, null,
                ApiAuthType.NO_AUTH), null, callback);
    }

    // ------------------------------------------------------------------ apps, members, profile

    public AsyncTask<UrlRequest<App, String>, Integer, App> getAppInfo(ApiCallback<App> callback) {
        // Sends only app_id.
        return run(RequestFactory.APP_INFO, appParams(), callback);
    }

    /**
     * @param memberId a member id, or 0 for the logged-in member
     */
    public AsyncTask<UrlRequest<MemberInfo, String>, Integer, MemberInfo> getMember(ApiCallback<MemberInfo> callback, long memberId) {
        // memberIdParam turns 0 or any negative id into "@self", while 42 goes as 42.
        return run(RequestFactory.MEMBER_INFO, Util.newMap("member_id", memberIdParam(memberId)), callback);
    }

    /**
     * @param memberId a member id, or -1 for the logged-in member
     */
    public AsyncTask<UrlRequest<PagingList<App>, String>, Integer, PagingList<App>> getMemberAppList(ApiCallback<PagingList<App>> callback,
            long memberId, PagingParam paging) {
        Map<String, Object> params = paging.toMap();
        // The -1 of the parameter doc reaches memberIdParam, which maps any id not above 0 to
        // "@self".
        params.put("member_id", memberIdParam(memberId));
        return run(RequestFactory.MEMBER_APPS, params, callback);
    }

    public AsyncTask<UrlRequest<PagingList<Notice>, String>, Integer, PagingList<Notice>> listNotices(ApiCallback<PagingList<Notice>> callback,
            PagingParam paging) {
        Map<String, Object> params = paging.toMap();
        // app_id goes as a long, not as text.
        params.put("app_id", config.appId);
        return run(RequestFactory.APP_NOTICES, params, callback);
    }

    /**
     * @param districtSrl a district, or -1 for any
     * @param countySrl a county, or 0 for any
     */
    public AsyncTask<UrlRequest<PagingList<MemberInfo>, String>, Integer, PagingList<MemberInfo>> searchMembers(
            ApiCallback<PagingList<MemberInfo>> callback, String keyword, String searchType, PagingParam paging, int districtSrl, int countySrl) {
        Map<String, Object> params = paging.toMap();
        // The filters go as numbers, so -1 and 0 ask for no district and no county filter.
        params.putAll(Util.newMap("keyword", keyword, "search_type", searchType, "district_srl", districtSrl,
                "county_srl", countySrl));
        return run(RequestFactory.FIND_MEMBER_PP, params, callback);
    }

    /** The top level areas. */
    public AsyncTask<UrlRequest<List<District>, String>, Integer, List<District>> listDistrict(ApiCallback<List<District>> callback) {
        return run(RequestFactory.MISC_LIST_COUNTY, null, callback);
    }

    /** The areas inside a top level area. */
    public AsyncTask<UrlRequest<List<District>, String>, Integer, List<District>> listCounty(ApiCallback<List<District>> callback,
            long districtSrl) {
        return run(RequestFactory.MISC_LIST_DISTRICT, Util.newMap("district_srl", districtSrl), callback);
    }

    public AsyncTask<UrlRequest<Boolean, String>, Integer, Boolean> updateFeeling(ApiCallback<Boolean> callback, String feeling) {
        return run(RequestFactory.UPDATE_FEELING, Util.newMap("feeling", feeling), callback);
    }

    public AsyncTask<UrlRequest<ProfileAll, String>, Integer, ProfileAll> getProfileAll(ApiCallback<ProfileAll> callback) {
        return run(RequestFactory.GET_PROFILE_ALL, null, callback);
    }

    public AsyncTask<UrlRequest<HashMap<String, String>, String>, Integer, HashMap<String, String>> getProfileNickname(
            ApiCallback<HashMap<String, String>> callback) {
        return run(RequestFactory.GET_PROFILE_NICKNAME, null, callback);
    }

    public AsyncTask<UrlRequest<Boolean, String>, Integer, Boolean> setProfileNickname(ApiCallback<Boolean> callback, String nickname) {
        return run(RequestFactory.SET_PROFILE_NICKNAME, Util.newMap("nickname", nickname), callback);
    }

    public AsyncTask<UrlRequest<HashMap<String, String>, String>, Integer, HashMap<String, String>> getProfileGender(
            ApiCallback<HashMap<String, String>> callback) {
        return run(RequestFactory.GET_PROFILE_GENDER, null, callback);
    }

    public AsyncTask<UrlRequest<Boolean, String>, Integer, Boolean> setProfileGender(ApiCallback<Boolean> callback, String gender) {
        return run(RequestFactory.SET_PROFILE_GENDER, Util.newMap("gender", gender), callback);
    }

    /**
     * The area read is kept for {@link #getAreaName()}.
     */
    public AsyncTask<UrlRequest<MyArea, String>, Integer, MyArea> getProfileArea(ApiCallback<MyArea> callback) {
        // AreaCallback keeps the district name before the caller is notified.
        return run(RequestFactory.GET_PROFILE_AREA, null, new AreaCallback(callback));
    }

    public AsyncTask<UrlRequest<Boolean, String>, Integer, Boolean> setProfileArea(ApiCallback<Boolean> callback, long districtSrl,
            long countySrl) {
        return run(RequestFactory.SET_PROFILE_AREA, Util.newMap("district_srl", districtSrl, "county_srl", countySrl),
                callback);
    }

    /**
     * @param depth 1 for the top level areas, 2 for the areas inside parentSrl
     */
    public AsyncTask<UrlRequest<List<AreaItem>, String>, Integer, List<AreaItem>> listProfileArea(ApiCallback<List<AreaItem>> callback,
            int depth, long parentSrl) {
        return run(RequestFactory.LIST_PROFILE_AREA, Util.newMap("depth", depth, "parent_srl", parentSrl), callback);
    }

    public AsyncTask<UrlRequest<Boolean, String>, Integer, Boolean> uploadProfileImage(ApiCallback<Boolean> callback, String filePath) {
        // The local file path goes as the image parameter of ImageUploadRequest;
        // ProfileImageCallback then reads the profile again before answering the caller.
        return run(new ImageUploadRequest(), Util.newMap("image", filePath), new ProfileImageCallback(callback));
    }

    // ------------------------------------------------------------------ SNS

    public AsyncTask<UrlRequest<Boolean, String>, Integer, Boolean> registerSnsToken(ApiCallback<Boolean> callback, SnsServiceToken token) {
        return run(RequestFactory.REGISTER_SNS_TOKEN, token.toParamMap(), callback);
    }

    public AsyncTask<UrlRequest<Boolean, String>, Integer, Boolean> writeOnSns(ApiCallback<Boolean> callback, SnsService svc, String message) {
        // The service goes by its enum name.
        return run(RequestFactory.PUBLISH_ON_SNS, Util.newMap("sns_cd", svc.name(), "message", message), callback);
    }

    // ------------------------------------------------------------------ contacts, friends, invitation

    /**
     * Sends the phone's contacts to the server.
     *
     * @return the number of contacts sent
     */
    public long exportContacts(ApiCallback<Long> callback) {
        // Reads one row per phone number, so a contact with two numbers is sent twice, under the
        // same contact_id.
        List<Map<String, Object>> contacts = new ArrayList<Map<String, Object>>();
        Cursor cursor = ctx.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[] {
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER }, null, null, null);
        // query can return null; then an empty list is sent.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                contacts.add(Util.newMap("contact_id", cursor.getString(0), "name", cursor.getString(1),
                        "phone", cursor.getString(2)));
            }
            cursor.close();
        }
        // The whole list goes as one JSON string under contacts, together with the udid.
        run(RequestFactory.CONTACTS_IMPORT, deviceParams("contacts", Util.getGson().toJson(contacts)), callback);
        // The count is returned at once, before the server answers, and is the number of phone
        // rows read.
        return contacts.size();
    }

    public AsyncTask<UrlRequest<ContactPagingList<ContactFriend>, String>, Integer, ContactPagingList<ContactFriend>> listFriendAll(
            ApiCallback<ContactPagingList<ContactFriend>> callback, PagingParam paging) {
        return run(RequestFactory.LIST_FRIEND_ALL, paging.toMap(), callback);
    }

    public AsyncTask<UrlRequest<Boolean, String>, Integer, Boolean> setFriendBlock(ApiCallback<Boolean> callback, long memberId,
            boolean block) {
        // block_yn is Y to block the member and N to unblock.
        return run(RequestFactory.SET_BLOCK, Util.newMap("member_id", memberId, "block_yn", yn(block)), callback);
    }

    /**
     * @param register whether the member agrees to friend mapping by the phone's contacts
     */
    public AsyncTask<UrlRequest<String, String>, Integer, String> setRegisterPhoneContact(ApiCallback<String> callback, String udid,
            boolean register) {
        // The udid is the caller's argument, not the value of getUdid.
        return run(RequestFactory.REGISTER_PHONE_CONTACT, Util.newMap("udid", udid, "register_yn", yn(register)),
                callback);
    }

    public AsyncTask<UrlRequest<String, String>, Integer, String> restorePhoneContact(ApiCallback<String> callback) {
        return run(RequestFactory.RESTORE_FRIENDS_CONTACT, null, callback);
    }

    public AsyncTask<UrlRequest<String, String>, Integer, String> deleteFriendsByType(ApiCallback<String> callback, boolean gameFriends,
            boolean contactFriends) {
        return run(RequestFactory.DELETE_FRIENDS_BY_TYPE, Util.newMap("game_yn", yn(gameFriends), "contact_yn",
                yn(contactFriends)), callback);
    }

    /**
     * @param sms true for the SMS text, false for the text shared through other apps
     */
    public AsyncTask<UrlRequest<SMSMessage, String>, Integer, SMSMessage> getContactInvitationMessage(boolean sms, boolean review,
            ApiCallback<SMSMessage> callback) {
        return run(RequestFactory.GET_CONTACT_INVITATION_MESSAGE, Util.newMap("sms_yn", yn(sms), "review_yn", yn(review)),
                callback);
    }

    public AsyncTask<UrlRequest<ContactInvitation, String>, Integer, ContactInvitation> contactInvite(ApiCallback<ContactInvitation> callback,
            boolean rewardOnly, String receiver, String rewardId, boolean review) {
        // A null reward id goes as an empty string; appParams adds app_id.
        return run(RequestFactory.CONTACT_INVITE, appParams("reward_only_yn", yn(rewardOnly), "receiver", receiver, "reward_id",
                nullToEmpty(rewardId), "review_yn", yn(review)), callback);
    }

    public AsyncTask<UrlRequest<String, String>, Integer, String> sendReferrer(String referrer, String timestamp, ApiCallback<String> callback) {
        return run(RequestFactory.SAVE_REFERRER, deviceParams("referrer", referrer, "timestamp", timestamp), callback);
    }

    public AsyncTask<UrlRequest<String, String>, Integer, String> sendInvitationReferrer(String referrer, ApiCallback<String> callback) {
        return run(RequestFactory.INVITATION_REFERRER, deviceParams("referrer", referrer), callback);
    }

    // ------------------------------------------------------------------ app: banners, push, management

    /**
     * The banners are kept for {@link #getPromotionBannerList()}.
     */
    public AsyncTask<UrlRequest<List<AppBanner>, String>, Integer, List<AppBanner>> listPromotionBanners(
            ApiCallback<List<AppBanner>> callback, String payload) {
        // A null payload goes as an empty string.
        return run(RequestFactory.BANNER_INFO, Util.newMap("payload", nullToEmpty(payload)), new BannerCallback(callback));
    }

    public AsyncTask<UrlRequest<RegisterTokenResult, String>, Integer, RegisterTokenResult> registerC2DM(String regId,
            ApiCallback<RegisterTokenResult> callback) {
        // The push registration id is sent with the app id and the device uuid.
        return run(RequestFactory.C2DM_REGISTER, appParams("reg_id", regId, "udid", getUdid()), callback);
    }

    public AsyncTask<UrlRequest<String, String>, Integer, String> setPushAllow(ApiCallback<String> callback, Boolean allow) {
        // allow is a Boolean unboxed for yn, so a null value throws NullPointerException before
        // any request starts.
        return run(RequestFactory.PUSH_ALLOW, appParams("allow_yn", yn(allow)), callback);
    }

    public AsyncTask<UrlRequest<List<App>, String>, Integer, List<App>> listCrackApps(ApiCallback<List<App>> callback) {
        return run(RequestFactory.CRACK_TOOLS, null, callback);
    }

    // ------------------------------------------------------------------ purchase

    public AsyncTask<UrlRequest<PayLimitResult, String>, Integer, PayLimitResult> getPayLimit(ApiCallback<PayLimitResult> callback,
            String productId, boolean firstPay) {
        return run(RequestFactory.GET_PAY_LIMIT, Util.newMap("product_id", productId, "first_pay_yn", yn(firstPay)),
                callback);
    }

    public AsyncTask<UrlRequest<GoogleIAPRequest, String>, Integer, GoogleIAPRequest> getGoogleIAPRequestInfoV3(String productId,
            String transactionId, ApiCallback<GoogleIAPRequest> callback) {
        // The product id goes under storeId; a null transaction id goes as an empty string.
        return run(RequestFactory.GOOG_IAP_GENERATE_PAYLOAD_V3, Util.newMap("storeId", productId, "transaction_id",
                nullToEmpty(transactionId)), callback);
    }

    /**
     * @param orders the Google orders as JSON
     */
    public AsyncTask<UrlRequest<List<GoogleIAPResult>, String>, Integer, List<GoogleIAPResult>> registerProductOfGooglePlayMarketV3(
            String orders, ApiCallback<List<GoogleIAPResult>> callback) {
        return run(RequestFactory.GOOG_IAP_VERIFY_PURCHASE_V3, Util.newMap("orders", orders), callback);
    }

    public AsyncTask<UrlRequest<VerifyResult, String>, Integer, VerifyResult> verifyTStore(String productId, String transactionId,
            String purchaseTime, String applicationId, String txid, String receipt, ApiCallback<VerifyResult> callback) {
        // The product id goes under storeProductId, as in verifyOllehStore.
        return run(RequestFactory.VERIFY_TSTORE, Util.newMap("storeProductId", productId, "transaction_id",
                transactionId, "purchase_time", purchaseTime, "application_id", applicationId, "txid", txid, "receipt", receipt), callback);
    }

    public AsyncTask<UrlRequest<VerifyResult, String>, Integer, VerifyResult> verifyOllehStore(String productId, String transactionId,
            String purchaseTime, String applicationId, ApiCallback<VerifyResult> callback) {
        return run(RequestFactory.VERIFY_OLLEH, Util.newMap("storeProductId", productId, "transaction_id",
                transactionId, "purchase_time", purchaseTime, "application_id", applicationId), callback);
    }

    // ------------------------------------------------------------------ achievements, leaderboards, friends, messages

    public AsyncTask<UrlRequest<List<Achievement>, String>, Integer, List<Achievement>> listAchievements(
            ApiCallback<List<Achievement>> callback) {
        return run(RequestFactory.APP_ACHV_LIST_LOGIN, appParams(), callback);
    }

    /**
     * @param menuId a menu, or 0 for the top level
     */
    public AsyncTask<UrlRequest<List<LeaderboardMenu>, String>, Integer, List<LeaderboardMenu>> listLeaderboardMenus(
            ApiCallback<List<LeaderboardMenu>> callback, long menuId) {
        return run(RequestFactory.APP_LB_LIST, appParams("menu_id", menuId), callback);
    }

    /**
     * @param eventSrl an event, or 0 for the board's current one
     * @param periodSrl a period, or 0 for the board's current one
     */
    public AsyncTask<UrlRequest<Scores, String>, Integer, Scores> getLeaderboardScores(ApiCallback<Scores> callback, long boardSrl,
            long eventSrl, long periodSrl, boolean friendsOnly) {
        // friendsOnly picks APP_LB_FRIEND, otherwise APP_LB_GLOBAL_LOGIN; both get the same
        // parameters.
        return run(friendsOnly ? RequestFactory.APP_LB_FRIEND : RequestFactory.APP_LB_GLOBAL_LOGIN, appParams("board_srl", boardSrl,
                "event_srl", eventSrl, "period_srl", periodSrl), callback);
    }

    public AsyncTask<UrlRequest<PagingList<Friend>, String>, Integer, PagingList<Friend>> listFriends(ApiCallback<PagingList<Friend>> callback,
            PagingParam paging) {
        return run(RequestFactory.FRNDS, paging.toMap(), callback);
    }

    public AsyncTask<UrlRequest<PagingList<Friend>, String>, Integer, PagingList<Friend>> listFriendsFriends(
            ApiCallback<PagingList<Friend>> callback, long frndId, PagingParam paging) {
        Map<String, Object> params = paging.toMap();
        params.put("frnd_id", frndId);
        return run(RequestFactory.FRND_FRNDS, params, callback);
    }

    public AsyncTask<UrlRequest<PagingList<MemberInfo>, String>, Integer, PagingList<MemberInfo>> listSnsPPFriends(
            ApiCallback<PagingList<MemberInfo>> callback, SnsService sns, PagingParam paging) {
        Map<String, Object> params = paging.toMap();
        // sns_cd is the enum name, as in writeOnSns.
        params.put("sns_cd", sns.name());
        return run(RequestFactory.EXTERN_PP_USERS, params, callback);
    }

    public AsyncTask<UrlRequest<PagingList<Friend>, String>, Integer, PagingList<Friend>> listMessageFriends(
            ApiCallback<PagingList<Friend>> callback, PagingParam paging) {
        return run(RequestFactory.MSG_FRNDS, paging.toMap(), callback);
    }

    public AsyncTask<UrlRequest<Messages, String>, Integer, Messages> listMessages(ApiCallback<Messages> callback, long friendId) {
        return run(RequestFactory.MSG_LIST, Util.newMap("friend_id", friendId), callback);
    }

    public AsyncTask<UrlRequest<Boolean, String>, Integer, Boolean> sendMessage(ApiCallback<Boolean> callback, long friendId, String message) {
        return run(RequestFactory.MSG_SEND, Util.newMap("friend_id", friendId, "message", message), callback);
    }

    // ------------------------------------------------------------------ generic and composite requests

    /**
     * Any platform API path; the answer is handed on as its JSON text.
     *
     * @param method "GET" or "POST"
     * @param requireAccessToken true to send the member's access token too
     * @param extraInfo kept with the request only
     */
    public AsyncTask<UrlRequest<String, String>, Integer, String> request(String path, Map<String, Object> params, String method,
            boolean requireAccessToken, String extraInfo, ApiCallback<String> callback) {
        // The method text must match an HttpMethod constant exactly, otherwise valueOf throws
        // IllegalArgumentException before any task starts. requireAccessToken picks TOKEN_APP_AUTH
        // over APP_AUTH.
        return run(new CustomUrlRequest<String>(RequestScheme.HTTPS, HttpMethod.valueOf(method), path, extraInfo,
                requireAccessToken ? ApiAuthType.TOKEN_APP_AUTH : ApiAuthType.APP_AUTH), params, callback);
    }

    public AsyncTask<UrlRequest<Map<String, CompositeRespItem>, String>, Integer, Map<String, CompositeRespItem>> executeCompositeReq(
            ApiCallback<Map<String, CompositeRespItem>> callback, CompositeUrlRequest request, Map<String, Object> params) {
        // The caller builds the composite request; it runs like any other request.
        return run(request, params, callback);
    }

    // ------------------------------------------------------------------ helpers

    /**
     * Starts the request on a new task, unless the same caller's same request with the same
     * parameters is still running: then the callback hears onAlreadyRunning and null is returned.
     */
    @SuppressWarnings("unchecked")
    private <T> KeyedTask<T, UrlRequest<T, String>> run(UrlRequest request, Map<String, Object> params, ApiCallback<T> callback) {
        // The processor is taken now, so a later setConfig does not move this request to another
        // server. The cast only gives the raw request its result type.
        return TaskRunner.runUnique(handler, new RequestTask<T>(callback, processor, request, params), (UrlRequest<T, String>) request);
    }

    private Map<String, Object> appParams(Object... keyValues) {
        // app_id is put after the given pairs, so it overrides any app_id among them.
        Map<String, Object> params = Util.newMap(keyValues);
        params.put("app_id", config.appId);
        return params;
    }

    /**
     * Parameters with the device's uuid, which the server knows the device by.
     */
    private Map<String, Object> deviceParams(Object... keyValues) {
        Map<String, Object> params = Util.newMap(keyValues);
        // The uuid likewise overrides a given udid; getUdid may create it on first use.
        params.put("udid", getUdid());
        return params;
    }

    private static Map<String, Object> providerParams(String provider, String providerClientId, String accessToken, String refreshToken,
            String offline) {
        // provider and the access token go as given; the other three go as empty strings when
        // null.
        return Util.newMap("provider", provider, "provider_client_id", nullToEmpty(providerClientId), "provider_access_token",
                accessToken, "provider_refresh_token", nullToEmpty(refreshToken), "offline", nullToEmpty(offline));
    }

    private static Object memberIdParam(long memberId) {
        // Positive ids go as a boxed long, anything else as "@self", so 0 and -1 both mean the
        // logged-in member.
        return memberId > 0 ? (Object) memberId : "@self";
    }

    private static YN yn(boolean b) {
        return b ? YN.Y : YN.N;
    }

    private static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    /**
     * Runs one request through the RequestProcessor of the config it was started with.
     */
    static final class RequestTask<T> extends KeyedTask<T, UrlRequest<T, String>> {
        /**
         * Held per task, so the request uses the processor of the config current when the task was
         * made.
         */
        private final RequestProcessor processor;
        private final Map<String, Object> params;
        private final String key;

        RequestTask(ApiCallback<T> callback, RequestProcessor processor, UrlRequest request, Map<String, Object> params) {
            // requestTimeout is read here, so each task keeps the value in force when it was made.
            super(callback, requestTimeout);
            this.processor = processor;
            this.params = params;
            // URL, callback class and parameter map text make the key. Two friend list calls with
            // the same callback class and the same page share a key, so the second one is reported
            // as already running; different callback classes give different keys even for the same
            // request.
            this.key = request.getRawUrl() + " " + callback.getClass().getName() + " " + params;
        }

        @Override
        public String createKey() {
            return key;
        }

        @Override
        protected T doRequest(UrlRequest<T, String> request) throws PPException, JSONException {
            // Exceptions other than IOException, such as ApiFailException, pass through unchanged.
            try {
                return processor.exec(request, params);
            } catch (SocketTimeoutException | ConnectTimeoutException e) {
                throw new TimeoutException(e);
            } catch (IOException e) {
                // initCause keeps the network failure, as PPException has no constructor that
                // takes a cause.
                PPException pe = new PPException(e.toString());
                pe.initCause(e);
                throw pe;
            }
        }
    }

    /**
     * Takes the session from a login response, then gives the caller what it asked for.
     */
    abstract class LoginCallback extends WrappedApiCallback<LoginResult> {
        LoginCallback(ApiCallback callback) {
            super(callback);
        }

        /**
         * Turns the login result into what the caller's callback expects, such as the Member or a
         * RegisterResult.
         */
        public abstract Object getResult(LoginResult loginResult);

        @SuppressWarnings("unchecked")
        @Override
        public void onSuccess(LoginResult loginResult) {
            // Session first, so the caller's onSuccess already sees the member logged in.
            setLoginResult(loginResult);
            getOriginal().onSuccess(getResult(loginResult));
        }
    }

    /**
     * Login whose caller wants the member; an id/password login also keeps its id.
     */
    final class MemberLoginCallback extends LoginCallback {
        private final String loginId;

        MemberLoginCallback(ApiCallback<Member> callback, String loginId) {
            super(callback);
            this.loginId = loginId;
        }

        @Override
        public void onSuccess(LoginResult loginResult) {
            // loginId is null for auth-code and SSO logins, which record nothing.
            if (loginId != null) {
                // Saved before the session is set, for a plain login and a merge alike.
                saveLastLoginId(loginId);
            }
            // super.onSuccess stores the session and then answers the caller through getResult.
            super.onSuccess(loginResult);
        }

        @Override
        public Object getResult(LoginResult loginResult) {
            return loginResult.getMember();
        }
    }

    /**
     * Auto login: a member who still needs adult authentication goes to onAdultAuthRequired.
     */
    final class AutoLoginApiCallback implements ApiCallback<LoginResult> {
        private final AutologinCallback callback;

        AutoLoginApiCallback(AutologinCallback callback) {
            this.callback = callback;
        }

        /**
         * The AutologinCallback has no prepare stage, and no already-running stage below, so a
         * duplicate auto login passes silently.
         */
        @Override
        public void onPrepare() {
        }

        @Override
        public void onAlreadyRunning() {
        }

        @Override
        public void onSuccess(LoginResult loginResult) {
            // The session is stored before choosing, so it stays set in both branches.
            setLoginResult(loginResult);
            // If isRequireAdultAuth is true the member goes to onAdultAuthRequired, otherwise to
            // onLoginSuccess.
            if (loginResult.isRequireAdultAuth()) {
                callback.onAdultAuthRequired(loginResult.getMember());
            } else {
                callback.onLoginSuccess(loginResult.getMember());
            }
        }

        @Override
        public void onError(Throwable e) {
            // Every failure reaches onFail, timeouts and server errors alike.
            callback.onFail(e);
        }
    }

    final class BannerCallback extends WrappedApiCallback<List<AppBanner>> {
        BannerCallback(ApiCallback<List<AppBanner>> callback) {
            super(callback);
        }

        @Override
        public void onSuccess(List<AppBanner> banners) {
            // Kept before notifying, so getPromotionBannerList in the caller's onSuccess already
            // returns this list.
            promotionBannerList = banners;
            super.onSuccess(banners);
        }
    }

    /**
     * Gives the logged-in member the nickname that the server accepted.
     */
    final class NicknameCallback extends WrappedApiCallback<Boolean> {
        private final String nickname;

        NicknameCallback(ApiCallback<Boolean> callback, String nickname) {
            super(callback);
            this.nickname = nickname;
        }

        @Override
        public void onSuccess(Boolean result) {
            // Needs loginMember to be set; with nobody logged in this throws NullPointerException
            // before the caller hears of success.
            loginMember.setNickname(nickname);
            super.onSuccess(result);
        }
    }

    /**
     * Reads the profile again after an upload, so that the logged-in member has the new image URL.
     */
    final class ProfileImageCallback extends WrappedApiCallback<Boolean> {
        ProfileImageCallback(ApiCallback<Boolean> callback) {
            super(callback);
        }

        @Override
        public void onSuccess(final Boolean result) {
            // A second request; the caller is answered only after it ends.
            getProfileAll(new ApiCallbackAdapter<ProfileAll>() {
                @Override
                public void onSuccess(ProfileAll profile) {
                    // Only the image URL is taken from the profile.
                    loginMember.setProfileImgUrl(profile.getProfileImgUrl());
                    ProfileImageCallback.super.onSuccess(result);
                }

                @Override
                public void onError(Throwable e) {
                    // A failed reread still reports the upload as a success, and the member keeps
                    // the old image URL.
                    ProfileImageCallback.super.onSuccess(result);
                }
            });
        }
    }

    final class AreaCallback extends WrappedApiCallback<MyArea> {
        AreaCallback(ApiCallback<MyArea> callback) {
            super(callback);
        }

        @Override
        public void onSuccess(MyArea area) {
            // Only the district name is kept, not the county.
            areaName = area.getDistrictName();
            super.onSuccess(area);
        }
    }
}
