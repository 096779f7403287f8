package com.brareno.core.internal.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.brareno.core.internal.model.LocalCd;

import java.io.Closeable;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Shared helpers of the SDK.
 */
public final class Util {

	/** Parts of parameter names whose values are never logged. */
	private static final String[] SECURE_ATTRIBUTES = { "passwd", "password", "token", "secret", "auth_code" };

	private static final String[] GALAXY_S_MODELS = { "GT-I9000", "SHW-M110", "SCH-I500", "SGH-I897", "SGH-T959" };

	private static final String[] GALAXY_S2_MODELS = { "GT-I9100", "SHW-M250", "SGH-I777", "SGH-T989", "SCH-R760" };

	/**
	 * JSON names are the fields' names in lower case with underscores (resultCode is
	 * "result_code"); fields marked with {@link NotSerialized} are not serialized.
	 */
	private static final Gson GSON = new GsonBuilder()
			.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
			.setDateFormat("yyyy-MM-dd HH:mm:ss")
			.setExclusionStrategies(new ExclusionStrategy() {
				@Override
				public boolean shouldSkipField(FieldAttributes f) {
					return f.getAnnotation(NotSerialized.class) != null;
				}

				@Override
				public boolean shouldSkipClass(Class<?> clazz) {
					return false;
				}
			})
			.create();

	private Util() {
	}

	public static Gson getGson() {
		return GSON;
	}

	public static <K, V> Map<K, V> newMap() {
		return new HashMap<K, V>();
	}

	/**
	 * A mutable map of the given key/value pairs: newMap("a", 1, "b", "x").
	 */
	public static Map<String, Object> newMap(Object... keyValues) {
		Map<String, Object> map = new HashMap<String, Object>();
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			map.put((String) keyValues[i], keyValues[i + 1]);
		}
		return map;
	}

	public static <T> List<T> newList(T... items) {
		return new ArrayList<T>(Arrays.asList(items));
	}

	public static <K, V> Map<K, V> copyMap(Map<K, V> map) {
		return new HashMap<K, V>(map);
	}

	public static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				// nothing more to do with a stream that fails to close
			}
		}
	}

	/**
	 * Fills each "{name}" in the path with the value of that parameter. With remove set, the
	 * filled parameters are taken out of the map, so they are not sent again as query or form
	 * values. Placeholders without a parameter stay as they are.
	 */
	public static String applyPathParam(String path, Map<String, ?> params, boolean remove) {
		if (params == null) {
			return path;
		}
		String result = path;
		Iterator<? extends Map.Entry<String, ?>> it = params.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, ?> entry = it.next();
			String placeholder = "{" + entry.getKey() + "}";
			if (entry.getValue() != null && result.contains(placeholder)) {
				result = result.replace(placeholder, entry.getValue().toString());
				if (remove) {
					it.remove();
				}
			}
		}
		return result;
	}

	public static boolean isSecureAttribute(String key) {
		String lower = key.toLowerCase(Locale.US);
		for (String part : SECURE_ATTRIBUTES) {
			if (lower.contains(part)) {
				return true;
			}
		}
		return false;
	}

	public static LocalCd getLocaleCode() {
		return LocalCd.getLocalCdByLangCd(Locale.getDefault().getLanguage());
	}

	/**
	 * The device's secure id (ANDROID_ID) salted with the app's package name, as a SHA-256 hex
	 * string, so each app sends its own id for the same device.
	 */
	public static String getSaltSecureId(Context ctx) {
		String secureId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			return toHex(digest.digest((ctx.getPackageName() + ":" + secureId).getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte x : bytes) {
			sb.append(String.format("%02x", x));
		}
		return sb.toString();
	}

	public static String getAppVersion(Context ctx) {
		try {
			return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static boolean isGalaxyS() {
		return isModel(GALAXY_S_MODELS);
	}

	public static boolean isGalaxyS2() {
		return isModel(GALAXY_S2_MODELS);
	}

	private static boolean isModel(String[] models) {
		for (String model : models) {
			if (Build.MODEL != null && Build.MODEL.startsWith(model)) {
				return true;
			}
		}
		return false;
	}
}
