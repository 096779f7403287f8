/*
 * Checks the messages JSONManager sends for each SDK event. Every message is a JSON string with
 * result_code and, when present, value and result_msg. It goes to the main PPDelegate and, for
 * calls that take one, to the PPCallback. setUp initializes PPImpl on the main looper and installs
 * a proxy delegate that records each call, while the test's callback records onSuccess and onError
 * the same way; json() strips the method prefix before parsing. Login, logout and invitation
 * callbacks wait in CallbackManager under fixed keys, and tearDown frees them so a waiting
 * callback from one test cannot receive another test's event.
 */
package com.brareno.ui.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import com.brareno.core.PPCallback;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.exception.MarketFailException;
import com.brareno.core.exception.TimeoutException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.model.ErrorCode;
import com.brareno.ui.PPDelegate;
import com.brareno.ui.PPImpl;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The messages that JSONManager composes, and their way to the PPDelegate and to the per-call
 * PPCallback.
 */
@RunWith(RobolectricTestRunner.class)
public class JSONManagerTest {
	/** Delegate calls as "method|message". */
	private final List<String> delegateCalls = new ArrayList<String>();
	/** Callback calls as "onSuccess|message" or "onError|message". */
	private final List<String> callbackCalls = new ArrayList<String>();

	/**
	 * One instance is shared by every test; whether an entry appears in callbackCalls shows
	 * whether a call reached the callback at all.
	 */
	private final PPCallback callback = new PPCallback() {
		@Override
		public void onSuccess(String message) {
			callbackCalls.add("onSuccess|" + message);
		}

		@Override
		public void onError(String message) {
			callbackCalls.add("onError|" + message);
		}
	};

