package com.facebook;

import android.os.AsyncTask;

/**
 * Stand-in for the Facebook SDK 3.x RequestAsyncTask (a sign-in service, not rebuilt): it answers
 * its requests in the background and calls their callbacks on the main thread.
 */
public class RequestAsyncTask extends AsyncTask<Void, Void, Response[]> {
	private final Request[] requests;

	RequestAsyncTask(Request... requests) {
		this.requests = requests;
	}

	@Override
	protected Response[] doInBackground(Void... params) {
		Response[] responses = new Response[requests.length];
		for (int i = 0; i < requests.length; i++) {
			responses[i] = requests[i].execute();
		}
		return responses;
	}

	@Override
	protected void onPostExecute(Response[] responses) {
		for (int i = 0; i < requests.length; i++) {
			requests[i].complete(responses[i]);
		}
	}
}
