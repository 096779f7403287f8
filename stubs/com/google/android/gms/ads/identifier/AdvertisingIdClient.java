package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.util.UUID;

/**
 * Stand-in for Google Play services' advertising id client (an ad service, not rebuilt): the device
 * has one advertising id, made once per run, and ad tracking is not limited. No service is bound.
 */
public class AdvertisingIdClient {
	private static final String DEVICE_ADVERTISING_ID = UUID.randomUUID().toString();

	public static Info getAdvertisingIdInfo(Context context) {
		return new Info(DEVICE_ADVERTISING_ID, false);
	}

	public static final class Info {
		private final String id;
		private final boolean limitAdTrackingEnabled;

		Info(String id, boolean limitAdTrackingEnabled) {
			this.id = id;
			this.limitAdTrackingEnabled = limitAdTrackingEnabled;
		}

		public String getId() {
			return id;
		}

		public boolean isLimitAdTrackingEnabled() {
			return limitAdTrackingEnabled;
		}
	}
}
