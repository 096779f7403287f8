/*
 * Builds, once at class load, the catalogue of server calls the core logic issues, one shared
 * BasicJsonUrlRequest constant per endpoint. Each constant pairs a scheme, an HTTP method, a path
 * template, an ApiAuthType and the runtime Type of the JSON envelope JsonResult<T> that the reply
 * is expected to hold. Every constant is produced by the single helper newBasicURLRequest at the
 * end of the class, which turns a Gson TypeToken into a reflective Type before construction.
 * Static fields are initialised in textual order, so the shared booleanToken must stay above every
 * field that reads it.
 */
package com.brareno.core.internal.request;

import com.google.gson.reflect.TypeToken;
import com.brareno.core.internal.model.App;
import com.brareno.core.internal.model.AppInfo;
import com.brareno.core.internal.model.AreaItem;
import com.brareno.core.internal.model.Banner;
import com.brareno.core.internal.model.ContactFriend;
import com.brareno.core.internal.model.ContactPagingList;
import com.brareno.core.internal.model.DevicePolicy;
import com.brareno.core.internal.model.DeviceUsed;
import com.brareno.core.internal.model.FriendCompare;
import com.brareno.core.internal.model.FriendInfo;
import com.brareno.core.internal.model.FriendRequestResult;
import com.brareno.core.internal.model.LoginResult;
import com.brareno.core.internal.model.MemberAttirbuteDupCheckResult;
import com.brareno.core.internal.model.MemberInfo;
import com.brareno.core.internal.model.Messages;
import com.brareno.core.internal.model.MyArea;
import com.brareno.core.internal.model.OAuthAuthorizeResult;
import com.brareno.core.internal.model.PayLimitResult;
import com.brareno.core.internal.model.PolicyStatus;
import com.brareno.core.internal.model.ProfileAll;
import com.brareno.core.internal.model.RegisterTokenResult;
import com.brareno.core.internal.model.SnsRegInfo;
import com.brareno.core.internal.model.SnsSsoResult;
import com.brareno.core.internal.request.dto.ApiAuthType;
import com.brareno.core.internal.request.dto.JsonResult;
import com.brareno.core.model.Achievement;
import com.brareno.core.model.AppBanner;
import com.brareno.core.model.AuthInfo;
import com.brareno.core.model.BasicMember;
import com.brareno.core.model.ContactInvitation;
import com.brareno.core.model.District;
import com.brareno.core.model.Friend;
import com.brareno.core.model.LeaderboardMenu;
import com.brareno.core.model.MemberAppInfo;
import com.brareno.core.model.Notice;
import com.brareno.core.model.PagingList;
import com.brareno.core.model.Payment;
import com.brareno.core.model.SMSMessage;
import com.brareno.core.model.Scores;
import com.brareno.core.model.purchase.GoogleIAPRequest;
import com.brareno.core.model.purchase.GoogleIAPResult;
import com.brareno.core.model.purchase.VerifyResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Bundle of required request types by core logic.
 */
public class RequestFactory {

	/**
	 * Shared token for the many endpoints whose payload is a plain Boolean. Static initialisers
	 * run top to bottom, so this field must stay above its first user (RESET_PASSWD); moved lower,
	 * it would still be null when those fields are built and token.getType() in the helper would
	 * throw, failing class initialisation. The empty braces create an anonymous subclass, which is
	 * how TypeToken keeps the generic argument JsonResult<Boolean> despite erasure.
	 */
	static TypeToken<JsonResult<Boolean>> booleanToken = new TypeToken<JsonResult<Boolean>>() {
		};

	/**
	 * Opens the account group, most of which use APP_AUTH rather than TOKEN_AUTH. The {version}
	 * placeholder is passed through to the request object unchanged, since this class performs no
	 * substitution; the LoginResult payload type is fixed by the anonymous token and must match
	 * the field's declared type argument.
	 */
	public static final BasicJsonUrlRequest<LoginResult> AUTO_LOGIN = newBasicURLRequest(RequestScheme.HTTPS,
			HttpMethod.POST, "/accounts/{version}/auto_login", new TypeToken<JsonResult<LoginResult>>() {
			}, ApiAuthType.APP_AUTH);

	public static final BasicJsonUrlRequest<LoginResult> EXTERN_AUTO_LOGIN = newBasicURLRequest(RequestScheme.HTTPS,
			HttpMethod.POST, "/accounts/extern_auto_login", new TypeToken<JsonResult<LoginResult>>() {
			}, ApiAuthType.APP_AUTH);

