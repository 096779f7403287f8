package com.brareno.ui.billing.iab;

/**
 * Told when the billing service is bound and checked, with the response code.
 */
public interface OnIabSetupFinishedListener {
	void onIabSetupFinished(IabResult result);
}
