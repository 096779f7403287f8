package com.facebook;

/**
 * Stand-in for the Facebook SDK 3.x request error (a sign-in service, not rebuilt).
 */
public class FacebookRequestError {
	private final String errorMessage;

	FacebookRequestError(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public RuntimeException getException() {
		return new RuntimeException(errorMessage);
	}
}
