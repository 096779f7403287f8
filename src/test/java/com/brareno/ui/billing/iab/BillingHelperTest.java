/*
 * Exercises BillingHelper against an in-process billing service under Robolectric. setUpHelper
 * registers a PaidBillingService for the bind intent so that setup succeeds, while the first test
 * builds a helper with nothing registered. The helper reports through listeners from a worker, so
 * each test stores the report in an AtomicReference and await drains the main looper until it is
 * set. Purchases are seeded into the service before setup and then read with queryInventoryAsync,
 * bought with launchPurchaseFlow plus handleActivityResult, or consumed with consumeAsync.
 */
package com.brareno.ui.billing.iab;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BillingHelperTest {
	private Activity activity;
	/**
	 * Built fresh for every test, so owned purchases and recorded buy arguments never carry over;
	 * BillingHelper can reach it only after setUpHelper registers it.
	 */
	private PaidBillingService service;

	@Before
	public void setUp() {
		// setup() takes the activity through create, start and resume, so it can host the buy
		// screen whose IntentSender request the shadow records.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		service = new PaidBillingService(activity);
	}

	@Test
	public void setupFailsAsUnavailableWhenNoBillingServiceIsInstalled() {
		AtomicReference<IabResult> setup = new AtomicReference<IabResult>();
		// Nothing is registered for the bind intent in this test, so setup has no service to bind
		// to and must report a failure; the cast selects which listener type the method reference
		// implements.
		new BillingHelper(activity).startSetup((OnIabSetupFinishedListener) setup::set);
		// Without this wait the assertions would run before the worker's result is posted back.
		await(setup);

		assertFalse(setup.get().isSuccess());
		assertEquals(3, setup.get().getResponse());
	}

	@Test
	public void queryReadsEveryPageOfOwnedItems() {
		// Both purchases are seeded before setup, and the service hands out one per page, so
		// reading both proves the helper follows the continuation token.
		service.own("gem_10", "GPA.1", 1400000000000L, "tok-1");
		service.own("gem_50", "GPA.2", 1400000000500L, "tok-2");
		BillingHelper helper = setUpHelper();

		Inventory inventory = query(helper);

		List<Purchase> purchases = inventory.getPurchases();
		assertEquals(2, purchases.size());
		// Order follows insertion because owned is a LinkedHashMap and pages are served by index.
		assertEquals("gem_10", purchases.get(0).getProductId());
		Purchase gem50 = inventory.getPurchase("gem_50");
		assertEquals("GPA.2", gem50.getOrderId());
		assertEquals("tok-2", gem50.getPurchaseToken());
		assertEquals(1400000000500L, gem50.getPurchaseTime());
		// own builds each signature as "sig-" plus the token.
		assertEquals("sig-tok-2", gem50.getSignature());
		// owned maps a token to {json, signature}; element 0 is the exact JSON string, which must
		// come back unchanged.
		assertEquals(service.owned.get("tok-2")[0], gem50.getOriginalJson());
		// A product id that was never owned gives null rather than an exception.
		assertNull(inventory.getPurchase("gem_100"));
	}

	@Test
	public void queryFailsOnPurchaseDataWithoutToken() {
		// Put in directly instead of through own, so this JSON has a product id but no
		// purchaseToken, orderId or time.
		service.owned.put("x", new String[] { "{\"productId\":\"gem_10\"}", "sig" });
		BillingHelper helper = setUpHelper();
		AtomicReference<BillingResult> result = new AtomicReference<BillingResult>();
		// The cast selects the InventoryListener form, whose first argument is the BillingResult
		// checked below.
		helper.queryInventoryAsync((InventoryListener) (r, inventory) -> result.set(r));
		await(result);

		assertFalse(result.get().isSuccess());
	}

	@Test
	public void buyScreenResultIsParsedIntoThePurchase() {
		BillingHelper helper = setUpHelper();
		AtomicReference<IabResult> bought = new AtomicReference<IabResult>();
		AtomicReference<Purchase> purchase = new AtomicReference<Purchase>();
		// Starting the flow calls getBuyIntent synchronously, so the recorded sku and payload can
		// be checked without waiting.
		helper.launchPurchaseFlow(activity, "gem_10", "inapp", (r, p) -> {
			bought.set(r);
			purchase.set(p);
		}, "payload-7");

		assertEquals("gem_10", service.boughtSku);
		assertEquals("payload-7", service.boughtPayload);
		ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
		// The buy screen is started for a result with request code 100, and handleActivityResult
		// claims only results that carry this code.
		assertEquals(100, request.requestCode);
		// The listener has not fired yet; it runs only when the activity result arrives.
		assertNull(bought.get());

		// Shaped like the JSON that own builds, so the helper can read the order id, time and
		// token from it.
		String json = "{\"orderId\":\"GPA.9\",\"productId\":\"gem_10\",\"purchaseTime\":1400000000900,\"purchaseToken\":\"tok-9\"}";
		Intent data = new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", json)
				.putExtra("INAPP_DATA_SIGNATURE", "sig-9");
		// A different request code is not claimed and leaves the listener untouched.
		assertFalse(helper.handleActivityResult(99, Activity.RESULT_OK, data));
		// The matching code is claimed, and the extras are parsed into the Purchase handed to the
		// listener.
		assertTrue(helper.handleActivityResult(100, Activity.RESULT_OK, data));

		assertTrue(bought.get().isSuccess());
		assertEquals("GPA.9", purchase.get().getOrderId());
		assertEquals(1400000000900L, purchase.get().getPurchaseTime());
		assertEquals(json, purchase.get().getOriginalJson());
		assertEquals("sig-9", purchase.get().getSignature());
	}

	@Test
	public void buyEndsWithoutPurchaseWhenRefusedOrCancelled() {
		BillingHelper helper = setUpHelper();
		AtomicReference<IabResult> bought = new AtomicReference<IabResult>();
		AtomicReference<Purchase> purchase = new AtomicReference<Purchase>();
		OnIabPurchaseFinishedListener listener = (r, p) -> {
			bought.set(r);
			purchase.set(p);
		};

		// The service refuses the item: no buy screen starts
		service.buyResponse = 4;
		// With a nonzero buyResponse the service puts no BUY_INTENT in its bundle, so the listener
		// gets the service's code at once and no request is recorded.
		helper.launchPurchaseFlow(activity, "gem_10", "inapp", listener, "payload");
		assertEquals(4, bought.get().getResponse());
		assertNull(shadowOf(activity).getLastIntentSenderRequest());

		// The user leaves the buy screen
		service.buyResponse = 0;
		// With response 0 a pending intent comes back and a request starts; the cancel below then
		// overwrites the earlier result in the shared references.
		helper.launchPurchaseFlow(activity, "gem_10", "inapp", listener, "payload");
		assertTrue(helper.handleActivityResult(100, Activity.RESULT_CANCELED, null));
		// The cancel is reported with -1005 rather than the 0 the service returned, and with a
		// null purchase.
		assertEquals(-1005, bought.get().getResponse());
		assertNull(purchase.get());
	}

	@Test
	public void consumeGivesUpTheOwnedPurchaseOnce() {
		service.own("gem_10", "GPA.1", 1400000000000L, "tok-1");
		BillingHelper helper = setUpHelper();
		Purchase owned = query(helper).getPurchase("gem_10");

		assertTrue(consume(helper, owned).isSuccess());
		// consumePurchase removes the token from owned, so the map is empty afterwards.
		assertTrue(service.owned.isEmpty());
		// The second attempt finds no token and the service returns a nonzero code, so one
		// Purchase cannot be consumed twice.
		assertFalse(consume(helper, owned).isSuccess());
	}

	private BillingHelper setUpHelper() {
		// Registered before startSetup, which binds through the bind intent that this call makes
		// resolvable.
		PaidBillingService.register(activity, service);
		BillingHelper helper = new BillingHelper(activity);
		AtomicReference<BillingResult> setup = new AtomicReference<BillingResult>();
		helper.startSetup((SetupFinishedListener) setup::set);
		await(setup);
		// Fails here so that no test goes on with a helper whose setup failed.
		assertTrue(setup.get().isSuccess());
		return helper;
	}

	private static Inventory query(BillingHelper helper) {
		AtomicReference<Inventory> inventory = new AtomicReference<Inventory>();
		// Only the inventory is recorded, so the caller gets null if nothing arrives within
		// await's time limit.
		helper.queryInventoryAsync((QueryInventoryFinishedListener) (r, i) -> inventory.set(i));
		await(inventory);
		return inventory.get();
	}

	private static BillingResult consume(BillingHelper helper, Purchase purchase) {
		AtomicReference<BillingResult> consumed = new AtomicReference<BillingResult>();
		helper.consumeAsync(purchase, consumed::set);
		await(consumed);
		return consumed.get();
	}

	// Runs main-thread work until the helper's worker has reported
	private static void await(AtomicReference<?> reported) {
		// A five-second cap: the loop returns without failing when nothing is reported, and
		// callers then fail on the null value.
		long deadline = System.currentTimeMillis() + 5000;
		while (reported.get() == null && System.currentTimeMillis() < deadline) {
			// Idling the main looper runs callbacks that the worker posted there, and yielding
			// gives the worker time between passes.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.yield();
		}
	}
}
