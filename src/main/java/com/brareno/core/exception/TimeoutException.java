package com.brareno.core.exception;

/**
 * A request took longer than its timeout.
 */
public class TimeoutException extends PPException {

	private static final long serialVersionUID = 1L;

	public TimeoutException() {
		super("request timeout");
	}

	public TimeoutException(Throwable cause) {
		this();
		initCause(cause);
	}
}