	@Before
	public void setUp() {
		// PPImpl has to exist before getInstanceIfValid can return the instance that the delegate
		// is set on.
		PPImpl.initialize(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()));
		// A proxy records every delegate method without implementing each one, and every call
		// returns null.
		PPDelegate delegate = (PPDelegate) Proxy.newProxyInstance(PPDelegate.class.getClassLoader(),
				new Class<?>[] { PPDelegate.class }, new InvocationHandler() {
					@Override
					public Object invoke(Object proxy, Method method, Object[] args) {
						// Example: onLogin with message m is stored as "onLogin|m"; a call without
						// arguments leaves nothing after the bar.
						delegateCalls.add(method.getName() + "|" + (args == null ? "" : args[0]));
						return null;
					}
				});
		PPImpl.getInstanceIfValid().setMainDelegate(delegate);
	}

	@After
	public void tearDown() {
		// Frees each key a test may have left occupied, so the next test can register its callback
		// again.
		CallbackManager.getAndRemove(CallbackManager.LOGIN);
		CallbackManager.getAndRemove(CallbackManager.LOGOUT);
		CallbackManager.getAndRemove(CallbackManager.SEND_INVITATION);
	}

	private static JSONObject json(String call) throws Exception {
		// Everything after the first bar is the message, so "onError|{...}" parses as the object
		// {...}.
		return new JSONObject(call.substring(call.indexOf('|') + 1));
	}

	@Test
	public void loginSuccessGoesToTheWaitingCallbackAndTheDelegateAndFreesTheLoginKey() {
		String loginJson = "{\"result_code\":\"000\",\"value\":{\"access_token\":\"tok\"}}";
		// The stored login JSON is what invokeOnLogin passes on unchanged to both receivers.
		PPCore.getInstance().setJsonLoginResult(loginJson);
		CallbackManager.put(CallbackManager.LOGIN, callback);

		// Takes the waiting callback out of CallbackManager, so it runs once and the key is freed.
		JSONManager.invokeOnLogin();

		assertEquals(1, callbackCalls.size());
		assertEquals("onSuccess|" + loginJson, callbackCalls.get(0));
		assertEquals("onLogin|" + loginJson, delegateCalls.get(0));
		// a second login can register its callback
		assertFalse(CallbackManager.inUse(CallbackManager.LOGIN));
	}

	@Test
	public void loginFailuresCarryTheErrorCode() throws Exception {
		CallbackManager.put(CallbackManager.LOGIN, callback);
		// Code "110" and message "AUTH_MEMBER" become result_code and result_msg in the error
		// message.
		JSONManager.invokeOnLoginFail(new ApiFailException("110", "AUTH_MEMBER", null, "detail"));

		JSONObject msg = json(callbackCalls.get(0));
		assertTrue(callbackCalls.get(0).startsWith("onError|"));
		assertEquals("110", msg.getString("result_code"));
		assertEquals("AUTH_MEMBER", msg.getString("result_msg"));
		assertEquals("onLoginFail", delegateCalls.get(0).split("\\|")[0]);
		assertFalse(CallbackManager.inUse(CallbackManager.LOGIN));

		// no callback waits now: only the delegate hears of the cancel
		JSONManager.invokeOnLoginFailByCancel();
		assertEquals(1, callbackCalls.size());
		assertEquals("500", json(delegateCalls.get(1)).getString("result_code"));

		// The unknown-error path takes its code from ErrorCode.API_ERR_UNKNOWN instead of a
		// literal.
		JSONManager.invokeOnLoginFailByUnknownError();
		assertEquals(ErrorCode.API_ERR_UNKNOWN.code, json(delegateCalls.get(2)).getString("result_code"));
	}

	@Test
	public void composedCodesHaveThreeDigitsAndNullValuesAreLeftOut() throws Exception {
		// A null value gives only result_code "000"; null entries are left out, not written as
		// JSON null.
		JSONObject ok = new JSONObject(JSONManager.composeDelegateMsg(null));
		assertEquals("000", ok.getString("result_code"));
		assertFalse(ok.has("value"));
		assertFalse(ok.has("result_msg"));

		// An int code becomes a three-digit string: 500 stays "500", and the invitation test below
		// shows 4 becoming "004".
		assertEquals("500", new JSONObject(JSONManager.composeDelegateMsg(500, null)).getString("result_code"));

		// An exception that is not an API failure maps to API_ERR_UNKNOWN, and its class name is
		// carried in result_msg.
		JSONObject error = new JSONObject(JSONManager.composeDelegateMsg(new TimeoutException(), null));
		assertEquals(ErrorCode.API_ERR_UNKNOWN.code, error.getString("result_code"));
		assertTrue(error.getString("result_msg").contains("TimeoutException"));
	}

	@Test
	public void requestResultKeepsTheServerValueAndNamesTheRequest() throws Exception {
		// The server's value object is kept, the request uri and user data are added beside it,
		// and callback and delegate get the same message.
		JSONManager.invokeOnRequest("/friends/check", "u1", "{\"result_code\":\"000\",\"value\":{\"n\":3}}", callback);

		JSONObject msg = json(callbackCalls.get(0));
		assertEquals(3, msg.getJSONObject("value").getInt("n"));
		assertEquals("/friends/check", msg.getString("uri"));
		assertEquals("u1", msg.getString("user_data"));
		// Compared after parsing, so the check is on equal JSON rather than equal text.
		assertEquals(msg.toString(), json(delegateCalls.get(0)).toString());
		assertTrue(delegateCalls.get(0).startsWith("onRequest|"));

		// A null user data leaves user_data out of the failure message.
		JSONManager.invokeOnRequestFail("/friends/check", null, new ApiFailException("400", "REQ_PATH", null, null), callback);
		JSONObject fail = json(callbackCalls.get(1));
		assertTrue(callbackCalls.get(1).startsWith("onError|"));
		assertEquals("400", fail.getString("result_code"));
		assertFalse(fail.has("user_data"));
		assertTrue(delegateCalls.get(1).startsWith("onRequestFail|"));
	}

	@Test
	public void purchaseGoesToOnPurchaseOrOnRetryPurchaseAndAFailureCarriesTheMarketCode() throws Exception {
		// The last flag selects the delegate method: false goes to onPurchase and true to
		// onRetryPurchase.
		JSONManager.invokeOnPurchase("gem_10", "order-1", "payload", "token", 1234L, false);
		JSONManager.invokeOnPurchase("gem_10", "order-2", "payload", "token", 1235L, true);
		// A market failure takes its result code from the ErrorCode it was built with, and the
		// product id goes into value.
		JSONManager.invokeOnPurchaseFail("gem_10", 1236L, new MarketFailException(ErrorCode.API_ERR_PAY_VERIFY));

		assertTrue(delegateCalls.get(0).startsWith("onPurchase|"));
		// order_id and purchase_time come from the second and fifth arguments.
		JSONObject value = json(delegateCalls.get(0)).getJSONObject("value");
		assertEquals("order-1", value.getString("order_id"));
		assertEquals(1234L, value.getLong("purchase_time"));
		assertTrue(delegateCalls.get(1).startsWith("onRetryPurchase|"));

		JSONObject fail = json(delegateCalls.get(2));
		assertTrue(delegateCalls.get(2).startsWith("onPurchaseFail|"));
		assertEquals(ErrorCode.API_ERR_PAY_VERIFY.code, fail.getString("result_code"));
		assertEquals("gem_10", fail.getJSONObject("value").getString("product_id"));
	}

	@Test
	public void profileJsonIsNestedAndAClosedDialogIsACancel() throws Exception {
		// The profile JSON string is parsed and nested as value, with profile_type beside it.
		JSONManager.invokeOnProfile("gender", "{\"gender\":\"F\"}", callback);
		JSONObject msg = json(callbackCalls.get(0));
		assertEquals("F", msg.getJSONObject("value").getString("gender"));
		assertEquals("gender", msg.getString("profile_type"));

		// With true as the second argument the failure carries code "500", as a login cancel does;
		// the callback is null, so only the delegate is called and callbackCalls stays at one.
		JSONManager.invokeOnProfileFail("gender", true, null, null);
		JSONObject cancel = json(delegateCalls.get(1));
		assertTrue(delegateCalls.get(1).startsWith("onProfileFail|"));
		assertEquals("500", cancel.getString("result_code"));
		assertEquals(1, callbackCalls.size());
	}

	@Test
	public void logoutAndInvitationResultsFreeTheirKeys() throws Exception {
		CallbackManager.put(CallbackManager.LOGOUT, callback);
		// The logout callback is taken and its key freed on failure too, and the timeout reaches
		// it through onError.
		JSONManager.invokeOnLogoutFail(new TimeoutException());
		assertFalse(CallbackManager.inUse(CallbackManager.LOGOUT));
		assertTrue(callbackCalls.get(0).startsWith("onError|"));
		assertTrue(delegateCalls.get(0).startsWith("onLogoutFail|"));

		CallbackManager.put(CallbackManager.SEND_INVITATION, callback);
		// SmsManager.RESULT_ERROR_NO_SERVICE
		JSONManager.invokeOnSendInvitationFail(4);
		assertFalse(CallbackManager.inUse(CallbackManager.SEND_INVITATION));
		// The int 4 is padded to "004" as result_code, and no value object is added, so
		// optJSONObject returns null.
		assertEquals("004", json(callbackCalls.get(1)).getString("result_code"));
		assertNull(json(delegateCalls.get(1)).optJSONObject("value"));
	}
}
