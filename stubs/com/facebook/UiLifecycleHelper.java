package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the Facebook SDK 3.x UiLifecycleHelper (a sign-in service, not rebuilt): from
 * onCreate to onDestroy its callback hears the active session's state changes, and onActivityResult
 * hands the sign-in screen's answer to the active session. The stand-in saves no session, so the
 * other lifecycle calls have nothing to do.
 */
public class UiLifecycleHelper {
	private final Session.StatusCallback callback;

	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
		this.callback = callback;
	}

	public void onCreate(Bundle savedInstanceState) {
		Session.activeCallbacks.add(callback);
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (Session.getActiveSession() != null) {
			Session.getActiveSession().onActivityResult(requestCode, resultCode);
		}
	}

	public void onDestroy() {
		Session.activeCallbacks.remove(callback);
	}
}
