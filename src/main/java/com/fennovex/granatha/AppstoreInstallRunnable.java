/*
 * Runs on the UI thread when NiapInitListener posts it, and asks the activity's NIAPHelper to
 * update or install the app store.
 */
package com.fennovex.granatha;

final class AppstoreInstallRunnable implements Runnable
{
	final NiapInitListener listener;
	
	AppstoreInstallRunnable(NiapInitListener p_listener)
	{
		listener = p_listener;
	}

	@Override
	public final void run()
	{
		listener.activity.niapHelper.updateOrInstallAppstore(listener.activity);
	}
}
