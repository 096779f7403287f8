/*
 * Reads the device's Google advertising id in one of two ways. getId runs the lookup on an
 * AsyncTask and delivers the id, the limit-ad-tracking flag or the exception to a Listener in
 * onPostExecute. getIdSync does the lookup on the calling thread and lets exceptions propagate.
 */
package com.brareno.sns;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Pair;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public class GoogleAdid {
	
	public static abstract class Listener {
		/**
		 * 후행처리 할 Task에 대한 callback
		 */
		public abstract void onComplete(Exception ex, String userId, boolean limitAdTrackingEnabled);
	}

	/**
	 * A named task type returned by getId so that callers can keep or cancel it.
	 */
	public static abstract class Task extends AsyncTask<Void, Void, Pair<AdvertisingIdClient.Info, Exception>> {
	}

	/**
	 * Advertising id를 비동기로 조회하여 listener로 전달함.
	 */
	public static Task getId(final Context context, final Listener listener) {
		Task task = new Task() {

			@Override
			protected Pair<AdvertisingIdClient.Info, Exception> doInBackground(Void... params) {

				AdvertisingIdClient.Info adInfo = null;
				Pair<AdvertisingIdClient.Info, Exception> result = null;
				
				try {
					// The call blocks, so it runs in doInBackground. Any failure is carried in the
					// Pair's second slot instead of being thrown.
					adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
					result = new Pair<AdvertisingIdClient.Info, Exception>(adInfo, null);
							
	            } catch (Exception e) {
	            	result = new Pair<AdvertisingIdClient.Info, Exception>(null, e);	            
	            } 
				return result;
			}

			@Override
			protected void onPostExecute(Pair<AdvertisingIdClient.Info, Exception> result) {
				
				if(result != null)
				{					
					AdvertisingIdClient.Info adInfo = result.first;
					// Without info, the listener gets the captured exception, a null id and false.
					if(adInfo != null)
					{
						listener.onComplete(null, adInfo.getId(), adInfo.isLimitAdTrackingEnabled());
					}
					else
					{
						listener.onComplete(result.second, null, false);
					}				

				}
				else
				{
					listener.onComplete(new Exception("Unknown"), null, false);
				}
			}
		};

		return (Task) task.execute();
	}

	/**
	 * Blocks the calling thread; exceptions from the lookup reach the caller unchanged.
	 */
	public static String getIdSync(final Context context) throws Exception {
		AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
		return adInfo.getId();
	}
}
