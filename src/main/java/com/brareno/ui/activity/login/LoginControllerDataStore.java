package com.brareno.ui.activity.login;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.brareno.core.internal.model.App;
import com.brareno.core.internal.util.Util;

import java.util.ArrayList;

/**
 * Process-wide values that the login screens hand on to each other: the activity that started
 * the login, the apps of an account that is about to be merged, and the member id from before a
 * member setting changed the account.
 */
public class LoginControllerDataStore {

	private static Activity loginCallerActivity;
	private static ArrayList<App> mergedApps;
	private static long memberSettingBeforeMemberId;

	public static Activity getLoginCallerActivity() {
		return loginCallerActivity;
	}

	public static void saveLoginCallerActivity(Activity act) {
		loginCallerActivity = act;
	}

	public static ArrayList<App> getMergedApps() {
		return mergedApps;
	}

	public static void saveMergedApps(ArrayList<App> apps) {
		mergedApps = apps;
	}

	/**
	 * Takes the apps as the JSON array text that an API error carries in its "apps" parameter.
	 * Null clears them.
	 */
	public static void saveMergedApps(String appsJson) {
		mergedApps = Util.getGson().fromJson(appsJson, new TypeToken<ArrayList<App>>() {}.getType());
	}

	public static long getMemberSettingBeforeMemberId() {
		return memberSettingBeforeMemberId;
	}

	public static void setMemberSettingBeforeMemberId(long memberId) {
		memberSettingBeforeMemberId = memberId;
	}
}
