package com.brareno.core.exception;

import com.brareno.core.model.ErrorCode;

/**
 * A purchase failed in the market or in its verification.
 */
public class MarketFailException extends PPException {

	private static final long serialVersionUID = 1L;

	public final String resultCode;

	public MarketFailException(ErrorCode errorCode) {
		super(errorCode.name());
		this.resultCode = errorCode.code;
	}
}
