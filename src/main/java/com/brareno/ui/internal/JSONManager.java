package com.brareno.ui.internal;

import com.brareno.core.PPCallback;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.exception.MarketFailException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.model.ErrorCode;
import com.brareno.ui.PPDelegate;
import com.brareno.ui.PPImpl;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Composes the result messages of the SDK calls and hands each one to the game: to the per-call
 * PPCallback, if the call has one, and to the PPDelegate set with PP.setMainDelegate.
 * <p>
 * A message has the shape of the API server's answers, a JSON object with "result_code", an
 * optional "result_msg" and an optional "value". For example, a success without a value is
 * {"result_code":"000"}, and a failed API call gives {"result_code":"110","result_msg":"..."}.
 * Integer codes are written with at least three digits, so 0 becomes "000" like ErrorCode.API_OK.
 * <p>
 * The callbacks of login, logout, sendInvitation and shareInvitation wait in CallbackManager.
 * They are taken out here, so the next call of the same method can register its own.
 */
public class JSONManager {

	/**
	 * The code of a screen that the user closed or cancelled. PPImpl reports a cancelled policy
	 * screen with the same code.
	 */
	static final int RESULT_CANCELED = 500;

	public static String composeDelegateMsg(Object value) {
		return composeDelegateMsg(0, value);
	}

	public static String composeDelegateMsg(int code, Object value) {
		return compose(String.format("%03d", code), null, value).toString();
	}

	/**
	 * The code and text come from an ApiFailException or a MarketFailException. Any other
	 * throwable is reported as ErrorCode.API_ERR_UNKNOWN with its toString as the text.
	 */
	public static String composeDelegateMsg(Throwable e, Object value) {
		return composeError(e, value).toString();
	}

	public static String getLoginFailString(Throwable e) {
		return composeDelegateMsg(e, null);
	}

	/**
	 * The value is the stored JSON of the last login answer, which PPMemberApprove updates after
	 * an adult certification.
	 */
	public static void invokeOnLogin() {
		String msg = PPCore.getInstance().getJsonLoginResult();
		if (msg == null) {
			msg = composeDelegateMsg(null);
		}
		PPCallback cb = CallbackManager.getAndRemove(CallbackManager.LOGIN);
		if (cb != null) {
			cb.onSuccess(msg);
		}
		PPDelegate delegate = getDelegate();
		if (delegate != null) {
			delegate.onLogin(msg);
		}
	}

	/**
	 * Delivers a message that is already composed, such as getLoginFailString's.
	 */
	public static void invokeOnLoginFail(String msg) {
		PPCallback cb = CallbackManager.getAndRemove(CallbackManager.LOGIN);
		if (cb != null) {
			cb.onError(msg);
		}
		PPDelegate delegate = getDelegate();
		if (delegate != null) {
			delegate.onLoginFail(msg);
		}
	}

	public static void invokeOnLoginFail(Throwable e) {
		invokeOnLoginFail(getLoginFailString(e));
	}

	public static void invokeOnLoginFailByCancel() {
		invokeOnLoginFail(composeDelegateMsg(RESULT_CANCELED, null));
	}

	public static void invokeOnLoginFailByUnknownError() {
		invokeOnLoginFail(compose(ErrorCode.API_ERR_UNKNOWN.code, null, null).toString());
	}

	public static void invokeOnLogout() {
		String msg = composeDelegateMsg(null);
		PPCallback cb = CallbackManager.getAndRemove(CallbackManager.LOGOUT);
		if (cb != null) {
			cb.onSuccess(msg);
		}
		PPDelegate delegate = getDelegate();
		if (delegate != null) {
			delegate.onLogout(msg);
		}
	}

	public static void invokeOnLogoutFail(Throwable e) {
		String msg = composeDelegateMsg(e, null);
		PPCallback cb = CallbackManager.getAndRemove(CallbackManager.LOGOUT);
		if (cb != null) {
			cb.onError(msg);
		}
		PPDelegate delegate = getDelegate();
		if (delegate != null) {
			delegate.onLogoutFail(msg);
		}
	}

