package com.nhn.android.naverlogin;

/**
 * Stand-in for Naver ID login's settings (a sign-in service, not rebuilt): in developer mode the
 * stand-in logs its steps.
 */
public class OAuthLoginDefine {
	public static boolean DEVELOPER_VERSION = false;
}
