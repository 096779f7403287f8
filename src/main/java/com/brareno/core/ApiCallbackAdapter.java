package com.brareno.core;

/**
 * ApiCallback whose methods do nothing, so a caller overrides only the stages it needs.
 */
public class ApiCallbackAdapter<T> implements ApiCallback<T> {

	@Override
	public void onPrepare() {
	}

	@Override
	public void onSuccess(T result) {
	}

	@Override
	public void onError(Throwable e) {
	}

	@Override
	public void onAlreadyRunning() {
	}
}
