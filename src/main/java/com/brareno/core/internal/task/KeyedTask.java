/*
 * Adds a string key to ApiAsyncTask so TaskRunner can keep one running task per key. On completion
 * or cancellation the task removes itself from TaskRunner's registry before the base class
 * delivers the result.
 */
package com.brareno.core.internal.task;

import com.brareno.core.ApiCallback;

/**
 * Task identified by a key, so that only one task per key runs at a time.
 */
public abstract class KeyedTask<Result, Param> extends ApiAsyncTask<Result, Param> {
    private String key = null;

    public KeyedTask(ApiCallback<Result> callback, int timeout) {
        super(callback, timeout);
    }

    /**
     * Called once by TaskRunner.runUnique. Tasks that return equal keys are treated as duplicates.
     */
    public abstract String createKey();

    public final void setKey(String key) {
        this.key = key;
    }

    public final void notifyAlreadyRunning() {
        callback.onAlreadyRunning();
    }

    public final String getKey() {
        return key;
    }

    @Override
    protected void onCancelled() {
        // Removal happens before the callback runs, so a callback that starts the same request
        // again is not rejected as already running.
        TaskRunner.removeTask(this);
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(final Result result) {
        TaskRunner.removeTask(this);
        super.onPostExecute(result);
    }
}
