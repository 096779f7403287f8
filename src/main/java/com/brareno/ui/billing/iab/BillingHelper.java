package com.brareno.ui.billing.iab;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;

/**
 * Client of Google Play's in-app billing service (API 3). One helper serves both sets of callers:
 * the purchase screen (IabResult listeners and the buy flow) and GoogleplayUtil's finish, retry
 * and count chains (BillingResult listeners and consume). Queries and consumes run on a worker
 * thread and report on the main thread.
 */
public class BillingHelper {
	private static final String TAG = "BillingHelper";
	private static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
	private static final String VENDING_PACKAGE = "com.android.vending";
	private static final int API_VERSION = 3;
	private static final String ITEM_TYPE_INAPP = "inapp";

	// Response codes 0 and 3 come from the billing service, the negative ones from this helper. The
	// purchase screen reads -1005 as a user cancel.
	static final int RESULT_OK = 0;
	private static final int RESULT_BILLING_UNAVAILABLE = 3;
	private static final int ERROR_REMOTE_EXCEPTION = -1001;
	private static final int ERROR_BAD_RESPONSE = -1002;
	private static final int ERROR_SEND_INTENT_FAILED = -1004;
	private static final int ERROR_USER_CANCELLED = -1005;

	// The purchase screen hands results of this request code to handleActivityResult
	private static final int PURCHASE_REQUEST_CODE = 100;

	private final Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private boolean debugLogging;
	private IInAppBillingService service;
	private OnIabPurchaseFinishedListener purchaseListener;

	public BillingHelper(Context context) {
		this.context = context;
	}

	public void enableDebugLogging(boolean enable) {
		debugLogging = enable;
	}

	public void startSetup(SetupFinishedListener listener) {
		setup(listener::onSetupFinished);
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		setup(listener);
	}

	public void queryInventoryAsync(InventoryListener listener) {
		queryInventory(listener::onQueryFinished);
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		queryInventory(listener);
	}

	// Binds the billing service, then asks whether it sells in-app items to this app
	private void setup(final OnIabSetupFinishedListener listener) {
		Intent intent = new Intent(BIND_ACTION).setPackage(VENDING_PACKAGE);
		ServiceConnection connection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				service = IInAppBillingService.Stub.asInterface(binder);
				IabResult result;
				try {
					int response = service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
					result = new IabResult(response, response == RESULT_OK ? "Setup successful" : "In-app billing not supported");
				} catch (RemoteException e) {
					result = new IabResult(ERROR_REMOTE_EXCEPTION, "Remote exception during setup");
				}
				log("setup: " + result);
				listener.onIabSetupFinished(result);
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				service = null;
			}
		};
		if (context.getPackageManager().queryIntentServices(intent, 0).isEmpty()
				|| !context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
			final IabResult result = new IabResult(RESULT_BILLING_UNAVAILABLE, "Billing service unavailable");
			log("setup: " + result);
			mainHandler.post(() -> listener.onIabSetupFinished(result));
		}
	}

	private void queryInventory(final QueryInventoryFinishedListener listener) {
		new Thread(() -> {
			Inventory inventory = new Inventory();
			IabResult result = readPurchases(inventory);
			log("query: " + result);
			mainHandler.post(() -> listener.onQueryInventoryFinished(result, result.isSuccess() ? inventory : null));
		}).start();
	}

	// Reads the owned in-app items page by page, as long as the service hands on a continuation token
	private IabResult readPurchases(Inventory inventory) {
		String continuationToken = null;
		try {
			do {
				Bundle owned = service.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, continuationToken);
				int response = responseCode(owned);
				if (response != RESULT_OK) {
					return new IabResult(response, "Querying owned items failed");
				}
				ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
				for (int i = 0; i < data.size(); i++) {
					inventory.addPurchase(new Purchase(data.get(i), signatures.get(i)));
				}
				continuationToken = owned.getString("INAPP_CONTINUATION_TOKEN");
			} while (!TextUtils.isEmpty(continuationToken));
		} catch (RemoteException e) {
			return new IabResult(ERROR_REMOTE_EXCEPTION, "Remote exception while querying owned items");
		} catch (JSONException e) {
			return new IabResult(ERROR_BAD_RESPONSE, "Bad purchase data: " + e.getMessage());
		}
		return new IabResult(RESULT_OK, "Inventory read");
	}

	public void consumeAsync(final Purchase purchase, final ConsumeListener listener) {
		new Thread(() -> {
			IabResult result;
			try {
				int response = service.consumePurchase(API_VERSION, context.getPackageName(), purchase.getPurchaseToken());
				result = new IabResult(response, (response == RESULT_OK ? "Consumed " : "Consume failed for ") + purchase.getProductId());
			} catch (RemoteException e) {
				result = new IabResult(ERROR_REMOTE_EXCEPTION, "Remote exception while consuming " + purchase.getProductId());
			}
			log("consume: " + result);
			final IabResult consumed = result;
			mainHandler.post(() -> listener.onConsumeFinished(consumed));
		}).start();
	}

	/**
	 * Asks the service for the buy screen of this item and starts it. Its result comes back through
	 * the activity to handleActivityResult; a failure to start is told to the listener at once.
	 */
	public void launchPurchaseFlow(Activity activity, String sku, String itemType, OnIabPurchaseFinishedListener listener, String developerPayload) {
		IabResult result;
		try {
			Bundle buy = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, itemType, developerPayload);
			int response = responseCode(buy);
			if (response == RESULT_OK) {
				PendingIntent buyIntent = buy.getParcelable("BUY_INTENT");
				purchaseListener = listener;
				activity.startIntentSenderForResult(buyIntent.getIntentSender(), PURCHASE_REQUEST_CODE, new Intent(), 0, 0, 0);
				return;
			}
			result = new IabResult(response, "Unable to buy " + sku);
		} catch (RemoteException e) {
			result = new IabResult(ERROR_REMOTE_EXCEPTION, "Remote exception while starting the buy of " + sku);
		} catch (IntentSender.SendIntentException e) {
			result = new IabResult(ERROR_SEND_INTENT_FAILED, "Buy screen could not be started for " + sku);
		}
		log("buy: " + result);
		listener.onIabPurchaseFinished(result, null);
	}

	/**
	 * Reads the buy screen's result: a success carries the signed purchase data. Returns false for
	 * results of other request codes, which are not the helper's.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != PURCHASE_REQUEST_CODE) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = purchaseListener;
		purchaseListener = null;
		IabResult result;
		Purchase purchase = null;
		if (resultCode == Activity.RESULT_CANCELED) {
			result = new IabResult(ERROR_USER_CANCELLED, "Buy cancelled");
		} else {
			int response = responseCode(data.getExtras());
			if (response != RESULT_OK) {
				result = new IabResult(response, "Buy failed");
			} else {
				try {
					purchase = new Purchase(data.getStringExtra("INAPP_PURCHASE_DATA"), data.getStringExtra("INAPP_DATA_SIGNATURE"));
					result = new IabResult(RESULT_OK, "Bought " + purchase.getProductId());
				} catch (JSONException e) {
					result = new IabResult(ERROR_BAD_RESPONSE, "Bad purchase data: " + e.getMessage());
				}
			}
		}
		log("buy: " + result);
		listener.onIabPurchaseFinished(result, purchase);
		return true;
	}

	// The service leaves the code out when it is 0, and may send it as an int or a long
	private static int responseCode(Bundle bundle) {
		Object code = bundle.get("RESPONSE_CODE");
		return code == null ? RESULT_OK : ((Number) code).intValue();
	}

	private void log(String message) {
		if (debugLogging) {
			Log.d(TAG, message);
		}
	}
}
