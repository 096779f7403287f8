package com.wellbia.xigncode;

import android.app.Activity;

import java.util.UUID;

/**
 * Stand-in for the XIGNCODE anti-cheat client (outside SDK, not served by a registry). It scans
 * nothing: initialize answers 0 (no hack found), and each session gets its own cookie.
 */
public class XigncodeClient {
	private static final XigncodeClient instance = new XigncodeClient();
	private XigncodeClientSystem.Callback callback;
	private String cookie;
	private boolean paused;

	public static XigncodeClient getInstance() {
		return instance;
	}

	public int initialize(Activity activity, String license, String param, XigncodeClientSystem.Callback callback) {
		this.callback = callback;
		cookie = UUID.randomUUID().toString();
		callback.OnLog("initialized for " + activity.getPackageName());
		return 0;
	}

	public void onPause() {
		paused = true;
	}

	public void onResume() {
		paused = false;
	}

	public String getCookie() {
		return cookie;
	}

	public void cleanup() {
		callback = null;
		cookie = null;
	}
}
