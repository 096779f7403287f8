package com.brareno.ui.internal;

import android.content.Context;
import android.content.res.Resources;

/**
 * Looks the SDK's resources up by name in the app's package, so the SDK needs no generated R
 * class. Each get_* returns 0 when no resource of that name and type exists.
 */
public class ResourceUtil {

	private static Resources resources;
	private static String packageName;

	public static void init(Context ctx) {
		resources = ctx.getResources();
		packageName = ctx.getPackageName();
	}

	/**
	 * Null until init has run.
	 */
	public static Resources getResource() {
		return resources;
	}

	public static int get_layout(String name) {
		return getIdentifier(name, "layout");
	}

	public static int get_id(String name) {
		return getIdentifier(name, "id");
	}

	public static int get_string(String name) {
		return getIdentifier(name, "string");
	}

	public static int get_drawable(String name) {
		return getIdentifier(name, "drawable");
	}

	public static int get_dimen(String name) {
		return getIdentifier(name, "dimen");
	}

	public static int get_color(String name) {
		return getIdentifier(name, "color");
	}

	public static int get_style(String name) {
		return getIdentifier(name, "style");
	}

	public static int get_array(String name) {
		return getIdentifier(name, "array");
	}

	public static int get_plurals(String name) {
		return getIdentifier(name, "plurals");
	}

	private static int getIdentifier(String name, String type) {
		return resources.getIdentifier(name, type, packageName);
	}
}
