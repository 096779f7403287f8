package com.brareno.ui.billing.iab;

/**
 * Told when a purchase is consumed, or the consume failed.
 */
public interface ConsumeListener {
	void onConsumeFinished(BillingResult result);
}
