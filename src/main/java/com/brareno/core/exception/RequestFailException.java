package com.brareno.core.exception;

import org.apache.http.StatusLine;

/**
 * An HTTP request got no good answer: the status line says what came back (408 when the host
 * could not be reached).
 */
public class RequestFailException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public final StatusLine statusLine;

	public RequestFailException(StatusLine statusLine) {
		super(String.valueOf(statusLine));
		this.statusLine = statusLine;
	}
}
