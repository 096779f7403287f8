package com.brareno.facebook.android;

/**
 * Stand-in for the older Facebook SDK's dialog error, repackaged under the SDK's name (a sign-in
 * service, not rebuilt).
 */
public class DialogError extends Throwable {
	private static final long serialVersionUID = 1L;

	public DialogError(String message) {
		super(message);
	}
}
