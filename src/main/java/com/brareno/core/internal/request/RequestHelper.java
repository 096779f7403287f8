/*
 * Converts a non-OK JsonResult into an exception; every path through processError throws.
 */
package com.brareno.core.internal.request;

import com.brareno.core.exception.ApiFailException;
import com.brareno.core.exception.TokenExpiredException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.request.dto.JsonResult;
import com.brareno.core.model.ErrorCode;
import com.brareno.core.model.SnsService;

public class RequestHelper {

	private RequestHelper() {
	}

	/**
	 * An expired access token gives TokenExpiredException. An SNS-registration error first updates
	 * SNS status through PPCore when error_params carry a known sns_cd, then, like every other
	 * code, throws ApiFailException.
	 */
	public static void processError(JsonResult<?> jsonResult) {
		if (jsonResult.getResultCode().equals(ErrorCode.API_ERR_AUTH_ACCESS_TOKEN.code)) {
			throw new TokenExpiredException(jsonResult);
		}
		if (jsonResult.getResultCode().equals(ErrorCode.API_ERR_REQ_SNS_REGISTER.code)) {
			Object snsCode = jsonResult.getErrorParams() == null ? null : jsonResult.getErrorParams().get("sns_cd");
			// sns_cd must exactly match a SnsService constant name for valueOf to accept it.
			if (snsCode != null) {
				try {
					PPCore.getInstance().updateSnsStatusByError(SnsService.valueOf(snsCode.toString()));
				} catch (IllegalArgumentException e) {
					// unknown sns code; the api failure is still reported below
				}
			}
		}
		throw new ApiFailException(jsonResult);
	}
}
