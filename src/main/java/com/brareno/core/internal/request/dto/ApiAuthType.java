package com.brareno.core.internal.request.dto;

/**
 * 이용자 인증방법
 */
public enum ApiAuthType {
    APP_AUTH, 
    TOKEN_AUTH, 
    TOKEN_APP_AUTH, 
	NO_AUTH // 어디에도 붙이지 않함.
}
