package com.brareno.facebook.android;

/**
 * Stand-in for the older Facebook SDK's BaseDialogListener, repackaged under the SDK's name (a
 * sign-in service, not rebuilt): it leaves failures and cancels unhandled.
 */
public abstract class BaseDialogListener implements Facebook.DialogListener {
	@Override
	public void onFacebookError(FacebookError e) {
		e.printStackTrace();
	}

	@Override
	public void onError(DialogError e) {
		e.printStackTrace();
	}

	@Override
	public void onCancel() {
	}
}
