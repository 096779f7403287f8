package com.brareno.unity3d;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.brareno.ui.activity.login.PPWelcome;
import com.brareno.ui.internal.CallbackManager;
import com.brareno.ui.internal.UIHelper;
import com.unity3d.player.UnityPlayer;

import gameplatform.stub.ApiServer;
import host.Host;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Runs the SDK as the game does: the host launches RootActivity, one PPFacade is initialized with
 * it as Unity's handle, and setProperties points the SDK at the platform API stand-in.
 */
public class FacadeHarness {
	public final ApiServer api = ApiServer.start();
	public final Host host = new Host();
	public final PPFacade facade = new PPFacade();
	private final int firstMessage = UnityPlayer.messages.size();

	public FacadeHarness() {
		this("");
	}

	/** @param extraProperties more setProperties entries, each followed by a comma */
	public FacadeHarness(String extraProperties) {
		// Each harness is a fresh start of the game, so the SDK's process-wide state starts empty.
		for (Integer method : new Integer[] { CallbackManager.LOGIN, CallbackManager.SEND_INVITATION, CallbackManager.CHECK_USE_SERVER_SMS,
				CallbackManager.SHARE_INVITATION, CallbackManager.OPEN_PROFILE, CallbackManager.LOGOUT }) {
			CallbackManager.getAndRemove(method);
		}
		UIHelper.ppActivities.clear();
		facade.initialize(host.root);
		facade.setProperties("{" + extraProperties + "\"app_id\":1,\"app_key\":\"granatha\",\"app_secret\":\"granatha-secret\",\"target_server\":0,"
				+ "\"develop_env_server_host\":\"127.0.0.1\",\"develop_env_server_port\":" + api.getPort() + ",\"develop_env_server_urlprefix\":\"" + ApiServer.URL_PREFIX + "\"}");
		host.idle(0);
	}

	/** The "key|command|message" events that reached Unity's PPListener since this harness started. */
	public List<String> events() {
		List<String> out = new ArrayList<String>();
		synchronized (UnityPlayer.messages) {
			for (String[] m : UnityPlayer.messages.subList(firstMessage, UnityPlayer.messages.size())) {
				if (m[0].equals("PPListener") && m[1].equals("onEvent")) {
					out.add(m[2]);
				}
			}
		}
		return out;
	}

	/** Runs the host until an event that starts with prefix arrives, or timeoutMs passes; returns it, or null. */
	public String await(String prefix, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		do {
			host.idle(20);
			for (String event : events()) {
				if (event.startsWith(prefix)) {
					return event;
				}
			}
		} while (System.currentTimeMillis() < end);
		return null;
	}

	/** Lets requests still under way finish first: the SDK refuses a request while the same one is running. */
	public void close() {
		host.idle(300);
		api.stop();
	}

	/** Clicks the view with that id name on the showing dialog or the top activity, then runs the host. */
	public void tap(String idName) {
		host.find(idName).performClick();
		host.idle(0);
	}

	/** Runs the host until the top activity is of that type, or timeoutMs passes; returns it, or null. */
	public <T extends Activity> T awaitTop(Class<T> type, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		do {
			host.idle(20);
			if (type.isInstance(host.top())) {
				return type.cast(host.top());
			}
		} while (System.currentTimeMillis() < end);
		return null;
	}

	/** Runs the host until the condition holds, failing the test when it does not within 10 s. */
	public void until(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			host.idle(20);
		}
		assertTrue(what, condition.getAsBoolean());
	}

	/**
	 * Signs a new member up through the login screens as a player does (Sign in, Sign up, email,
	 * password, the required agreements) and returns the login call's onLogin event, or null.
	 */
	public String signUp(String email, String password) {
		facade.login("signup");
		awaitTop(PPWelcome.class, 5000);
		tap("pp_btn_login");
		tap("pp_signup");
		// the form is laid out once the app's info has come
		for (long end = System.currentTimeMillis() + 5000; !host.find("pp_btn_agree").hasOnClickListeners() && System.currentTimeMillis() < end;) {
			host.idle(20);
		}
		((EditText) host.find("diag_auto_tv1")).setText(email);
		((EditText) host.find("diag_et1")).setText(password);
		for (String box : new String[] { "pp_checkbox_mobile_service_eula", "pp_checkbox_privacy_eula", "pp_checkbox_pmang_eula" }) {
			((CheckBox) host.find(box)).setChecked(true);
		}
		tap("pp_btn_agree");
		return await("signup|onLogin|", 5000);
	}

	/** The web view on the top activity. */
	public WebView webView() {
		return host.webView();
	}

	/** See {@link Host#followLink}. */
	public void followLink(String url) {
		host.followLink(url);
	}

}
