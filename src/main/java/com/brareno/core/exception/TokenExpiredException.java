package com.brareno.core.exception;

import com.brareno.core.internal.request.dto.JsonResult;

/**
 * The access token is no longer valid; the member has to log in again.
 */
public class TokenExpiredException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public TokenExpiredException(JsonResult<?> result) {
		super("access token expired, " + result);
	}
}
