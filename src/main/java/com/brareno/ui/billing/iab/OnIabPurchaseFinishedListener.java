package com.brareno.ui.billing.iab;

/**
 * Told when a buy ends. The purchase is null unless the result is a success.
 */
public interface OnIabPurchaseFinishedListener {
	void onIabPurchaseFinished(IabResult result, Purchase purchase);
}
