package com.brareno.core.internal;

import com.brareno.core.ApiCallback;

/**
 * Callback that stands in front of the caller's callback. Every event goes on to the original
 * unchanged; subclasses override the events they handle first, such as onSuccess for logout.
 */
class WrappedApiCallback<T> implements ApiCallback<T> {
    private final ApiCallback original;

    WrappedApiCallback(ApiCallback callback) {
        this.original = callback;
    }

    /**
     * The caller's callback. Its result type may differ from T, as for LoginCallback.
     */
    ApiCallback getOriginal() {
        return original;
    }

    @Override
    public void onPrepare() {
        original.onPrepare();
    }

    @Override
    public void onAlreadyRunning() {
        original.onAlreadyRunning();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onSuccess(T result) {
        original.onSuccess(result);
    }

    @Override
    public void onError(Throwable e) {
        original.onError(e);
    }
}
