package com.brareno.core;

/**
 * External platform the game runs on, set through the "external_platform_code" property.
 */
public enum PlatformCode {
	KAKAO,
	T_GAME_CENTER,
	DAUM,
	NAVER,
	BAND
}
