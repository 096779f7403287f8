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
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * PPCore's API calls against a loopback server that answers each path with a set body and keeps
 * each request it got.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreApiTest {
	private static final String OK_TRUE = "{\"result_code\":\"000\",\"value\":true}";
	private static final String LOGIN_BODY = "{\"result_code\":\"000\",\"value\":{\"access_token\":\"tok-1\","
			+ "\"member\":{\"member_id\":42,\"nickname\":\"neo\"},\"apps\":[{\"app_id\":7}],\"require_adult_auth\":false}}";

	private HttpServer server;
	private final Map<String, String> answers = new ConcurrentHashMap<String, String>();
	private final List<Request> received = new CopyOnWriteArrayList<Request>();
	private Application app;
	private PPCore core;

	/** One request as the server got it. */
	static final class Request {
		String method;
		String path;
		Map<String, String> params = new HashMap<String, String>();
		com.sun.net.httpserver.Headers headers;

		String header(String name) {
			return headers.getFirst(name);
		}
	}

	@Before
	public void setUp() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::answer);
		server.start();
		app = RuntimeEnvironment.getApplication();
		PPCore.init(app, devConfig(server.getAddress().getPort()), new Handler(Looper.getMainLooper()), null);
		core = PPCore.getInstance();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private void answer(HttpExchange exchange) throws java.io.IOException {
		Request req = new Request();
		req.method = exchange.getRequestMethod();
		req.path = exchange.getRequestURI().getPath();
		req.headers = exchange.getRequestHeaders();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		exchange.getRequestBody().transferTo(body);
		for (String query : new String[] { exchange.getRequestURI().getRawQuery(), body.toString("UTF-8") }) {
			if (query != null && query.length() > 0) {
				for (String pair : query.split("&")) {
					String[] kv = pair.split("=", 2);
					req.params.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
				}
			}
		}
		received.add(req);
		String answer = answers.get(req.path);
		byte[] bytes = (answer == null ? "not found" : answer).getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(answer == null ? 404 : 200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static PPConfig devConfig(int port) {
		PPConfig.OptionalConfig op = new PPConfig.OptionalConfig();
		op.developEnvServerHost = "127.0.0.1";
		op.developEnvServerPort = port;
		return new PPConfig(7, "key-7", "secret-7", PPConfig.ApiServer.DEV, false, op);
	}

	/** Keeps the outcome of one call. */
	static final class Outcome<T> extends ApiCallbackAdapter<T> {
		volatile boolean done;
		T result;
		Throwable error;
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

	/** Runs the main looper until the call is over; the request itself runs on a pool thread. */
	private static <T> Outcome<T> await(Outcome<T> outcome) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		while (!outcome.done && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
		assertTrue("no answer", outcome.done);
		return outcome;
	}

	private Request last() {
		return received.get(received.size() - 1);
	}

	private Outcome<Member> login() throws InterruptedException {
		answers.put("/accounts/3/login", LOGIN_BODY);
		Outcome<Member> outcome = new Outcome<Member>();
		core.login(false, outcome, "neo@example.com", "pw", "1.0");
		return await(outcome);
	}

	@Test
	public void requestsCarryTheHeadersOfTheirAuthTypeAndFillPathPlaceholders() throws Exception {
		core.accessToken = "tok-9";
		answers.put("/apps/7/notices", "{\"result_code\":\"000\",\"value\":{\"list\":[]}}");
		answers.put("/apps/7/banners", "{\"result_code\":\"000\",\"value\":[]}");
		answers.put("/accounts/3/nickname/check", "{\"result_code\":\"000\",\"value\":\"AVAILABLE\"}");

		// TOKEN_AUTH: the member's token; {app_id} is filled from the config and not sent again
		Outcome<PagingList<Notice>> notices = new Outcome<PagingList<Notice>>();
		core.listNotices(notices, new PagingParam(20));
		assertNull(await(notices).error);
		Request req = last();
		assertEquals("GET", req.method);
		assertEquals("/apps/7/notices", req.path);
		assertEquals("20", req.params.get("offset"));
		assertEquals("ANDROID", req.params.get("device_cd"));
		assertFalse(req.params.containsKey("app_id"));
		assertEquals("tok-9", req.header("access_token"));
		assertNull(req.header("app_id"));
		assertEquals("4", req.header("ver"));
		assertEquals("GOOGLEPLAY", req.header("pg_code"));
		assertNotNull(req.header("fp"));

		// APP_AUTH: the app's id as a header, never its key, and no member token
		Outcome<List<AppBanner>> banners = new Outcome<List<AppBanner>>();
		core.listPromotionBanners(banners, "spring");
		assertNull(await(banners).error);
		req = last();
		assertEquals("/apps/7/banners", req.path);
		assertEquals("spring", req.params.get("payload"));
		assertEquals("7", req.header("app_id"));
		assertNull(req.header("app_key"));
		assertNull(req.header("access_token"));

		// NO_AUTH: neither
		Outcome<MemberAttirbuteDupCheckResult> dup = new Outcome<MemberAttirbuteDupCheckResult>();
		core.checkDuplicate(dup, MemberAttribute.NICKNAME, "neo");
		assertEquals(MemberAttirbuteDupCheckResult.AVAILABLE, await(dup).result);
		req = last();
		assertEquals("/accounts/3/nickname/check", req.path);
		assertEquals("neo", req.params.get("nickname"));
		assertNull(req.header("access_token"));
		assertNull(req.header("app_id"));
	}

	@Test
	public void serverAnswersBecomeResultsOrExceptions() throws Exception {
		answers.put("/accounts/3/login", "{\"result_code\":\"110\",\"result_msg\":\"auth member\",\"error_message_detail\":\"wrong password\"}");
		Outcome<Member> failed = new Outcome<Member>();
		core.login(false, failed, "neo@example.com", "bad", "1.0");
		ApiFailException apiFail = (ApiFailException) await(failed).error;
		assertEquals("110", apiFail.resultCode);
		assertEquals("wrong password", apiFail.getErrorMessageDetail());
		assertFalse(core.isLoggedIn());

		// an expired token ends the session
		login();
		answers.put("/members/profile/selectAll", "{\"result_code\":\"120\",\"result_msg\":\"token\"}");
		Outcome<ProfileAll> profile = new Outcome<ProfileAll>();
		core.getProfileAll(profile);
		assertTrue(await(profile).error instanceof TokenExpiredException);
		assertFalse(core.isLoggedIn());

		Outcome<String> unknownPath = new Outcome<String>();
		core.request("/no/such/path", new HashMap<String, Object>(), "GET", false, null, unknownPath);
		assertEquals(404, ((RequestFailException) await(unknownPath).error).statusLine.getStatusCode());

		int closedPort;
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		core.setConfig(devConfig(closedPort));
		Outcome<String> unreachable = new Outcome<String>();
		core.inspectionCheck(unreachable);
		assertEquals(408, ((RequestFailException) await(unreachable).error).statusLine.getStatusCode());
	}

	@Test
	public void loginSetsTheSessionAndBothLogoutsClearIt() throws Exception {
		Outcome<Member> loggedIn = login();
		assertEquals(42L, loggedIn.result.getMemberId());
		assertTrue(core.isLoggedIn());
		assertEquals("tok-1", core.getAccessToken());
		assertEquals(LOGIN_BODY, core.getJsonLoginResult());
		assertEquals("neo@example.com", core.getLastLoginIds().get(0));
		Request req = last();
		assertEquals("POST", req.method);
		assertEquals("pw", req.params.get("passwd"));
		assertEquals(core.getUdid(), req.params.get("udid"));

		// logout (PPCore$3): the caller hears of it first, then the session goes
		answers.put("/accounts/logout", OK_TRUE);
		Outcome<Boolean> logout = new Outcome<Boolean>();
		core.logout(logout);
		assertTrue(await(logout).result);
		assertEquals("tok-1", last().header("access_token"));
		assertTrue(logout.loggedInAtSuccess);
		assertFalse(core.isLoggedIn());
		assertNull(core.getJsonLoginResult());
		assertTrue(core.isIntentionalLogout());

		// logout for the dashboard (PPCore$4): the session is gone before the caller hears of it
		login();
		core.setIntentionalLogout(false);
		core.setSnsConnectionInfo(SnsService.facebook, "fb-token", "");
		Outcome<Boolean> dashboardLogout = new Outcome<Boolean>();
		core.logoutForDashboard(dashboardLogout);
		assertTrue(await(dashboardLogout).result);
		assertFalse(dashboardLogout.loggedInAtSuccess);
		assertNull(core.getAccessToken());
		assertFalse(core.isSnsConnected(SnsService.facebook));
		assertTrue(core.isIntentionalLogout());
	}

	@Test
	public void registerLogsInAndHandsOnTheNewMember() throws Exception {
		answers.put("/accounts/3/register", LOGIN_BODY);
		Outcome<RegisterResult> registered = new Outcome<RegisterResult>();
		core.register(registered, "neo@example.com", "", "pw", false, true, true, true);
		assertEquals(1, await(registered).result.getApps().size());
		assertTrue(core.isLoggedIn());
		assertEquals("N", last().params.get("marketing_eula_yn"));
		assertEquals("Y", last().params.get("privacy_eula_yn"));
	}

	@Test
	public void compositeRequestSendsItsItemsAndMapsEachAnswer() throws Exception {
		login();
		answers.put("/composite", "{\"me\":{\"result_code\":\"000\",\"value\":{\"member_id\":42,\"nickname\":\"neo\"}},"
				+ "\"cnt\":{\"result_code\":\"000\",\"value\":3}}");
		CompositeUrlRequest composite = new CompositeUrlRequest(HttpMethod.GET);
		composite.addReqItem(new CompositeReqItem("me", RequestFactory.MEMBER_INFO, Util.newMap("member_id", "@self")));
		composite.addReqItem(new CompositeReqItem("cnt", RequestFactory.MSG_COUNT, Util.newMap("friend_id", "@all")));

		Outcome<Map<String, CompositeRespItem>> outcome = new Outcome<Map<String, CompositeRespItem>>();
		core.executeCompositeReq(outcome, composite, null);
		Map<String, CompositeRespItem> result = await(outcome).result;
		assertEquals("neo", ((MemberInfo) result.get("me").getResultObject()).getNickname());
		assertEquals(3, result.get("cnt").getResultObject());

		Request req = last();
		assertEquals("/composite", req.path);
		assertEquals("GET", req.params.get("req_method"));
		assertEquals("tok-1", req.header("access_token"));
		JsonObject first = JsonParser.parseString(req.params.get("req")).getAsJsonArray().get(0).getAsJsonObject();
		assertEquals("/members/@self", first.get("req_path").getAsString());
		// the response type and method stay on this side
		assertFalse(first.has("resp_type"));
		assertFalse(first.has("method"));
	}

	@Test
	public void resetDeviceForgetsTheDevice() throws Exception {
		String udid = core.getUdid();
		core.getSharedPref().edit().putString("isDeviceUsed", "true").commit();
		File uuidFile = app.getFileStreamPath("brareno.uuid");
		assertTrue(uuidFile.exists());

		// the server's answer does not matter
		core.resetDevice();
		long deadline = System.currentTimeMillis() + 10000;
		while (uuidFile.exists() && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
		assertFalse(uuidFile.exists());
		assertTrue(core.getSharedPref().getAll().isEmpty());
		assertEquals("/device/unregister", last().path);
		assertEquals(udid, last().params.get("udid"));
		assertNotEquals(udid, core.getUdid());
	}
}
