/*
 * Runs purchases end to end: facade calls open the SDK's purchase screens, which ask the billing
 * service to buy, and the result is verified with the platform server the harness runs. Billing
 * starts out unpaid; payWithGooglePlay registers a PaidBillingService whose boughtPayload and
 * owned map expose the buy request and owned items, and buy() answers the purchase screen with a
 * purchase JSON echoing that payload. Outcomes arrive as "main|callback|json" events. Referrer
 * broadcasts are stored in shared preferences and cleared once sent; the WebViewPlugin dialog and
 * CachedWWW fetches report to Unity through UnityPlayer.messages.
 */
package com.brareno.unity3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.brareno.ui.activity.PPPurchaseGoogleplayInputActivity;
import com.brareno.ui.activity.PPPurchasePopActivity;
import com.brareno.ui.activity.login.PPMemberApprove;
import com.brareno.ui.billing.iab.PaidBillingService;
import com.fennovex.granatha.webview.WebViewPlugin;
import com.unity3d.player.UnityPlayer;

import gameplatform.stub.ApiServer;
import host.Host;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The purchase jobs, from PPFacade through the purchase screens and the billing service to the
 * platform server; the install and invitation referrers; and the game's web view and cached fetch.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreJobsTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private FacadeHarness sdk;
	/**
	 * Null until payWithGooglePlay runs; awaitBuyRequest and buy read it.
	 */
	private PaidBillingService paid;

	@After
	public void tearDown() {
		sdk.close();
	}

	/** Logs in as a member of an outside platform, whose session the SDK signs in without screens. */
	private void logIn() {
		logIn("");
	}

	/**
	 * The extra properties go in front of the login fragment and must end in a comma themselves,
	 * as the retry-on-login test's does.
	 */
	private void logIn(String extraProperties) {
		sdk = new FacadeHarness(extraProperties + "\"external_platform_code\":0,\"external_platform_session_id\":\"kakao-77\",");
		sdk.facade.login("k");
		assertNotNull(sdk.await("k|onLogin|", 5000));
	}

	/** Test-only: Google Play's billing switched to paid (after the host has set up the device). */
	private void payWithGooglePlay() {
		paid = new PaidBillingService(app);
		// Registration swaps this service in for the unpaid one, so purchases after this call
		// reach it.
		PaidBillingService.register(app, paid);
	}

	private void awaitBuyRequest() {
		long end = System.currentTimeMillis() + 5000;
		// Polls in 20 ms host steps until the service records a payload, for at most 5 s of
		// wall-clock time.
		while (paid.boughtPayload == null && System.currentTimeMillis() < end) {
			sdk.host.idle(20);
		}
		assertNotNull("no buy request", paid.boughtPayload);
	}

	/** Waits until the purchase screen has asked Google Play to buy, then hands back the bought item. */
	private void buy(String productId) {
		awaitBuyRequest();
		Activity screen = sdk.host.top();
		assertTrue(screen instanceof PPPurchaseGoogleplayInputActivity);
		// developerPayload repeats the payload from the buy request so the server can match it;
		// purchaseTime 1400000000000 later appears in the failure event.
		String json = "{\"orderId\":\"GPA.1\",\"productId\":\"" + productId + "\",\"purchaseTime\":1400000000000,"
				+ "\"developerPayload\":\"" + paid.boughtPayload + "\",\"purchaseToken\":\"tok-1\"}";
		// Answers the purchase screen's request 100 with RESPONSE_CODE 0, billing's OK code, plus
		// the purchase data and a signature.
		shadowOf(screen).callOnActivityResult(100, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
				.putExtra("INAPP_PURCHASE_DATA", json).putExtra("INAPP_DATA_SIGNATURE", "sig-1"));
	}

	/** The first event that contains text, waiting for it up to 5 s. */
	private String awaitEvent(String text) {
		long end = System.currentTimeMillis() + 5000;
		// A do-while so at least one idle and one scan happen; each pass searches all events, not
		// only new ones.
		do {
			sdk.host.idle(20);
			for (String event : sdk.events()) {
				if (event.contains(text)) {
					return event;
				}
			}
		} while (System.currentTimeMillis() < end);
		throw new AssertionError("no event with " + text + " in " + sdk.events());
	}

	/** Waits for an alert to show, then taps its positive button. */
	private void tapPositive() {
		long end = System.currentTimeMillis() + 5000;
		AlertDialog dialog;
		// Waits until the latest alert dialog exists and is showing, polling the host every 20 ms
		// for up to 5 s.
		while (((dialog = ShadowAlertDialog.getLatestAlertDialog()) == null || !dialog.isShowing()) && System.currentTimeMillis() < end) {
			sdk.host.idle(20);
		}
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		sdk.host.idle(0);
	}

	@Test
	public void purchaseOnUnpaidGooglePlayEndsInPurchaseFail() {
		logIn();
		// purchase returns true when it takes the job on; the alert that follows is confirmed with
		// its positive button.
		assertTrue(sdk.facade.purchase("granatha.gem.100"));
		tapPositive();
		String fail = sdk.await("main|onPurchaseFail|", 10000);
		// Unpaid billing ends in result_code 20001 for the product asked for.
		assertTrue(fail, fail.contains("\"result_code\":\"20001\"") && fail.contains("\"product_id\":\"granatha.gem.100\""));
		assertFalse(sdk.host.top() instanceof PPPurchaseGoogleplayInputActivity);
	}

	@Test
	public void purchaseThatNeedsAdultCertificationGoesOnOnceTheMemberIsCertified() throws IOException {
		logIn();
		// Makes the server demand adult certification, so the purchase first opens
		// PPMemberApprove; submitting an empty form certifies the member.
		sdk.api.setAdultAuthRequired(true, 0);
		sdk.facade.purchase("granatha.gem.100");
		assertNotNull(sdk.awaitTop(PPMemberApprove.class, 5000));
		sdk.host.submit(Collections.emptyMap());
		tapPositive();
		String fail = sdk.await("main|onPurchaseFail|", 10000);
		assertTrue(fail, fail.contains("\"result_code\":\"20001\""));
	}

	@Test
	public void purchaseNeedsALoggedInMember() {
		sdk = new FacadeHarness();
		// Without a session purchase returns false and opens nothing, so the root activity stays
		// on top.
		assertFalse(sdk.facade.purchase("granatha.gem.100"));
		sdk.host.idle(200);
		assertEquals(sdk.host.root, sdk.host.top());
	}

	@Test
	public void paidPurchaseIsSentForVerificationWithItsPayload() {
		logIn();
		payWithGooglePlay();
		sdk.facade.purchase("granatha.gem.100");
		buy("granatha.gem.100");

		// the server keeps the payload it handed out, but checks no store signature
		String fail = sdk.await("main|onPurchaseFail|", 5000);
		// The server's refusal is result_code 20013, and the event carries the purchase time sent
		// in buy().
		assertTrue(fail, fail.contains("\"result_code\":\"20013\"") && fail.contains("\"purchase_time\":1400000000000"));
		assertNull(sdk.await("main|onPurchase|", 200));
	}

	@Test
	public void ownedItemMustBeVerifiedBeforeItIsBoughtAgain() {
		logIn();
		payWithGooglePlay();
		// An item already owned blocks a new buy: after the prompt the service gets no buy request
		// and the purchase fails with API_ERR_PAY_NEED_VERIFY.
		paid.own("granatha.gem.100", "GPA.0", 1300000000000L, "tok-0");
		sdk.facade.purchase("granatha.gem.100");
		tapPositive();
		assertNull(paid.boughtPayload);
		String fail = sdk.await("main|onPurchaseFail|", 10000);
		assertTrue(fail, fail.contains("API_ERR_PAY_NEED_VERIFY"));
	}

	@Test
	public void firstPayOnlyPurchaseFailsOnceTheItemWasBought() {
		logIn();
		payWithGooglePlay();
		sdk.facade.purchase("granatha.gem.100");
		buy("granatha.gem.100");
		// The first buy fails verification but still counts on the server as bought.
		sdk.await("main|onPurchaseFail|", 5000);

		// With true as second argument the purchase is first-pay-only, so it fails with
		// API_ERR_PAY_NOT_FIRST.
		sdk.facade.purchase("granatha.gem.100", true);
		String fail = awaitEvent("API_ERR_PAY_NOT_FIRST");
		assertTrue(fail, fail.startsWith("main|onPurchaseFail|"));
	}

	@Test
	public void verificationThatCannotReachTheServerWaitsInAPopupUntilTheUserGivesUp() {
		logIn();
		payWithGooglePlay();
		sdk.facade.purchase("granatha.gem.100");
		awaitBuyRequest();
		// The server stops after the buy request but before the store answers, so verification
		// cannot reach it.
		sdk.api.stop();
		buy("granatha.gem.100");

		assertNotNull(sdk.awaitTop(PPPurchasePopActivity.class, 10000));
		// Two alerts are confirmed in turn before the SDK gives up and reports the purchase
		// incomplete.
		tapPositive();
		tapPositive();
		String incomplete = sdk.await("main|onIncompletePurchase|", 10000);
		assertTrue(incomplete, incomplete.contains("\"product_id\":\"granatha.gem.100\""));
		sdk.host.idle(200);
		assertEquals(sdk.host.root, sdk.host.top());
	}

	@Test
	public void finishPurchaseConsumesTheNamedOwnedItem() {
		logIn();
		payWithGooglePlay();
		paid.own("granatha.gem.100", "GPA.1", 1400000000000L, "tok-1");
		paid.own("granatha.gem.500", "GPA.2", 1400000000500L, "tok-2");

		// Only the owned item named by product id is consumed; tok-2 stays owned.
		sdk.facade.finishPurchase("granatha.gem.100");
		sdk.until("tok-1 consumed", () -> !paid.owned.containsKey("tok-1"));
		assertTrue(paid.owned.containsKey("tok-2"));
	}

	@Test
	public void unfinishedPurchasesAreCountedAndRetriedWithoutConsuming() {
		logIn();
		payWithGooglePlay();
		paid.own("granatha.gem.100", "GPA.1", 1400000000000L, "tok-1");
		paid.own("granatha.gem.500", "GPA.2", 1400000000500L, "tok-2");

		sdk.facade.retrieveUnfinishedPurchaseItemCount();
		// Both owned items count as unfinished.
		assertEquals("main|onUnfinishedPurchaseItemCount|2", sdk.await("main|onUnfinishedPurchaseItemCount|", 10000));

		sdk.facade.retryUnfinishedPurchase();
		assertNotNull(sdk.await("main|onRetryUnfinishedPurchaseStart|", 10000));
		assertNotNull(sdk.await("main|onRetryUnfinishedPurchaseEnd|", 10000));
		// Retrying reports start and end but no onPurchase and consumes nothing, so both items
		// stay owned.
		assertNull(sdk.await("main|onPurchase|", 0));
		assertEquals(2, paid.owned.size());
	}

	@Test
	public void retryOnLoginOptionRetriesRightAfterLogin() {
		// This option makes the retry start right after login, with no facade call.
		logIn("\"android_use_retry_unfinished_purchase_onlogin\":true,");
		assertNotNull(sdk.await("main|onRetryUnfinishedPurchaseStart|", 10000));
		assertNotNull(sdk.await("main|onRetryUnfinishedPurchaseEnd|", 10000));
	}

	@Test
	public void installReferrerThatArrivesAfterStartIsSentAtTheNextCheck() {
		sdk = new FacadeHarness();
		// 5000 ms pass before the broadcast so the referrer check at start has run and found
		// nothing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
		Host.broadcast("com.android.vending.INSTALL_REFERRER", "referrer=utm_source=ad");
		shadowOf(Looper.getMainLooper()).idle();
		SharedPreferences install = app.getSharedPreferences("referrer_shared_preference", Context.MODE_PRIVATE);
		// The receiver stores the referrer text at once.
		assertEquals("utm_source=ad", install.getString("referrer", null));

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
		// The next check, after another 5000 ms, sends it and removes the stored timestamp.
		sdk.until("install referrer sent", () -> !install.contains("timestamp"));
	}

	@Test
	public void invitationReferrerIsSentAfterLogin() {
		// An invitation referrer arrives before any harness exists and waits in its own
		// preferences with a timestamp.
		Host.broadcast("com.android.vending.INSTALL_REFERRER", "referrer=invite=1001");
		shadowOf(Looper.getMainLooper()).idle();
		SharedPreferences invitation = app.getSharedPreferences("referrer_shared_preference_for_invitation", Context.MODE_PRIVATE);
		assertTrue(invitation.contains("timestamp"));

		logIn();
		// Login sends it and removes the timestamp.
		sdk.until("invitation referrer sent", () -> !invitation.contains("timestamp"));
	}

	@Test
	public void webViewPluginShowsThePageAndPassesLinksAndScriptCallsToUnity() throws ReflectiveOperationException {
		sdk = new FacadeHarness();
		// A page served by the harness's own API server.
		String page = "http://127.0.0.1:" + sdk.api.getPort() + ApiServer.URL_PREFIX + "/banners/1";
		WebViewPlugin.Init("WebObj");
		WebViewPlugin.LoadURL(page);
		// The second margin, 20, becomes the dialog window's y offset.
		WebViewPlugin.SetMargins(10, 20, 30, 40);
		WebViewPlugin.SetVisibility(true);
		sdk.host.idle(0);

		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(20, dialog.getWindow().getAttributes().y);
		WebView web = find(dialog.getWindow().getDecorView(), WebView.class);
		assertEquals(page, shadowOf(web).getLastLoadedUrl());
		int before = UnityPlayer.messages.size();
		// A link the page follows goes to Unity as CallFromJS with the URL, instead of being
		// loaded.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "game://reward?id=3");
		sdk.host.js("WebObj", "call", "closed");
		// messagesSince leaves out PPListener messages, so only the web view's two calls remain.
		assertEquals("[WebObj CallFromJS game://reward?id=3, WebObj CallFromJS closed]", messagesSince(before).toString());

		WebViewPlugin.SetVisibility(false);
		assertFalse(dialog.isShowing());
		// Destroy after hiding leaves the dialog closed after the host has run.
		WebViewPlugin.Destroy();
		sdk.host.idle(0);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void webViewPluginDoesNotLoadAPageWhoseCertificateFails() {
		sdk = new FacadeHarness();
		WebViewPlugin.Init("WebObj");
		WebViewPlugin.LoadURL("https://127.0.0.1:" + sdk.api.getPort() + "/");
		WebViewPlugin.SetVisibility(true);
		sdk.host.idle(0);
		WebView web = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WebView.class);
		List<String> answers = new ArrayList<>();
		SslErrorHandler handler = new SslErrorHandler() {
			@Override
			public void proceed() {
				answers.add("proceed");
			}

			@Override
			public void cancel() {
				answers.add("cancel");
			}
		};
		// An expired certificate from an unknown issuer, to raise an SSL error.
		SslCertificate certificate = new SslCertificate("127.0.0.1", "Unknown CA", "2020-01-01", "2021-01-01");
		shadowOf(web).getWebViewClient().onReceivedSslError(web, handler, new SslError(SslError.SSL_EXPIRED, certificate, "https://127.0.0.1/"));

		// The positive button of the resulting alert leads only to cancel, never to proceed.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		sdk.host.idle(0);
		assertEquals("[cancel]", answers.toString());
		WebViewPlugin.Destroy();
	}

	@Test
	public void cachedWwwFetchesAPageAndTellsUnityItsKey() {
		sdk = new FacadeHarness();
		String page = "http://127.0.0.1:" + sdk.api.getPort() + ApiServer.URL_PREFIX + "/banners/1";
		// open must succeed before queryData is used, and close ends the test.
		assertTrue(CachedWWW.open(app));
		int before = UnityPlayer.messages.size();

		CachedWWW.Task fetched = fetch("k1", page);
		assertEquals(200, fetched.getStatusCode());
		assertFalse(fetched.isCached());
		assertTrue(new String(fetched.getData()).contains("Event 1"));
		sdk.api.stop();
		// With the server stopped the second URL gets 502 and no data, yet Unity is still told its
		// key.
		CachedWWW.Task failed = fetch("k2", page.replace("banners", "notices"));
		assertEquals(502, failed.getStatusCode());
		assertNull(failed.getData());
		assertEquals("[WWWObj OnData k1, WWWObj OnData k2]", messagesSince(before).toString());
		CachedWWW.close();
	}

	private CachedWWW.Task fetch(String key, String url) {
		// Queries from the root activity; Unity gets method OnData on object WWWObj with the key
		// once the task is done.
		CachedWWW.Task task = new CachedWWW().queryData(sdk.host.root, "WWWObj", "OnData", key, url);
		long end = System.currentTimeMillis() + 5000;
		// Polls while the task is busy, in 20 ms host steps for up to 5 s.
		while (task.isBusy() && System.currentTimeMillis() < end) {
			sdk.host.idle(20);
		}
		return task;
	}

	private static List<String> messagesSince(int first) {
		List<String> out = new ArrayList<String>();
		// Holds the shared list's lock while copying the slice.
		synchronized (UnityPlayer.messages) {
			// Each message is object, method and text; the slice starts at the size recorded
			// before the step.
			for (String[] m : UnityPlayer.messages.subList(first, UnityPlayer.messages.size())) {
				if (!m[0].equals("PPListener")) {
					out.add(m[0] + " " + m[1] + " " + m[2]);
				}
			}
		}
		return out;
	}

	private static <T extends View> T find(View view, Class<T> type) {
		// Depth-first; the first match in tree order wins, and null means none.
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
