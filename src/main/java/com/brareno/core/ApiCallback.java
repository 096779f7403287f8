package com.brareno.core;

/**
 * Receives the stages of an API task: onPrepare before it starts, then onSuccess or onError, or
 * onAlreadyRunning when a task with the same key is still running.
 */
public interface ApiCallback<T> {

	void onPrepare();

	void onSuccess(T result);

	void onError(Throwable e);

	void onAlreadyRunning();
}
