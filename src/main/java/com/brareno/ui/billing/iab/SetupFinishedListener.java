package com.brareno.ui.billing.iab;

/**
 * Told when the billing service is bound and checked.
 */
public interface SetupFinishedListener {
	void onSetupFinished(BillingResult result);
}
