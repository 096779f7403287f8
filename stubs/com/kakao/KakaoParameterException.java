package com.kakao;

/**
 * Stand-in for the KakaoLink SDK's parameter exception (outside SDK, not served by a registry).
 */
public class KakaoParameterException extends Exception {
	public KakaoParameterException(String message) {
		super(message);
	}
}
