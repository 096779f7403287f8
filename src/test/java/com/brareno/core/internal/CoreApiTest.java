/*
 * Runs PPCore under Robolectric against a local ApiServer started fresh for each test, with PPCore
 * set up with a DEV config that points at that server's port. Every API call goes through call,
 * which hands an Outcome callback to PPCore and pumps the main looper until the callback fires.
 * The tests check how each auth type is sent, how server answers map to results or exceptions, the
 * session state across login, register and both logouts, composite requests and device reset.
 */
package com.brareno.core.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.PPConfig;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.exception.RequestFailException;
import com.brareno.core.exception.TokenExpiredException;
import com.brareno.core.internal.model.MemberAttirbuteDupCheckResult;
import com.brareno.core.internal.model.MemberAttribute;
import com.brareno.core.internal.model.MemberInfo;
import com.brareno.core.internal.model.PolicyStatus;
import com.brareno.core.internal.model.ProfileAll;
import com.brareno.core.internal.model.RegisterResult;
import com.brareno.core.internal.request.CompositeReqItem;
import com.brareno.core.internal.request.CompositeUrlRequest;
import com.brareno.core.internal.request.HttpMethod;
import com.brareno.core.internal.request.RequestFactory;
import com.brareno.core.internal.request.dto.CompositeRespItem;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.AppBanner;
import com.brareno.core.model.Member;
import com.brareno.core.model.Notice;
import com.brareno.core.model.PagingList;
import com.brareno.core.model.PagingParam;
import com.brareno.core.model.SnsService;
import com.brareno.core.model.YN;

import gameplatform.stub.ApiServer;

