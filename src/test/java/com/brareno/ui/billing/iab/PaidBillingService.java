/*
 * Implements the in-app billing AIDL stub in memory for tests. own seeds purchases into an
 * insertion-ordered map keyed by purchase token. getPurchases pages through that map one entry per
 * call, using the page index as its continuation token. getBuyIntent records its arguments and
 * answers with the settable buyResponse, and consumePurchase removes an entry by token. register
 * wires any stub into Robolectric, so that resolving and binding the billing bind intent reaches
 * it in process.
 */
package com.brareno.ui.billing.iab;

import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test-side billing service set to paid: it owns the purchases a test gives it, lists them one per
 * page, sells every item and consumes owned ones.
 */
public class PaidBillingService extends IInAppBillingService.Stub {
	/**
	 * Each value is {purchase JSON, signature}; the LinkedHashMap keeps insertion order, which
	 * fixes the page order.
	 */
	public final Map<String, String[]> owned = new LinkedHashMap<String, String[]>();
	/**
	 * The default of 0 makes getBuyIntent succeed; any other value is returned with no BUY_INTENT.
	 */
	int buyResponse;
	String boughtSku;
	public String boughtPayload;
	private final Context context;

	public PaidBillingService(Context context) {
		this.context = context;
	}

	/**
	 * Registers a billing service for the bind intent, as the start does for the stand-in.
	 */
	public static void register(Context context, IInAppBillingService.Stub service) {
		// The same intent object is used for the resolve entry and for the bind mapping, so the
		// two match.
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		ResolveInfo info = new ResolveInfo();
		info.serviceInfo = new ServiceInfo();
		info.serviceInfo.packageName = "com.android.vending";
		info.serviceInfo.name = "BillingService";
		// Makes the package manager resolve the intent to this package and service name.
		shadowOf(context.getPackageManager()).addResolveInfoForIntent(intent, info);
		// Binding to the intent then connects straight to the given stub object.
		shadowOf((Application) context.getApplicationContext()).setComponentNameAndServiceForBindServiceForIntent(
				intent, new ComponentName("com.android.vending", "BillingService"), service);
	}

	public void own(String productId, String orderId, long time, String token) {
		// Example: own("gem_10", "GPA.1", 1400000000000L, "tok-1") stores this JSON with the
		// signature "sig-tok-1".
		String json = "{\"orderId\":\"" + orderId + "\",\"productId\":\"" + productId + "\",\"purchaseTime\":" + time
				+ ",\"purchaseToken\":\"" + token + "\"}";
		// The map is keyed by token, so owning again with the same token replaces the entry.
		owned.put(token, new String[] { json, "sig-" + token });
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		// Reports support for every version, package and type.
		return 0;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		boughtSku = sku;
		boughtPayload = developerPayload;
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", buyResponse);
		if (buyResponse == 0) {
			// The pending intent wraps an empty Intent; it is the buy screen that the helper
			// starts.
			answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
		}
		return answer;
	}

	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		// A snapshot of the values in insertion order, indexed by page number.
		List<String[]> items = new ArrayList<String[]>(owned.values());
		// No token means the first page; otherwise the token is the page index that a previous
		// call wrote.
		int page = continuationToken == null ? 0 : Integer.parseInt(continuationToken);
		ArrayList<String> data = new ArrayList<String>();
		ArrayList<String> signatures = new ArrayList<String>();
		Bundle answer = new Bundle();
		// With two items, page 0 returns item 0 and the token "1", and page 1 returns item 1 with
		// no token, which ends the listing; past the end both lists are empty.
		if (page < items.size()) {
			data.add(items.get(page)[0]);
			signatures.add(items.get(page)[1]);
			if (page + 1 < items.size()) {
				answer.putString("INAPP_CONTINUATION_TOKEN", String.valueOf(page + 1));
			}
		}
		// Both lists are always put, empty when there is nothing, so the reader never meets a
		// missing key.
		answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return answer;
	}

	@Override
	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		// Returns 0 when the token was owned and is now removed, and 8 otherwise, so a second
		// consume of the same token fails.
		return owned.remove(purchaseToken) != null ? 0 : 8;
	}
}
