package com.naver.android.appstore.iap;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * Stand-in for the Naver app store IAP helper (a billing service, not rebuilt). It checks that the
 * Naver app store is installed and answers unpaid: nothing is bought through it.
 */
public class NIAPHelper {
	public static final String APPSTORE_PACKAGE = "com.nhn.android.appstore";
	public static final int REQUEST_CODE = 0x4e49;

	public interface OnInitializeFinishedListener {
		void onSuccess();

		void onFail(NIAPHelperErrorType errorType);
	}

	private final Activity activity;
	private final String publicKey;
	private boolean initialized;

	public NIAPHelper(Activity activity, String publicKey) {
		this.activity = activity;
		this.publicKey = publicKey;
	}

	public void initialize(OnInitializeFinishedListener listener) {
		try {
			activity.getPackageManager().getPackageInfo(APPSTORE_PACKAGE, 0);
		} catch (PackageManager.NameNotFoundException e) {
			listener.onFail(NIAPHelperErrorType.NEED_INSTALL_OR_UPDATE_APPSTORE);
			return;
		}
		initialized = publicKey != null && publicKey.length() > 0;
		if (initialized) {
			listener.onSuccess();
		} else {
			listener.onFail(NIAPHelperErrorType.NOT_INITIALIZED);
		}
	}

	public boolean isInitialized() {
		return initialized;
	}

	/**
	 * resultCode and data are ignored here, so no purchase is ever read from them, whereas the
	 * Naver SDK's helper reads the payment result out of them.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return requestCode == REQUEST_CODE;
	}

	public void updateOrInstallAppstore(Activity activity) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APPSTORE_PACKAGE)));
	}

	public void terminate() {
		initialized = false;
	}
}
