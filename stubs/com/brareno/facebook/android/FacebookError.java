package com.brareno.facebook.android;

/**
 * Stand-in for the older Facebook SDK's API error, repackaged under the SDK's name (a sign-in
 * service, not rebuilt).
 */
public class FacebookError extends RuntimeException {
	private static final long serialVersionUID = 1L;
	private final int errorCode;

	public FacebookError(String message, int errorCode) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
