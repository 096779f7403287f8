package com.igaworks.core;

import android.content.Context;

/**
 * Stand-in for the IGAWorks SDK's device id manager (an ad service, not rebuilt). The advertising
 * id comes from Google Play services' advertising id client, read once in the background: the first
 * call returns null and answers through the callback, later calls return the id read.
 */
public class DeviceIDManger {
	private static DeviceIDManger instance;
	private AdvertisingIdClient.AdInfo adInfo;

	public static synchronized DeviceIDManger getInstance(Context context) {
		if (instance == null) {
			instance = new DeviceIDManger();
		}
		return instance;
	}

	public AdvertisingIdClient.AdInfo getAndroidADID(final Context context,
			final AdvertisingIdClient.ADIDCallbackListener listener) {
		if (adInfo != null) {
			return adInfo;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				com.google.android.gms.ads.identifier.AdvertisingIdClient.Info info = com.google.android.gms.ads.identifier.AdvertisingIdClient
						.getAdvertisingIdInfo(context);
				adInfo = new AdvertisingIdClient.AdInfo(info.getId(), info.isLimitAdTrackingEnabled());
				listener.onResult(adInfo);
			}
		}).start();
		return null;
	}
}
