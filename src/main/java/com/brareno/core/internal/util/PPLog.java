package com.brareno.core.internal.util;

import android.util.Log;

import com.brareno.core.LogLevel;
import com.brareno.core.internal.PPCore;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * SDK log on android.util.Log. Debug, info, verbose and warning lines are printed when the
 * config's log level is DEBUG, errors at every level. Forced debug mode (the device property
 * log.tag.pplus set to DEBUG or lower) prints everything. Before PPCore is set up every line is
 * printed.
 */
public final class PPLog {

	private static final String TAG = "pplus";

	/** A JSON string member: "name" : "value". */
	private static final Pattern JSON_STRING_MEMBER = Pattern.compile("\"([^\"]+)\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");

	private PPLog() {
	}

	private static boolean isLoggable(LogLevel level) {
		PPCore core = PPCore.getInstance();
		return core == null || PPCore.isLoggable(level) || checkForcedDebugMode();
	}

	/**
	 * Debug mode forced on the device, whatever the config says: "adb shell setprop log.tag.pplus
	 * DEBUG".
	 */
	public static boolean checkForcedDebugMode() {
		return Log.isLoggable(TAG, Log.DEBUG);
	}

	/**
	 * Prints a response body with the values of secure members (see Util.isSecureAttribute)
	 * replaced by "***". The caller decides whether it is printed at all.
	 */
	public static void printRemovedSecureLog(String body) {
		Matcher matcher = JSON_STRING_MEMBER.matcher(body);
		StringBuffer sb = new StringBuffer();
		while (matcher.find()) {
			if (Util.isSecureAttribute(matcher.group(1))) {
				matcher.appendReplacement(sb, Matcher.quoteReplacement("\"" + matcher.group(1) + "\":\"***\""));
			}
		}
		matcher.appendTail(sb);
		Log.d("pplus_network", "resp body:" + sb);
	}

	public static void d(String msg) {
		d(TAG, msg);
	}

	public static void d(String tag, String msg) {
		if (isLoggable(LogLevel.DEBUG)) {
			Log.d(tag, msg);
		}
	}

	public static void i(String msg) {
		i(TAG, msg);
	}

	public static void i(String tag, String msg) {
		if (isLoggable(LogLevel.DEBUG)) {
			Log.i(tag, msg);
		}
	}

	public static void v(String tag, String msg) {
		if (isLoggable(LogLevel.DEBUG)) {
			Log.v(tag, msg);
		}
	}

	public static void w(String msg) {
		w(TAG, msg);
	}

	public static void w(String tag, String msg) {
		if (isLoggable(LogLevel.DEBUG)) {
			Log.w(tag, msg);
		}
	}

	public static void w(String tag, Throwable t) {
		if (isLoggable(LogLevel.DEBUG)) {
			Log.w(tag, t);
		}
	}

	public static void w(String tag, String msg, Throwable t) {
		if (isLoggable(LogLevel.DEBUG)) {
			Log.w(tag, msg, t);
		}
	}

	public static void e(String msg) {
		e(TAG, msg);
	}

	public static void e(String msg, Throwable t) {
		e(TAG, msg, t);
	}

	public static void e(String tag, String msg) {
		if (isLoggable(LogLevel.ERROR)) {
			Log.e(tag, msg);
		}
	}

	public static void e(String tag, String msg, Throwable t) {
		if (isLoggable(LogLevel.ERROR)) {
			Log.e(tag, msg, t);
		}
	}
}