	/**
	 * The value holds the names that changed: "nickname", "feeling" and "profile_image" (true when
	 * the profile image changed). Null names are left out.
	 */
	public static void invokeOnProfileChange(String nickname, String feeling, boolean imageChanged) {
		JSONObject value = new JSONObject();
		try {
			value.put("nickname", nickname);
			value.put("feeling", feeling);
			value.put("profile_image", imageChanged);
		} catch (JSONException e) {
			PPLog.e("pplus", "invokeOnProfileChange", e);
		}
		PPDelegate delegate = getDelegate();
		if (delegate != null) {
			delegate.onProfileChange(composeDelegateMsg(value));
		}
	}

	/**
	 * The value is the kind of the closed view, for example 0 for the dashboard, 1 for promotion
	 * banners and 5 for the profile dialogs.
	 */
	public static void invokeOnViewClose(int viewKind) {
		PPDelegate delegate = getDelegate();
		if (delegate != null) {
			delegate.onViewClose(composeDelegateMsg(Integer.valueOf(viewKind)));
		}
	}

	/**
	 * A retried purchase is reported through onRetryPurchase, any other through onPurchase.
	 */
	public static void invokeOnPurchase(String productId, String orderId, String developerPayload,
			String purchaseToken, long purchaseTime, boolean isRetry) {
		JSONObject value = new JSONObject();
		try {
			value.put("product_id", productId);
			value.put("order_id", orderId);
			value.put("developer_payload", developerPayload);
			value.put("purchase_token", purchaseToken);
			value.put("purchase_time", purchaseTime);
		} catch (JSONException e) {
			PPLog.e("pplus", "invokeOnPurchase", e);
		}
		String msg = composeDelegateMsg(value);
		PPDelegate delegate = getDelegate();
		if (delegate != null) {
			if (isRetry) {
				delegate.onRetryPurchase(msg);
			} else {
				delegate.onPurchase(msg);
			}
		}
	}

	public static void invokeOnPurchaseFail(String productId, long purchaseTime, Throwable e) {
		invokeOnPurchaseFail(purchaseValue(productId, purchaseTime), e);
	}

	public static void invokeOnPurchaseFailPayLimit(String productId, long purchaseTime, long payLimitAmount,
			long remainingAmount, MarketFailException e) {
		JSONObject value = purchaseValue(productId, purchaseTime);
		try {
			value.put("pay_limit_amount", payLimitAmount);
			value.put("remaining_amount", remainingAmount);
		} catch (JSONException je) {
			PPLog.e("pplus", "invokeOnPurchaseFailPayLimit", je);
		}
		invokeOnPurchaseFail(value, e);
	}

	public static void invokeOnIncompletePurchase(String productId) {
		JSONObject value = new JSONObject();
		try {
			value.put("product_id", productId);
		} catch (JSONException e) {
			PPLog.e("pplus", "invokeOnIncompletePurchase", e);
		}
		PPDelegate delegate = getDelegate();
		if (delegate != null) {
			delegate.onIncompletePurchase(composeDelegateMsg(value));
		}
	}

	/**
	 * The message is the server's answer, with "uri" and "user_data" added so that the delegate
	 * can tell the requests apart.
	 */
	public static void invokeOnRequest(String path, String extraInfo, String jsonResult, PPCallback callback) {
		String msg;
		try {
			JSONObject json = new JSONObject(jsonResult);
			json.put("uri", path);
			json.put("user_data", extraInfo);
			msg = json.toString();
		} catch (JSONException e) {
			msg = composeDelegateMsg(jsonResult);
		}
		if (callback != null) {
			callback.onSuccess(msg);
		}
		PPDelegate delegate = getDelegate();
		if (delegate != null) {
			delegate.onRequest(msg);
		}
	}

	public static void invokeOnRequestFail(String path, String extraInfo, Throwable e, PPCallback callback) {
		JSONObject json = composeError(e, null);
		try {
			json.put("uri", path);
			json.put("user_data", extraInfo);
		} catch (JSONException je) {
			PPLog.e("pplus", "invokeOnRequestFail", je);
		}
		String msg = json.toString();
		if (callback != null) {
			callback.onError(msg);
		}
		PPDelegate delegate = getDelegate();
		if (delegate != null) {
			delegate.onRequestFail(msg);
		}
	}