	/**
	 * Unlike AUTO_LOGIN, REGISTER and ACCT_MERGE, this path carries its version as a literal
	 * segment rather than a {version} placeholder, so it always targets that one path whatever
	 * version the other account calls use.
	 */
	public static final BasicJsonUrlRequest<LoginResult> LOGIN = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST, "/accounts/3/login",
			new TypeToken<JsonResult<LoginResult>>() {
			}, ApiAuthType.APP_AUTH);

	public static final BasicJsonUrlRequest<LoginResult> CAPTCHAR_LOGIN = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST,
			"/accounts/captcha_login", new TypeToken<JsonResult<LoginResult>>() {
			}, ApiAuthType.APP_AUTH);

	public static final BasicJsonUrlRequest<LoginResult> ACCT_MERGE = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST,
			"/accounts/{version}/merge", new TypeToken<JsonResult<LoginResult>>() {
			}, ApiAuthType.APP_AUTH);

	public static final BasicJsonUrlRequest<LoginResult> EXTERN_LOGIN = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST,
			"/accounts/extern_login", new TypeToken<JsonResult<LoginResult>>() {
			}, ApiAuthType.APP_AUTH);

	public static final BasicJsonUrlRequest<LoginResult> EXTERN_MERGE = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST,
			"/accounts/extern_merge", new TypeToken<JsonResult<LoginResult>>() {
			}, ApiAuthType.APP_AUTH);

	public static final BasicJsonUrlRequest<LoginResult> REGISTER = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST,
			"/accounts/{version}/register", new TypeToken<JsonResult<LoginResult>>() {
			}, ApiAuthType.APP_AUTH);

	/**
	 * Uses TOKEN_AUTH, unlike the surrounding login and registration requests; ACCT_PASSWD_RESET
	 * further down targets a different path (/accounts/passwd/find) with APP_AUTH and an inline
	 * Boolean token, so the two are separate requests and not aliases.
	 */
	public static final BasicJsonUrlRequest<Boolean> RESET_PASSWD = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST,
			"/accounts/reset_password", booleanToken, ApiAuthType.TOKEN_AUTH);

	public static final BasicJsonUrlRequest<OAuthAuthorizeResult> AUTHORIZE_GPM_OAUTH = newBasicURLRequest(RequestScheme.HTTPS,
			HttpMethod.POST, "/accounts/sns/gpmoauth/authorize", new TypeToken<JsonResult<OAuthAuthorizeResult>>() {
			}, ApiAuthType.APP_AUTH);

	public static final BasicJsonUrlRequest<LoginResult> LOGIN_AUTHCODE = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST,
			"/accounts/login/code", new TypeToken<JsonResult<LoginResult>>() {
			}, ApiAuthType.APP_AUTH);

	public static final BasicJsonUrlRequest<LoginResult> LOGIN_SET_SSO = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST,
			"/accounts/sns/login/sso", new TypeToken<JsonResult<LoginResult>>() {
			}, ApiAuthType.APP_AUTH);

	public static final BasicJsonUrlRequest<LoginResult> REGISTER_SNS = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST,
			"/accounts/sns/register", new TypeToken<JsonResult<LoginResult>>() {
			}, ApiAuthType.APP_AUTH);

	/**
	 * Shares the path /accounts/sns/ssotoken with REGISTER_SNS_SSO; the two differ only in HTTP
	 * method (GET here, POST there) and in payload type, SnsSsoResult here versus Boolean there.
	 */
	public static final BasicJsonUrlRequest<SnsSsoResult> GET_SNS_SSO_TOKEN = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.GET,
			"/accounts/sns/ssotoken", new TypeToken<JsonResult<SnsSsoResult>>() {
			}, ApiAuthType.TOKEN_AUTH);

	public static final BasicJsonUrlRequest<Boolean> UNREGISTER_SNS_SSO = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST,
			"/accounts/sns/ssotoken/unregister", booleanToken, ApiAuthType.TOKEN_AUTH);

	public static final BasicJsonUrlRequest<Boolean> REGISTER_SNS_SSO = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST,
			"/accounts/sns/ssotoken", booleanToken, ApiAuthType.TOKEN_AUTH);

	/**
	 * Returns the same LoginResult payload as the login calls but is declared with TOKEN_AUTH, so
	 * it belongs with requests made by an already signed-in member.
	 */
	public static final BasicJsonUrlRequest<LoginResult> ADULT_AUTH = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST,
			"/accounts/adult_auth", new TypeToken<JsonResult<LoginResult>>() {
			}, ApiAuthType.TOKEN_AUTH);

	/**
	 * Paged payload: the reply is read as PagingList<Friend> wrapped in JsonResult, the same shape
	 * FRNDS, FRND_FRNDS and MSG_FRNDS declare for their own paths.
	 */
	public static final BasicJsonUrlRequest<PagingList<Friend>> MEMBER_APP_FRNDS = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.GET,
			"/apps/{app_id}/friends", new TypeToken<JsonResult<PagingList<Friend>>>() {
			}, ApiAuthType.TOKEN_AUTH);

	/**
	 * Single-object form of the /apps family; MEMBER_APPS and APPS below return PagingList<App>
	 * for list paths instead.
	 */
	public static final BasicJsonUrlRequest<App> APP_INFO = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.GET, "/apps/{app_id}",
			new TypeToken<JsonResult<App>>() {
			}, ApiAuthType.TOKEN_AUTH);

	public static final BasicJsonUrlRequest<PagingList<Notice>> APP_NOTICES = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.GET,
			"/apps/{app_id}/notices", new TypeToken<JsonResult<PagingList<Notice>>>() {
			}, ApiAuthType.TOKEN_AUTH);

	public static final BasicJsonUrlRequest<Notice> GET_NOTICE = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.GET,
			"/apps/{app_id}/notices/{notice_id}", new TypeToken<JsonResult<Notice>>() {
			}, ApiAuthType.TOKEN_AUTH);

	public static final BasicJsonUrlRequest<MemberInfo> MEMBER_INFO = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.GET,
			"/members/{member_id}", new TypeToken<JsonResult<MemberInfo>>() {
			}, ApiAuthType.TOKEN_AUTH);

	public static final BasicJsonUrlRequest<PagingList<App>> MEMBER_APPS = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.GET,
			"/members/{member_id}/apps", new TypeToken<JsonResult<PagingList<App>>>() {
			}, ApiAuthType.TOKEN_AUTH);

	/**
	 * POST with a Boolean payload built from the shared booleanToken, so the reply's data field is
	 * read as a Boolean answer to the password check.
	 */
	public static final BasicJsonUrlRequest<Boolean> MEMBER_CHECK_PASSWD = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST,
			"/accounts/passwd/check", booleanToken, ApiAuthType.TOKEN_AUTH);

	/**
	 * One of the few app-scoped reads declared with APP_AUTH instead of TOKEN_AUTH; the path needs
	 * both {app_id} and {menu_id} to be filled before it can be sent.
	 */
	public static final BasicJsonUrlRequest<List<LeaderboardMenu>> APP_LB_LIST = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.GET,
			"/apps/{app_id}/lbmenus/{menu_id}", new TypeToken<JsonResult<List<LeaderboardMenu>>>() {
			}, ApiAuthType.APP_AUTH);

	/**
	 * This and APP_ACHV_LIST_NON_LOGIN share path, method and payload type and differ only in
	 * ApiAuthType (TOKEN_AUTH here, APP_AUTH there); the caller picks the constant that matches
	 * whether a member session exists.
	 */
	public static final BasicJsonUrlRequest<List<Achievement>> APP_ACHV_LIST_LOGIN = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.GET,
			"/apps/{app_id}/achievements", new TypeToken<JsonResult<List<Achievement>>>() {
			}, ApiAuthType.TOKEN_AUTH);

	public static final BasicJsonUrlRequest<List<Achievement>> APP_ACHV_LIST_NON_LOGIN = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.GET,
			"/apps/{app_id}/achievements", new TypeToken<JsonResult<List<Achievement>>>() {
			}, ApiAuthType.APP_AUTH);

	/**
	 * Same pairing as the achievement lists: identical global leaderboard path and Scores payload,
	 * TOKEN_AUTH here and APP_AUTH in APP_LB_GLOBAL_NON_LOGIN. The template holds four
	 * placeholders, app_id, board_srl, event_srl and period_srl, all of which must be supplied.
	 */
	public static final BasicJsonUrlRequest<Scores> APP_LB_GLOBAL_LOGIN = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.GET,
			"/apps/{app_id}/leaderboards/{board_srl}/{event_srl}/{period_srl}/global", new TypeToken<JsonResult<Scores>>() {
			}, ApiAuthType.TOKEN_AUTH);

	public static final BasicJsonUrlRequest<Scores> APP_LB_GLOBAL_NON_LOGIN = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.GET,
			"/apps/{app_id}/leaderboards/{board_srl}/{event_srl}/{period_srl}/global", new TypeToken<JsonResult<Scores>>() {
			}, ApiAuthType.APP_AUTH);

	/**
	 * The friends variant of the leaderboard has only a TOKEN_AUTH form; no APP_AUTH twin is
	 * declared for this path.
	 */
	public static final BasicJsonUrlRequest<Scores> APP_LB_FRIEND = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.GET,
			"/apps/{app_id}/leaderboards/{board_srl}/{event_srl}/{period_srl}/friends", new TypeToken<JsonResult<Scores>>() {
			}, ApiAuthType.TOKEN_AUTH);

	public static final BasicJsonUrlRequest<PagingList<Friend>> FRNDS = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.GET, "/friends",
			new TypeToken<JsonResult<PagingList<Friend>>>() {
			}, ApiAuthType.TOKEN_AUTH);

	/**
	 * The /externs/{sns_cd} requests (register, publish, unregister, friend lists, invite) share
	 * one placeholder naming the external network, and this group's POSTs all reply with a Boolean
	 * payload.
	 */
	public static final BasicJsonUrlRequest<Boolean> REGISTER_SNS_TOKEN = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST,
			"/externs/{sns_cd}/register", booleanToken, ApiAuthType.TOKEN_AUTH);

	public static final BasicJsonUrlRequest<Boolean> PUBLISH_ON_SNS = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST,
			"/externs/{sns_cd}/publish", booleanToken, ApiAuthType.TOKEN_AUTH);

	public static final BasicJsonUrlRequest<Boolean> UNREGISTER_SNS_TOKEN = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST,
			"/externs/{sns_cd}/unregister", booleanToken, ApiAuthType.TOKEN_AUTH);

	public static final BasicJsonUrlRequest<Boolean> UPDATE_FEELING = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST,
			"/accounts/feeling/update", booleanToken, ApiAuthType.TOKEN_AUTH);

	/**
	 * Declared with RequestScheme.HTTP and NO_AUTH, like the e-mail duplicate check below; the
	 * reply is read as MemberAttirbuteDupCheckResult, spelled exactly as the model class is named.
	 */
	public static final BasicJsonUrlRequest<MemberAttirbuteDupCheckResult> ACCT_NICK_CHECK_DUP = newBasicURLRequest(RequestScheme.HTTP,
			HttpMethod.GET, "/accounts/{version}/nickname/check", new TypeToken<JsonResult<MemberAttirbuteDupCheckResult>>() {
			}, ApiAuthType.NO_AUTH);

	public static final BasicJsonUrlRequest<MemberAttirbuteDupCheckResult> ACCT_EMAIL_CHECK_DUP = newBasicURLRequest(RequestScheme.HTTP,
			HttpMethod.GET, "/accounts/{version}/email/check", new TypeToken<JsonResult<MemberAttirbuteDupCheckResult>>() {
			}, ApiAuthType.NO_AUTH);

	/**
	 * Builds its own inline Boolean token rather than reusing booleanToken; both describe the same
	 * generic type JsonResult<Boolean>, so the produced request is typed the same way.
	 */
	public static final BasicJsonUrlRequest<Boolean> ACCT_NICK_UPDATE = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST,
			"/accounts/{version}/nickname/update", new TypeToken<JsonResult<Boolean>>() {
			}, ApiAuthType.TOKEN_AUTH);

	public static final BasicJsonUrlRequest<Boolean> ACCT_EMAIL_UPDATE = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST,
			"/accounts/email/update", new TypeToken<JsonResult<Boolean>>() {
			}, ApiAuthType.TOKEN_AUTH);

	public static final BasicJsonUrlRequest<Boolean> ACCT_PASSWD_UPDATE = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST,
			"/accounts/passwd/update", new TypeToken<JsonResult<Boolean>>() {
			}, ApiAuthType.TOKEN_AUTH);

	public static final BasicJsonUrlRequest<Boolean> ACCT_PASSWD_RESET = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST,
			"/accounts/passwd/find", new TypeToken<JsonResult<Boolean>>() {
			}, ApiAuthType.APP_AUTH);

	/**
	 * Top-level area list with no placeholder; MISC_LIST_DISTRICT below returns the same
	 * List<District> shape for one parent selected by {district_srl}.
	 */
	public static final BasicJsonUrlRequest<List<District>> MISC_LIST_COUNTY = newBasicURLRequest(RequestScheme.HTTP, HttpMethod.GET,
			"/miscs/areas", new TypeToken<JsonResult<List<District>>>() {
			}, ApiAuthType.NO_AUTH);

	public static final BasicJsonUrlRequest<List<District>> MISC_LIST_DISTRICT = newBasicURLRequest(RequestScheme.HTTP, HttpMethod.GET,
			"/miscs/areas/{district_srl}", new TypeToken<JsonResult<List<District>>>() {
			}, ApiAuthType.NO_AUTH);

	/**
	 * Payload is a map from String keys to SnsRegInfo, so an empty object in the reply yields an
	 * empty map rather than a list.
	 */
	public static final BasicJsonUrlRequest<Map<String, SnsRegInfo>> EXTERN_SNS_INFO = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.GET,
			"/externs", new TypeToken<JsonResult<Map<String, SnsRegInfo>>>() {
			}, ApiAuthType.TOKEN_AUTH);

	public static final BasicJsonUrlRequest<FriendCompare> APP_COMPARE_FRND = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.GET,
			"/apps/{app_id}/friends/{member_id}", new TypeToken<JsonResult<FriendCompare>>() {
			}, ApiAuthType.TOKEN_AUTH);

	public static final BasicJsonUrlRequest<FriendInfo> FRND_INFO = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.GET,
			"/friends/{frnd_id}", new TypeToken<JsonResult<FriendInfo>>() {
			}, ApiAuthType.TOKEN_AUTH);

	public static final BasicJsonUrlRequest<PagingList<Friend>> FRND_FRNDS = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.GET,
			"/friends/{frnd_id}/frnd_list", new TypeToken<JsonResult<PagingList<Friend>>>() {
			}, ApiAuthType.TOKEN_AUTH);

	/**
	 * Same path prefix as FRND_REQUEST_DETAIL; this form returns only a Boolean, while the /detail
	 * form returns a FriendRequestResult.
	 */
	public static final BasicJsonUrlRequest<Boolean> FRND_SEND_REQUEST = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST,
			"/frnd_reqs/send/{member_id}", booleanToken, ApiAuthType.TOKEN_AUTH);

	public static final BasicJsonUrlRequest<FriendRequestResult> FRND_REQUEST_DETAIL = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST,
			"/frnd_reqs/send/{member_id}/detail", new TypeToken<JsonResult<FriendRequestResult>>() {
			}, ApiAuthType.TOKEN_AUTH);

	public static final BasicJsonUrlRequest<PagingList<MemberInfo>> FIND_MEMBER_PP = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.GET,
			"/members", new TypeToken<JsonResult<PagingList<MemberInfo>>>() {
			}, ApiAuthType.TOKEN_AUTH);

	/**
	 * Shares path and method with EXTERN_RECOMM_PP_FRIENDS further down; the two constants read
	 * the reply into different element types, MemberInfo here and BasicMember there.
	 */
	public static final BasicJsonUrlRequest<PagingList<MemberInfo>> EXTERN_PP_USERS = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.GET,
			"/externs/{sns_cd}/pp_friends", new TypeToken<JsonResult<PagingList<MemberInfo>>>() {
			}, ApiAuthType.TOKEN_AUTH);

	public static final BasicJsonUrlRequest<PagingList<SnsRegInfo>> EXTERN_NON_PP_USERS = newBasicURLRequest(RequestScheme.HTTPS,
			HttpMethod.GET, "/externs/{sns_cd}/friends", new TypeToken<JsonResult<PagingList<SnsRegInfo>>>() {
			}, ApiAuthType.TOKEN_AUTH);

	/**
	 * Needs two placeholders, {sns_cd} and {sns_user_srl}; the reply carries only a Boolean.
	 */
	public static final BasicJsonUrlRequest<Boolean> EXTERN_INVITE_SNS_FRND = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST,
			"/externs/{sns_cd}/friends/{sns_user_srl}/invite", booleanToken, ApiAuthType.TOKEN_AUTH);

	public static final BasicJsonUrlRequest<Boolean> FRND_DELETE = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST,
			"/friends/{frnd_id}/delete", booleanToken, ApiAuthType.TOKEN_AUTH);

	/**
	 * FRND_REQUEST_DENY and FRND_REQUEST_ACCEPT address the received side (/frnd_reqs/recv) keyed
	 * by {member_id}, whereas FRND_SEND_REQUEST addresses the send side with the same placeholder
	 * name.
	 */
	public static final BasicJsonUrlRequest<Boolean> FRND_REQUEST_DENY = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST,
			"/frnd_reqs/recv/{member_id}/deny", booleanToken, ApiAuthType.TOKEN_AUTH);

	public static final BasicJsonUrlRequest<Boolean> FRND_REQUEST_ACCEPT = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST,
			"/frnd_reqs/recv/{member_id}/accept", booleanToken, ApiAuthType.TOKEN_AUTH);

	public static final BasicJsonUrlRequest<PagingList<Friend>> MSG_FRNDS = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.GET, "/msgs",
			new TypeToken<JsonResult<PagingList<Friend>>>() {
			}, ApiAuthType.TOKEN_AUTH);

	public static final BasicJsonUrlRequest<Messages> MSG_LIST = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.GET, "/msgs/{friend_id}",
			new TypeToken<JsonResult<Messages>>() {
			}, ApiAuthType.TOKEN_AUTH);

	/**
	 * Payload type Integer, so the count arrives boxed and may be null if the reply's data is
	 * absent.
	 */
	public static final BasicJsonUrlRequest<Integer> MSG_COUNT = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.GET,
			"/msgs/{friend_id}/cnt", new TypeToken<JsonResult<Integer>>() {
			}, ApiAuthType.TOKEN_AUTH);

	public static final BasicJsonUrlRequest<Boolean> MSG_SEND = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST,
			"/msgs/{friend_id}/send", booleanToken, ApiAuthType.TOKEN_AUTH);

	public static final BasicJsonUrlRequest<PagingList<BasicMember>> EXTERN_RECOMM_PP_FRIENDS = newBasicURLRequest(RequestScheme.HTTPS,
			HttpMethod.GET, "/externs/{sns_cd}/pp_friends", new TypeToken<JsonResult<PagingList<BasicMember>>>() {
			}, ApiAuthType.TOKEN_AUTH);

	/**
	 * This field and the four after it are static but not final, so an assignment anywhere in
	 * scope would replace the instance every later reader gets; the other endpoint constants are
	 * final and fixed after class load.
	 */
	public static BasicJsonUrlRequest<PagingList<App>> APPS = newBasicURLRequest(RequestScheme.HTTP, HttpMethod.GET, "/apps",
			new TypeToken<JsonResult<PagingList<App>>>() {
			}, ApiAuthType.NO_AUTH);

	public static BasicJsonUrlRequest<PagingList<App>> FRND_APPS = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.GET,
			"/friends/{frnd_id}/apps/{selector}", new TypeToken<JsonResult<PagingList<App>>>() {
			}, ApiAuthType.TOKEN_AUTH);

	public static BasicJsonUrlRequest<MemberAppInfo> MEMBER_APP_INFO = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.GET,
			"/apps/{app_id}/members/{member_id}", new TypeToken<JsonResult<MemberAppInfo>>() {
			}, ApiAuthType.TOKEN_AUTH);

	public static BasicJsonUrlRequest<Boolean> LOGOUT = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST, "/accounts/logout",
			booleanToken, ApiAuthType.TOKEN_AUTH);

	public static BasicJsonUrlRequest<List<Banner>> MISC_BANNERS = newBasicURLRequest(RequestScheme.HTTP, HttpMethod.GET,
			"/miscs/banners/@type/{banner_type}", new TypeToken<JsonResult<List<Banner>>>() {
			}, ApiAuthType.NO_AUTH);

	/**
	 * POST whose reply is a List<MemberInfo>, unlike MEMBER_INFO which returns one MemberInfo for
	 * a path placeholder.
	 */
	public static final BasicJsonUrlRequest<List<MemberInfo>> MEMBER_BY_ID = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST,
			"/members/by_id", new TypeToken<JsonResult<List<MemberInfo>>>() {
			}, ApiAuthType.TOKEN_AUTH);

	public static final BasicJsonUrlRequest<List<Payment>> LIST_TRANSACTIONS = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.GET,
			"/inapp/{app_id}/transactions", new TypeToken<JsonResult<List<Payment>>>() {
			}, ApiAuthType.TOKEN_AUTH);

	/**
	 * Placeholder spelled productId in camel case, while INAPP_PURCHASE_ID_PAY below uses
	 * product_id; each template is kept verbatim, so the names differ between the two.
	 */
	public static final BasicJsonUrlRequest<Boolean> PURCHASABLE_PRODUCT = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.GET,
			"/pay/{productId}/purchasable_nonconsumable", new TypeToken<JsonResult<Boolean>>() {
			}, ApiAuthType.TOKEN_AUTH);

	public static final BasicJsonUrlRequest<Boolean> INAPP_PURCHASE_ID_PAY = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST,
			"/pay/{product_type}/{product_id}", new TypeToken<JsonResult<Boolean>>() {
			}, ApiAuthType.TOKEN_AUTH);

	/**
	 * The payload type is HashMap<String, String>, not Map; because the helper infers T from the
	 * token, the field must declare the same concrete HashMap type to compile.
	 */
	public static final BasicJsonUrlRequest<HashMap<String, String>> INAPP_PURCHASE_GENERATE_FINGERPRINT = newBasicURLRequest(
			RequestScheme.HTTPS, HttpMethod.POST, "/pay/fp/{product_type}/{product_id}/{pay_type}", new TypeToken<JsonResult<HashMap<String, String>>>() {
			}, ApiAuthType.TOKEN_AUTH);

	public static final BasicJsonUrlRequest<HashMap<String, String>> INAPP_CHANGE_PAYINFO_GENERATE_FINGERPRINT = newBasicURLRequest(
			RequestScheme.HTTPS, HttpMethod.POST, "/pay/fp", new TypeToken<JsonResult<HashMap<String, String>>>() {
			}, ApiAuthType.TOKEN_AUTH);

	/**
	 * Three requests under /gamepayauth: listing returns List<Payment>, validate returns a
	 * Boolean, and inquiry returns a single Payment.
	 */
	public static final BasicJsonUrlRequest<List<Payment>> LIST_INCOMPLETE_TRANSACTIONS = newBasicURLRequest(RequestScheme.HTTPS,
			HttpMethod.GET, "/gamepayauth", new TypeToken<JsonResult<List<Payment>>>() {
			}, ApiAuthType.TOKEN_AUTH);

	public static final BasicJsonUrlRequest<Boolean> COMPLETE_TRANSACTION = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST,
			"/gamepayauth/validate", new TypeToken<JsonResult<Boolean>>() {
			}, ApiAuthType.TOKEN_AUTH);

	public static final BasicJsonUrlRequest<Payment> GET_TRANSACTION = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.GET,
			"/gamepayauth/inquiry", new TypeToken<JsonResult<Payment>>() {
			}, ApiAuthType.TOKEN_AUTH);

	/**
	 * Payload requests come in two path generations, /market/sid/... here and /market/v3/sid/...
	 * below, each with its matching verify path; the version is a literal path segment, not a
	 * placeholder.
	 */
	public static final BasicJsonUrlRequest<GoogleIAPRequest> GOOG_IAP_GENERATE_PAYLOAD = newBasicURLRequest(RequestScheme.HTTPS,
			HttpMethod.POST, "/market/sid/{storeId}/payload", new TypeToken<JsonResult<GoogleIAPRequest>>() {
			}, ApiAuthType.TOKEN_AUTH);

	public static final BasicJsonUrlRequest<List<GoogleIAPResult>> GOOG_IAP_VERIFY_PURCHASE = newBasicURLRequest(RequestScheme.HTTPS,
			HttpMethod.POST, "/market/verify", new TypeToken<JsonResult<List<GoogleIAPResult>>>() {
			}, ApiAuthType.TOKEN_AUTH);

	public static final BasicJsonUrlRequest<GoogleIAPRequest> GOOG_IAP_GENERATE_PAYLOAD_V3 = newBasicURLRequest(RequestScheme.HTTPS,
			HttpMethod.POST, "/market/v3/sid/{storeId}/payload", new TypeToken<JsonResult<GoogleIAPRequest>>() {
			}, ApiAuthType.TOKEN_AUTH);

	public static final BasicJsonUrlRequest<List<GoogleIAPResult>> GOOG_IAP_VERIFY_PURCHASE_V3 = newBasicURLRequest(RequestScheme.HTTPS,
			HttpMethod.POST, "/market/v3/verify", new TypeToken<JsonResult<List<GoogleIAPResult>>>() {
			}, ApiAuthType.TOKEN_AUTH);

	public static final BasicJsonUrlRequest<List<AppBanner>> BANNER_INFO = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.GET,
			"/apps/{app_id}/banners", new TypeToken<JsonResult<List<AppBanner>>>() {
			}, ApiAuthType.APP_AUTH);

	/**
	 * The trailing "2" is a literal segment of the path, not a placeholder, and the reply is read
	 * as RegisterTokenResult.
	 */
	public static final BasicJsonUrlRequest<RegisterTokenResult> C2DM_REGISTER = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST,
			"/c2dm/{app_id}/register/2", new TypeToken<JsonResult<RegisterTokenResult>>() {
			}, ApiAuthType.TOKEN_AUTH);

	/**
	 * Both store verification requests below use APP_AUTH and a {storeProductId} placeholder and
	 * read a VerifyResult payload.
	 */
	public static final BasicJsonUrlRequest<VerifyResult> VERIFY_TSTORE = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST,
			"/tstore/2/sid/{storeProductId}/verify", new TypeToken<JsonResult<VerifyResult>>() {
			}, ApiAuthType.APP_AUTH);

	public static final BasicJsonUrlRequest<VerifyResult> VERIFY_OLLEH = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST,
			"/olleh/sid/{storeProductId}/verify", new TypeToken<JsonResult<VerifyResult>>() {
			}, ApiAuthType.APP_AUTH);

	/**
	 * Plain HTTP with NO_AUTH under a /test path, returning a List<AppInfo>.
	 */
	public static final BasicJsonUrlRequest<List<AppInfo>> GET_APP_INFOS = newBasicURLRequest(RequestScheme.HTTP, HttpMethod.GET, "/test/apps/info_list",
			new TypeToken<JsonResult<List<AppInfo>>>() {
			}, ApiAuthType.NO_AUTH);

	/**
	 * Payload type Long, so the result is a boxed number read from the reply's data field.
	 */
	public static final BasicJsonUrlRequest<Long> CONTACTS_IMPORT = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST, "/contact/import",
			new TypeToken<JsonResult<Long>>() {
			}, ApiAuthType.TOKEN_AUTH);

	public static final BasicJsonUrlRequest<Boolean> UNREGISTER_USER = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST,
			"/accounts/unregister/{version}/anonymous", new TypeToken<JsonResult<Boolean>>() {
			}, ApiAuthType.TOKEN_AUTH);

	/**
	 * The two device requests are declared NO_AUTH although both carry a {version} placeholder;
	 * the policy-status request after them uses TOKEN_AUTH.
	 */
	public static final BasicJsonUrlRequest<DevicePolicy> GET_DEVICE_POLICY = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.GET,
			"/device/{version}/eula/status", new TypeToken<JsonResult<DevicePolicy>>() {
			}, ApiAuthType.NO_AUTH);

	public static final BasicJsonUrlRequest<DeviceUsed> GET_DEVICE_USED = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST,
			"/device/used/{version}", new TypeToken<JsonResult<DeviceUsed>>() {
			}, ApiAuthType.NO_AUTH);

	public static final BasicJsonUrlRequest<PolicyStatus> GET_POLICY_STATUS = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.GET,
			"/eula/{version}/status", new TypeToken<JsonResult<PolicyStatus>>() {
			}, ApiAuthType.TOKEN_AUTH);

	public static final BasicJsonUrlRequest<List<App>> CRACK_TOOLS = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.GET,
			"/management/rooting_app", new TypeToken<JsonResult<List<App>>>() {
			}, ApiAuthType.NO_AUTH);

	public static final BasicJsonUrlRequest<PayLimitResult> GET_PAY_LIMIT = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST,
			"/pay/paylimit", new TypeToken<JsonResult<PayLimitResult>>() {
			}, ApiAuthType.TOKEN_AUTH);

	/**
	 * These requests read their payload as a raw String rather than a model object.
	 */
	public static final BasicJsonUrlRequest<String> SAVE_REFERRER = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST,
			"/referrer/save", new TypeToken<JsonResult<String>>() {
			}, ApiAuthType.APP_AUTH);

	public static final BasicJsonUrlRequest<String> INVITATION_REFERRER = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST,
			"/contact/invitations/incoming", new TypeToken<JsonResult<String>>() {
			}, ApiAuthType.APP_AUTH);

	public static final BasicJsonUrlRequest<SMSMessage> GET_CONTACT_INVITATION_MESSAGE = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST,
			"/contact/invitations/{app_id}/message", new TypeToken<JsonResult<SMSMessage>>() {
			}, ApiAuthType.APP_AUTH);

	/**
	 * "CONTACT" is a literal upper-case segment after send/, not a placeholder; only {app_id}
	 * varies.
	 */
	public static final BasicJsonUrlRequest<ContactInvitation> CONTACT_INVITE = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST,
			"/contact/invitations/{app_id}/send/CONTACT", new TypeToken<JsonResult<ContactInvitation>>() {
			}, ApiAuthType.TOKEN_AUTH);

	public static final BasicJsonUrlRequest<AuthInfo> GET_AUTH_INFO = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.GET,
			"/members/pmang/authids", new TypeToken<JsonResult<AuthInfo>>() {
			}, ApiAuthType.TOKEN_AUTH);

	public static final BasicJsonUrlRequest<String> PUSH_ALLOW = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST,
			"/gcm/{app_id}/setAllow", new TypeToken<JsonResult<String>>() {
			}, ApiAuthType.TOKEN_AUTH);

	/**
	 * Profile reads and writes come in pairs: GETs under .../select return a HashMap or model, and
	 * POSTs under .../update return a Boolean.
	 */
	public static final BasicJsonUrlRequest<ProfileAll> GET_PROFILE_ALL = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.GET,
			"/members/profile/selectAll", new TypeToken<JsonResult<ProfileAll>>() {
			}, ApiAuthType.TOKEN_AUTH);

	public static final BasicJsonUrlRequest<HashMap<String, String>> GET_PROFILE_NICKNAME = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.GET,
			"/members/profile/nickname/select", new TypeToken<JsonResult<HashMap<String, String>>>() {
			}, ApiAuthType.TOKEN_AUTH);

	public static final BasicJsonUrlRequest<Boolean> SET_PROFILE_NICKNAME = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST,
			"/members/profile/nickname/update", new TypeToken<JsonResult<Boolean>>() {
			}, ApiAuthType.TOKEN_AUTH);

	public static final BasicJsonUrlRequest<HashMap<String, String>> GET_PROFILE_GENDER = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.GET,
			"/members/profile/gender/select", new TypeToken<JsonResult<HashMap<String, String>>>() {
			}, ApiAuthType.TOKEN_AUTH);

	public static final BasicJsonUrlRequest<Boolean> SET_PROFILE_GENDER = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST,
			"/members/profile/gender/update", new TypeToken<JsonResult<Boolean>>() {
			}, ApiAuthType.TOKEN_AUTH);

	public static final BasicJsonUrlRequest<MyArea> GET_PROFILE_AREA = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.GET,
			"/members/profile/geo/select", new TypeToken<JsonResult<MyArea>>() {
			}, ApiAuthType.TOKEN_AUTH);

	public static final BasicJsonUrlRequest<Boolean> SET_PROFILE_AREA = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST,
			"/members/profile/geo/update", new TypeToken<JsonResult<Boolean>>() {
			}, ApiAuthType.TOKEN_AUTH);

	public static final BasicJsonUrlRequest<List<AreaItem>> LIST_PROFILE_AREA = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.GET,
			"/members/profile/geo/list", new TypeToken<JsonResult<List<AreaItem>>>() {
			}, ApiAuthType.TOKEN_AUTH);

	/**
	 * Reply read as ContactPagingList<ContactFriend>, a paging type separate from the PagingList
	 * used by the /friends requests.
	 */
	public static final BasicJsonUrlRequest<ContactPagingList<ContactFriend>> LIST_FRIEND_ALL = newBasicURLRequest(RequestScheme.HTTPS,
			HttpMethod.POST, "/contact/friends/listAll", new TypeToken<JsonResult<ContactPagingList<ContactFriend>>>() {
			}, ApiAuthType.TOKEN_AUTH);

	/**
	 * Declared as a GET with a Boolean payload and a {member_id} placeholder.
	 */
	public static final BasicJsonUrlRequest<Boolean> SET_BLOCK = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.GET, "/contact/friends/{member_id}/setBlock", new TypeToken<JsonResult<Boolean>>() {}, ApiAuthType.TOKEN_AUTH);
	
	/**
	 * Reply payload is read as a String.
	 */
	public static final BasicJsonUrlRequest<String> REGISTER_PHONE_CONTACT = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST, "/contact/phone/register/udid", new TypeToken<JsonResult<String>>() {}, ApiAuthType.TOKEN_AUTH);
  
  /**
   * Like the contact requests beside it, the reply payload is read as a String.
   */
  public static final BasicJsonUrlRequest<String> RESTORE_FRIENDS_CONTACT = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST, "/contact/friends/restore", new TypeToken<JsonResult<String>>() {}, ApiAuthType.TOKEN_AUTH);

	/**
	 * Same /friends root as FRND_DELETE, but without a {frnd_id} placeholder and with a String
	 * payload instead of a Boolean.
	 */
	public static final BasicJsonUrlRequest<String> DELETE_FRIENDS_BY_TYPE = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST, "/friends/delete", new TypeToken<JsonResult<String>>() {}, ApiAuthType.TOKEN_AUTH);

	public static final BasicJsonUrlRequest<Boolean> GET_FRIENDS_MAPPING_STATUS = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.GET, "/contact/use_friend_mapping/status", new TypeToken<JsonResult<Boolean>>() {}, ApiAuthType.TOKEN_AUTH);

	/**
	 * POST with a Boolean payload, declared with TOKEN_AUTH.
	 */
	public static final BasicJsonUrlRequest<Boolean> SET_MEMBER_ANALYTICS = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST,
      "/members/analytics", new TypeToken<JsonResult<Boolean>>() {
      }, ApiAuthType.TOKEN_AUTH);

	/**
	 * Factory used by every constant above. T is inferred from the token, so the declared field
	 * type and the reply type cannot drift apart: booleanToken is TypeToken<JsonResult<Boolean>>,
	 * giving T = Boolean and a BasicJsonUrlRequest<Boolean>. The URL template and the auth type
	 * are handed to the constructor unchanged.
	 */
	static <T> BasicJsonUrlRequest<T> newBasicURLRequest(RequestScheme scheme, HttpMethod method, String url, TypeToken<JsonResult<T>> token,
			ApiAuthType type) {
		// getType() returns the full parameterized Type, for example JsonResult<List<Achievement>>
		// rather than the erased JsonResult, and that Type is what the request object receives. A
		// null token here, as from a field read before its initialiser ran, throws
		// NullPointerException during class initialisation.
		return new BasicJsonUrlRequest<T>(scheme, method, url, token.getType(), type);
	}
}
