package com.wellbia.xigncode;

import android.app.Activity;

/**
 * Stand-in for the XIGNCODE anti-cheat client (outside SDK, not served by a registry). It scans
 * nothing, and no licence can be verified on this machine: initialize always refuses the licence
 * code with LICENSE_REFUSED, so no session starts and there is no cookie.
 */
public class XigncodeClient {
	public static final int LICENSE_REFUSED = 0xE0010001;
	private static final XigncodeClient instance = new XigncodeClient();

	public static XigncodeClient getInstance() {
		return instance;
	}

	public int initialize(Activity activity, String license, String param, XigncodeClientSystem.Callback callback) {
		callback.OnLog("licence refused for " + activity.getPackageName());
		return LICENSE_REFUSED;
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public String getCookie() {
		return null;
	}

	public void cleanup() {
	}
}