	public static void invokeOnExportContacts(Long count, PPCallback callback) {
		String msg = composeDelegateMsg(count);
		if (callback != null) {
			callback.onSuccess(msg);
		}
		PPDelegate delegate = getDelegate();
		if (delegate != null) {
			delegate.onExportContacts(msg);
		}
	}

	public static void invokeOnExportContactsFail(Throwable e, PPCallback callback) {
		String msg = composeDelegateMsg(e, null);
		if (callback != null) {
			callback.onError(msg);
		}
		PPDelegate delegate = getDelegate();
		if (delegate != null) {
			delegate.onExportContactsFail(msg);
		}
	}

	public static void invokeOnSendInvitation() {
		String msg = composeDelegateMsg(null);
		PPCallback cb = CallbackManager.getAndRemove(CallbackManager.SEND_INVITATION);
		if (cb != null) {
			cb.onSuccess(msg);
		}
		PPDelegate delegate = getDelegate();
		if (delegate != null) {
			delegate.onSendInvitation(msg);
		}
	}

	public static void invokeOnSendInvitationFail(Throwable e) {
		sendInvitationFail(composeDelegateMsg(e, null));
	}

	/**
	 * The code is the SMS send result, one of SmsManager's RESULT_ERROR_* values.
	 */
	public static void invokeOnSendInvitationFail(int resultCode) {
		sendInvitationFail(composeDelegateMsg(resultCode, null));
	}

	public static void invokeOnShareInvitation() {
		String msg = composeDelegateMsg(null);
		PPCallback cb = CallbackManager.getAndRemove(CallbackManager.SHARE_INVITATION);
		if (cb != null) {
			cb.onSuccess(msg);
		}
		PPDelegate delegate = getDelegate();
		if (delegate != null) {
			delegate.onShareInvitation(msg);
		}
	}

	public static void invokeOnShareInvitationFail(Throwable e) {
		String msg = composeDelegateMsg(e, null);
		PPCallback cb = CallbackManager.getAndRemove(CallbackManager.SHARE_INVITATION);
		if (cb != null) {
			cb.onError(msg);
		}
		PPDelegate delegate = getDelegate();
		if (delegate != null) {
			delegate.onShareInvitationFail(msg);
		}
	}

	/**
	 * The value is the profile JSON, and "profile_type" names the profile part, such as
	 * "nickname", "gender", "image" or "area".
	 */
	public static void invokeOnProfile(String profileType, String profileJson, PPCallback callback) {
		JSONObject json = compose(String.format("%03d", 0), null, profileJson);
		putProfileType(json, profileType);
		String msg = json.toString();
		if (callback != null) {
			callback.onSuccess(msg);
		}
		PPDelegate delegate = getDelegate();
		if (delegate != null) {
			delegate.onProfile(msg);
		}
	}

	/**
	 * A cancelled dialog reports RESULT_CANCELED, a failed request the error of e.
	 */
	public static void invokeOnProfileFail(String profileType, boolean isCanceled, Throwable e, PPCallback callback) {
		JSONObject json = isCanceled ? compose(String.format("%03d", RESULT_CANCELED), null, null) : composeError(e, null);
		putProfileType(json, profileType);
		String msg = json.toString();
		if (callback != null) {
			callback.onError(msg);
		}
		PPDelegate delegate = getDelegate();
		if (delegate != null) {
			delegate.onProfileFail(msg);
		}
	}

	public static void invokeOnProfileAll(String profileJson, PPCallback callback) {
		String msg = composeDelegateMsg(profileJson);
		if (callback != null) {
			callback.onSuccess(msg);
		}
		PPDelegate delegate = getDelegate();
		if (delegate != null) {
			delegate.onProfileAll(msg);
		}
	}

	public static void invokeOnProfileAllFail(Throwable e, PPCallback callback) {
		String msg = composeDelegateMsg(e, null);
		if (callback != null) {
			callback.onError(msg);
		}
		PPDelegate delegate = getDelegate();
		if (delegate != null) {
			delegate.onProfileAllFail(msg);
		}
	}

