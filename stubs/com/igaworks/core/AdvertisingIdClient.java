package com.igaworks.core;

/**
 * Stand-in for the IGAWorks SDK's advertising id holder (an ad service, not rebuilt).
 */
public class AdvertisingIdClient {
	public interface ADIDCallbackListener {
		void onResult(AdInfo adInfo);
	}

	public static final class AdInfo {
		private final String id;
		private final boolean limitAdTrackingEnabled;

		AdInfo(String id, boolean limitAdTrackingEnabled) {
			this.id = id;
			this.limitAdTrackingEnabled = limitAdTrackingEnabled;
		}

		public String getId() {
			return id;
		}

		@Override
		public String toString() {
			return "AdInfo{id=" + id + ", limitAdTrackingEnabled=" + limitAdTrackingEnabled + "}";
		}
	}
}