import java.io.File;
import java.net.ServerSocket;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * PPCore's API calls against the platform API stand-in, reached through the DEV config's
 * develop_env_server settings. What a request sent shows in what the stand-in answers.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreApiTest {
	/** The member the stand-in starts with. */
	private static final String EMAIL = "mina@example.com";
	/**
	 * Paired with EMAIL. The failure test uses another password to get a rejected login.
	 */
	private static final String PASSWORD = "mina-pass";

	private ApiServer api;
	private Application app;
	private PPCore core;

	@Before
	public void setUp() {
		// A new server for each test, so logins and device state from one test do not reach the
		// next.
		api = ApiServer.start();
		app = RuntimeEnvironment.getApplication();
		// The Handler on the main looper is where answers come back, which is why call keeps
		// idling that looper.
		PPCore.init(app, devConfig(api.getPort()), new Handler(Looper.getMainLooper()), null);
		core = PPCore.getInstance();
	}

	@After
	public void tearDown() {
		api.stop();
	}

	private static PPConfig devConfig(int port) {
		PPConfig.OptionalConfig op = new PPConfig.OptionalConfig();
		op.developEnvServerHost = "127.0.0.1";
		op.developEnvServerPort = port;
		op.developEnvUrlPrefix = ApiServer.URL_PREFIX;
		return new PPConfig(7, "key-7", "secret-7", PPConfig.ApiServer.DEV, false, op);
	}

	/** Keeps the outcome of one call. */
	static final class Outcome<T> extends ApiCallbackAdapter<T> {
		/**
		 * volatile, so the polling loop in call sees the write from whichever thread runs the
		 * callback.
		 */
		volatile boolean done;
		T result;
		Throwable error;
		/**
		 * Read inside onSuccess, so it records whether the session still existed at the moment the
		 * caller was told.
		 */
		boolean loggedInAtSuccess;

		@Override
		public void onSuccess(T r) {
			result = r;
			loggedInAtSuccess = PPCore.getInstance().isLoggedIn();
			done = true;
		}

		@Override
		public void onError(Throwable e) {
			error = e;
			done = true;
		}
	}

	/** Starts a call and runs the main looper until it is over; the request itself runs on a pool thread. */
	private static <T> Outcome<T> call(Consumer<Outcome<T>> start) throws InterruptedException {
		Outcome<T> outcome = new Outcome<T>();
		start.accept(outcome);
		// Gives up after ten seconds, and the assertion then fails with "no answer" instead of the
		// test hanging.
		long deadline = System.currentTimeMillis() + 10000;
		while (!outcome.done && System.currentTimeMillis() < deadline) {
			// Idling runs the posted callbacks, and the short sleep gives the pool thread time
			// between passes.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
		assertTrue("no answer", outcome.done);
		return outcome;
	}

	private Member login() throws InterruptedException {
		Outcome<Member> outcome = call(c -> core.login(false, c, EMAIL, PASSWORD, "1.0"));
		assertNull(outcome.error);
		return outcome.result;
	}

	@Test
	public void requestsCarryTheAuthOfTheirTypeAndFillPathPlaceholders() throws Exception {
		// NO_AUTH: answered without a session, on what the request sent
		Outcome<MemberAttirbuteDupCheckResult> taken = call(c -> core.checkDuplicate(c, MemberAttribute.NICKNAME, "Mina"));
		// The server's starting member has this nickname, so it is taken and another one is free.
		assertEquals(MemberAttirbuteDupCheckResult.DUPLICATED, taken.result);
		Outcome<MemberAttirbuteDupCheckResult> free = call(c -> core.checkDuplicate(c, MemberAttribute.NICKNAME, "neo"));
		assertEquals(MemberAttirbuteDupCheckResult.AVAILABLE, free.result);

		// TOKEN_AUTH sends the member's token: refused without a session, answered with one
		Outcome<PagingList<Notice>> refused = call(c -> core.listNotices(c, new PagingParam(0)));
		// Without a login, the token-auth call fails with TokenExpiredException.
		assertTrue(refused.error instanceof TokenExpiredException);
		Member mina = login();
		Outcome<PagingList<Notice>> notices = call(c -> core.listNotices(c, new PagingParam(0)));
		assertEquals("Welcome", notices.result.getList().get(0).getTitle());

		// {member_id} is filled from the parameters
		Outcome<MemberInfo> member = call(c -> core.getMember(c, mina.getMemberId()));
		assertEquals("Mina", member.result.getNickname());

		// APP_AUTH sends the app's id, which fills {app_id}; the payload goes with it
		Outcome<List<AppBanner>> banners = call(c -> core.listPromotionBanners(c, "spring"));
		// The URL ends with app id 7 from devConfig and the given payload, which shows that both
		// were sent.
		assertTrue(banners.result.get(0).getHtmlUrl().endsWith("/banners/1?app_id=7&payload=spring"));
	}

	@Test
	public void serverAnswersBecomeResultsOrExceptions() throws Exception {
		Outcome<Member> failed = call(c -> core.login(false, c, EMAIL, "bad", "1.0"));
		ApiFailException apiFail = (ApiFailException) failed.error;
		// A wrong password gives an ApiFailException with the server's result code and leaves no
		// session.
		assertEquals("110", apiFail.resultCode);
		assertNotNull(apiFail.getErrorMessageDetail());
		assertFalse(core.isLoggedIn());

		// the server forgets the token (here through a plain request): the next call ends the session
		login();
		// Posting to the logout path through the plain request drops the token only on the server.
		// PPCore counts as logged in until its next token call fails.
		Outcome<String> forget = call(c -> core.request("/accounts/logout", null, "POST", true, null, c));
		assertTrue(forget.result.contains("\"value\":true"));
		assertTrue(core.isLoggedIn());
		Outcome<ProfileAll> profile = call(c -> core.getProfileAll(c));
		assertTrue(profile.error instanceof TokenExpiredException);
		assertFalse(core.isLoggedIn());

		int closedPort;
		// Binding port 0 gets a free port, and closing the socket leaves nothing listening on it.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		core.setConfig(devConfig(closedPort));
		Outcome<String> unreachable = call(c -> core.inspectionCheck(c));
		// PPCore reports the unreachable server as a RequestFailException with status code 408.
		assertEquals(408, ((RequestFailException) unreachable.error).statusLine.getStatusCode());
	}

	@Test
	public void loginSetsTheSessionAndBothLogoutsClearIt() throws Exception {
		assertEquals("Mina", login().getNickname());
		assertTrue(core.isLoggedIn());
		// The stored login JSON holds the access token, and the email becomes the first of the
		// last login ids.
		assertTrue(core.getJsonLoginResult().contains(core.getAccessToken()));
		assertEquals(EMAIL, core.getLastLoginIds().get(0));

		// logout (LogoutCallback): the server takes the token back; the caller hears of it first, then the session goes
		Outcome<Boolean> logout = call(c -> core.logout(c));
		assertTrue(logout.result);
		assertTrue(logout.loggedInAtSuccess);
		assertFalse(core.isLoggedIn());
		assertNull(core.getJsonLoginResult());
		assertTrue(core.isIntentionalLogout());

		// logout for the dashboard (DashboardLogoutCallback): the session is gone before the caller hears of it
		login();
		// The flag is reset first, so its true value at the end comes from logoutForDashboard.
		core.setIntentionalLogout(false);
		// A stored SNS connection lets the test show that logoutForDashboard clears it along with
		// the token.
		core.setSnsConnectionInfo(SnsService.facebook, "fb-token", "");
		Outcome<Boolean> dashboardLogout = call(c -> core.logoutForDashboard(c));
		assertTrue(dashboardLogout.result);
		assertFalse(dashboardLogout.loggedInAtSuccess);
		assertNull(core.getAccessToken());
		assertFalse(core.isSnsConnected(SnsService.facebook));
		assertTrue(core.isIntentionalLogout());
	}

	@Test
	public void registerLogsTheNewMemberInWithItsAgreements() throws Exception {
		// Registering leaves the new member logged in without a separate login. The agreement
		// flags come back from getPolicyStatus as N for marketing and Y for privacy.
		Outcome<RegisterResult> registered = call(c -> core.register(c, "neo@example.com", "neo", "pw", false, true, true, true));
		assertNotNull(registered.result);
		assertTrue(core.isLoggedIn());
		assertEquals("neo", core.getLoginMember().getNickname());
		Outcome<PolicyStatus> policy = call(c -> core.getPolicyStatus(c));
		assertEquals(YN.N, policy.result.getMarketingEulaYn());
		assertEquals(YN.Y, policy.result.getPrivacyEulaYn());
	}

	@Test
	public void compositeRequestMapsEachItemsAnswerToItsType() throws Exception {
		login();
		CompositeUrlRequest composite = new CompositeUrlRequest(HttpMethod.GET);
		// Each item's answer comes back under its own name, me or cnt. @self resolves to the
		// logged-in member, as the nickname check shows.
		composite.addReqItem(new CompositeReqItem("me", RequestFactory.MEMBER_INFO, Util.newMap("member_id", "@self")));
		composite.addReqItem(new CompositeReqItem("cnt", RequestFactory.MSG_COUNT, Util.newMap("friend_id", "@all")));

		// the items' response types are not serialized (Gson can't write a Type): otherwise the request fails
		Outcome<Map<String, CompositeRespItem>> outcome = call(c -> core.executeCompositeReq(c, composite, null));
		assertNull(outcome.error);
		assertEquals("Mina", ((MemberInfo) outcome.result.get("me").getResultObject()).getNickname());
		// The count item is mapped to an integer, and it is 0 for the member as the server starts
		// it.
		assertEquals(0, outcome.result.get("cnt").getResultObject());
	}

	@Test
	public void resetDeviceMakesTheServerAndTheAppForgetTheDevice() throws Exception {
		login();
		String udid = core.getUdid();
		assertTrue(deviceUsed(udid).contains("\"used\":\"Y\""));
		// A stored preference lets the test see resetDevice empty the shared preferences.
		core.getSharedPref().edit().putString("isDeviceUsed", "true").commit();
		File uuidFile = app.getFileStreamPath("brareno.uuid");
		assertTrue(uuidFile.exists());

		core.resetDevice();
		long deadline = System.currentTimeMillis() + 10000;
		// The uuid file is still there when resetDevice returns, so the loop pumps the main looper
		// until the file is gone or ten seconds pass.
		while (uuidFile.exists() && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
		assertFalse(uuidFile.exists());
		assertTrue(core.getSharedPref().getAll().isEmpty());
		// The udid changes once the file is gone, and the server now reports the old udid as
		// unused.
		assertNotEquals(udid, core.getUdid());
		assertTrue(deviceUsed(udid).contains("\"used\":\"N\""));
	}

	/** The server's device-used answer for a udid, as JSON text. */
	private String deviceUsed(String udid) throws InterruptedException {
		// The explicit type argument fixes T as String, so the lambda's callback fits
		// core.request.
		return CoreApiTest.<String>call(c -> core.request("/device/used/3", Util.newMap("udid", udid), "POST", false, null, c)).result;
	}
}