	/**
	 * The value is the answer of the contact registration, or "false" when the contacts are not
	 * used. A dismissed question also reports "false", with "canceled" set.
	 */
	public static void invokeOnCheckDeviceContacts(String result, boolean isCanceled) {
		JSONObject json = compose(String.format("%03d", 0), null, result);
		try {
			json.put("canceled", isCanceled);
		} catch (JSONException e) {
			PPLog.e("pplus", "invokeOnCheckDeviceContacts", e);
		}
		PPDelegate delegate = getDelegate();
		if (delegate != null) {
			delegate.onCheckDeviceContacts(json.toString());
		}
	}

	public static void invokeOnCheckDeviceContactsFail(Throwable e) {
		PPDelegate delegate = getDelegate();
		if (delegate != null) {
			delegate.onCheckDeviceContactsFail(composeDelegateMsg(e, null));
		}
	}

	/**
	 * The value tells whether the member is now certified.
	 */
	public static void invokeonMemberApproved(boolean approved) {
		PPDelegate delegate = getDelegate();
		if (delegate != null) {
			delegate.onMemberApproved(composeDelegateMsg(Boolean.valueOf(approved)));
		}
	}

	public static void invokeonMemberApprovedFail(Throwable e) {
		memberApprovedFail(composeDelegateMsg(e, null));
	}

	/**
	 * The text is the error that the certification page returned.
	 */
	public static void invokeonMemberApprovedFail(String error) {
		memberApprovedFail(compose(ErrorCode.API_ERR_UNKNOWN.code, error, null).toString());
	}

	private static void memberApprovedFail(String msg) {
		PPDelegate delegate = getDelegate();
		if (delegate != null) {
			delegate.onMemberApprovedFail(msg);
		}
	}

	private static void sendInvitationFail(String msg) {
		PPCallback cb = CallbackManager.getAndRemove(CallbackManager.SEND_INVITATION);
		if (cb != null) {
			cb.onError(msg);
		}
		PPDelegate delegate = getDelegate();
		if (delegate != null) {
			delegate.onSendInvitationFail(msg);
		}
	}

	private static void invokeOnPurchaseFail(JSONObject value, Throwable e) {
		PPDelegate delegate = getDelegate();
		if (delegate != null) {
			delegate.onPurchaseFail(composeDelegateMsg(e, value));
		}
	}

	private static JSONObject purchaseValue(String productId, long purchaseTime) {
		JSONObject value = new JSONObject();
		try {
			value.put("product_id", productId);
			value.put("purchase_time", purchaseTime);
		} catch (JSONException e) {
			PPLog.e("pplus", "purchaseValue", e);
		}
		return value;
	}

	private static void putProfileType(JSONObject json, String profileType) {
		try {
			json.put("profile_type", profileType);
		} catch (JSONException e) {
			PPLog.e("pplus", "putProfileType", e);
		}
	}

	private static JSONObject composeError(Throwable e, Object value) {
		if (e instanceof ApiFailException) {
			ApiFailException ae = (ApiFailException) e;
			return compose(ae.resultCode, ae.resultMsg, value);
		} else if (e instanceof MarketFailException) {
			return compose(((MarketFailException) e).resultCode, e.getMessage(), value);
		}
		return compose(ErrorCode.API_ERR_UNKNOWN.code, String.valueOf(e), value);
	}

	/**
	 * A String value that holds a whole JSON text, such as a profile or a server answer, is put
	 * as JSON, not as a quoted string.
	 */
	private static JSONObject compose(String code, String resultMsg, Object value) {
		JSONObject json = new JSONObject();
		try {
			json.put("result_code", code);
			json.put("result_msg", resultMsg);
			if (value instanceof String) {
				try {
					JSONTokener tokener = new JSONTokener((String) value);
					Object parsed = tokener.nextValue();
					if (!tokener.more()) {
						value = parsed;
					}
				} catch (JSONException e) {
					// not a JSON text, kept as a string
				}
			}
			json.put("value", value);
		} catch (JSONException e) {
			PPLog.e("pplus", "compose", e);
		}
		return json;
	}

	private static PPDelegate getDelegate() {
		PPImpl impl = (PPImpl) PPImpl.getInstanceIfValid();
		return impl == null ? null : impl.getDelegate();
	}
}
