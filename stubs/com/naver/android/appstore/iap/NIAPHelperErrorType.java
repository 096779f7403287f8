package com.naver.android.appstore.iap;

/**
 * Stand-in for the Naver app store IAP SDK's error types (outside SDK, not served by a registry).
 */
public enum NIAPHelperErrorType {
	NEED_INSTALL_OR_UPDATE_APPSTORE,
	NOT_INITIALIZED
}
