package com.brareno.ui.billing.iab;

/**
 * Billing outcome handed to the purchase screen, which also reads the response code.
 */
public class IabResult extends BillingResult {
	IabResult(int response, String message) {
		super(response, message);
	}

	public int getResponse() {
		return response;
	}
}
