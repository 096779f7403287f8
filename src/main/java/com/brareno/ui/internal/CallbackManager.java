/*
 * Keeps at most one pending PPCallback per operation code in a process-wide static map, so later
 * code can fetch the callback that started an operation.
 */
package com.brareno.ui.internal;

import com.brareno.core.PPCallback;

import java.util.HashMap;

public class CallbackManager {

	public static final Integer LOGIN = 1;
	public static final Integer SEND_INVITATION = 2;
	public static final Integer CHECK_USE_SERVER_SMS = 3;
	public static final Integer SHARE_INVITATION = 4;
	public static final Integer OPEN_PROFILE = 5;
	public static final Integer LOGOUT = 6;

	private static HashMap<Integer, PPCallback> methodMap = new HashMap<Integer, PPCallback>();

	public static boolean inUse(Integer method) {
		return methodMap.containsKey(method);
	}

	/**
	 * A second put for a code already held is dropped until getAndRemove clears it, and
	 * getAndRemove returns null for a code never stored.
	 */
	public static void put(Integer method, PPCallback callback) {
		if (!inUse(method)) {
			methodMap.put(method, callback);
		}
	}

	public static PPCallback getAndRemove(Integer method) {
		PPCallback callback = methodMap.get(method);
		methodMap.remove(method);
		return callback;
	}
}
