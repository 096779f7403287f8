package com.brareno.ui.billing.iab;

/**
 * Outcome of a billing call: the billing service's response code, where 0 is success, or one of
 * the helper's own negative codes, with a message for the logs.
 */
public class BillingResult {
	final int response;
	private final String message;

	BillingResult(int response, String message) {
		this.response = response;
		this.message = message;
	}

	public boolean isSuccess() {
		return response == BillingHelper.RESULT_OK;
	}

	@Override
	public String toString() {
		return message + " (response " + response + ")";
	}
}
