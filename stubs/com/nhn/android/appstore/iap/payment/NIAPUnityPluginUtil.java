package com.nhn.android.appstore.iap.payment;

import android.app.Activity;

import com.naver.android.appstore.iap.NIAPHelper;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Naver IAP Unity plugin (a billing service, not rebuilt). It runs the method
 * that Unity asked for and reports to Unity itself; it answers unpaid: nothing is owned and a
 * payment never completes.
 */
public class NIAPUnityPluginUtil {
	public static final String GAME_OBJECT = "NIAPUnityPlugin";

	public static void runIAPRequestedMethod(String json, Activity activity, NIAPHelper helper) {
		String name;
		try {
			name = new JSONObject(json).getString("invokeMethod");
		} catch (JSONException e) {
			UnityPlayer.UnitySendMessage(GAME_OBJECT, "onError", "malformed request");
			return;
		}
		UnityPluginIAPConstant.InvokeMethod method = UnityPluginIAPConstant.InvokeMethod.findBy(name);
		if (method == null) {
			UnityPlayer.UnitySendMessage(GAME_OBJECT, "onError", "unknown method " + name);
		} else if (helper == null || !helper.isInitialized()) {
			UnityPlayer.UnitySendMessage(GAME_OBJECT, "onError", method.name() + ": not initialized");
		} else if (method == UnityPluginIAPConstant.InvokeMethod.GETPURCHASES) {
			UnityPlayer.UnitySendMessage(GAME_OBJECT, "onGetPurchases", "[]");
		} else {
			UnityPlayer.UnitySendMessage(GAME_OBJECT, "onError", method.name() + ": not paid");
		}
	}
}
