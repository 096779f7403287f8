package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Google Play services' PendingResult (a sign-in service, not rebuilt): it holds a
 * result that is already known and hands it to the callback on the main looper.
 */
public class PendingResult<R> {
	private static final Handler handler = new Handler(Looper.getMainLooper());
	private final R result;

	public PendingResult(R result) {
		this.result = result;
	}

	public void setResultCallback(final ResultCallback<? super R> callback) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				callback.onResult(result);
			}
		});
	}
}
