package com.brareno.core.exception;

/**
 * A failure inside the SDK.
 */
public class PPException extends Exception {

	private static final long serialVersionUID = 1L;

	public PPException(String message) {
		super(message);
	}
}
