package com.nhn.android.naverlogin.data;

/**
 * Stand-in for Naver ID login's error codes (a sign-in service, not rebuilt).
 */
public enum OAuthErrorCode {
	NONE(""), INVALID_REQUEST("invalid_request"), USER_CANCEL("user_cancel");

	private final String code;

	OAuthErrorCode(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}
