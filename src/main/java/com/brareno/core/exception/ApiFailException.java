/*
 * Exception for a server answer whose result code is not OK. It carries the code, the message, the
 * error parameters and a detail text, and the JsonResult constructor copies these four values out
 * of a parsed response.
 */
package com.brareno.core.exception;

import com.brareno.core.internal.request.dto.JsonResult;

import java.util.Map;

/**
 * The API server answered with a result code other than OK.
 */
public class ApiFailException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public final String resultCode;

	public final String resultMsg;

	public final Map<String, String> errorParams;

	private final String errorMessageDetail;

	/**
	 * The exception message joins code and text with a colon, so code "E100" and text "bad" give
	 * "E100:bad".
	 */
	public ApiFailException(String resultCode, String resultMsg, Map<String, String> errorParams, String errorMessageDetail) {
		super(resultCode + ":" + resultMsg);
		this.resultCode = resultCode;
		this.resultMsg = resultMsg;
		this.errorParams = errorParams;
		this.errorMessageDetail = errorMessageDetail;
	}

	public ApiFailException(JsonResult<?> result) {
		this(result.getResultCode(), result.getResultMsg(), result.getErrorParams(), result.getErrorMessageDetail());
	}

	public String getErrorMessageDetail() {
		return errorMessageDetail;
	}

	public Map<String, String> getErrorParams() {
		return errorParams;
	}
}
