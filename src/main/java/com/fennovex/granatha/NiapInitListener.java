/*
 * Receives the result of the NIAPHelper initialization started in RootActivity.naver_initialize.
 * Only the NEED_INSTALL_OR_UPDATE_APPSTORE failure is acted on: an AppstoreInstallRunnable is
 * posted to the UI thread. Other failures and success do nothing.
 */
package com.fennovex.granatha;

import com.naver.android.appstore.iap.NIAPHelper;
import com.naver.android.appstore.iap.NIAPHelperErrorType;

final class NiapInitListener implements NIAPHelper.OnInitializeFinishedListener
{
	final RootActivity activity;
	
	NiapInitListener(RootActivity p_activity) {
		activity = p_activity;
	}

	@Override
	public final void onFail(NIAPHelperErrorType p_errorType) 
	{
		if(p_errorType == NIAPHelperErrorType.NEED_INSTALL_OR_UPDATE_APPSTORE) {
			activity.runOnUiThread(new AppstoreInstallRunnable(this));
		}
	}

	@Override
	public final void onSuccess() {
	}
}
