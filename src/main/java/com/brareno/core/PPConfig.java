package com.brareno.core;

import android.content.res.Configuration;

import java.util.HashMap;
import java.util.Map;

/**
 * App settings of the SDK: the app's id, key and secret, the API server and the optional settings.
 */
public class PPConfig {

	public final long appId;

	public final String appKey;

	public final String appSecret;

	public final ApiServer targetServer;

	public final boolean adultAuthRequired;

	public final OptionalConfig optionalConfig;

	public PPConfig(long appId, String appKey, String appSecret, ApiServer targetServer, boolean adultAuthRequired,
			OptionalConfig optionalConfig) {
		this.appId = appId;
		this.appKey = appKey;
		this.appSecret = appSecret;
		this.targetServer = targetServer;
		this.adultAuthRequired = adultAuthRequired;
		this.optionalConfig = optionalConfig;
	}

	/**
	 * The app's identity as request headers: app_id and app_key. The secret is left out; it only
	 * signs the request fingerprint.
	 */
	public Map<String, String> toMap() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("app_id", Long.toString(appId));
		map.put("app_key", appKey);
		return map;
	}

	public enum ApiServer {
		DEV,
		QA,
		REAL,
		REAL_GLOBAL,
		TQ
	}

	/**
	 * Payment gateway: the market the purchases go through.
	 */
	public enum PG {
		GOOGLEPLAY,
		TSTORE,
		OLLEHMARKET,
		OZMARKET,
		NSTORE
	}

	/**
	 * Screen orientation of the SDK screens. configOrientation is the matching
	 * Configuration.ORIENTATION_* value; SENSOR_LANDSCAPE has none and follows the device.
	 */
	public enum ScreenOrientation {
		LANDSCAPE(Configuration.ORIENTATION_LANDSCAPE),
		PORTRAIT(Configuration.ORIENTATION_PORTRAIT),
		SENSOR_LANDSCAPE(Configuration.ORIENTATION_UNDEFINED);

		public final int configOrientation;

		ScreenOrientation(int configOrientation) {
			this.configOrientation = configOrientation;
		}
	}

	/**
	 * Settings with defaults, changed through the game's setProperties.
	 */
	public static class OptionalConfig {

		public LogLevel logLevel = LogLevel.ERROR;

		public PG pg = PG.GOOGLEPLAY;

		public ScreenOrientation screenOrientation = ScreenOrientation.LANDSCAPE;

		public ScreenOrientation csboardOrientation = ScreenOrientation.LANDSCAPE;

		public String gcmSenderId = null;

		public boolean checkCrackTools = false;

		public boolean useRetryUnfinishedPurchaseOnlogin = false;

		/** Host, port and URL prefix of a development server; used with the DEV server only. */
		public String developEnvServerHost = null;

		public int developEnvServerPort = 80;

		public String developEnvUrlPrefix = "";
	}
}
