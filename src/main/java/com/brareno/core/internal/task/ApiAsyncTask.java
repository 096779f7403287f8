/*
 * Base AsyncTask that runs one API request off the main thread and reports to its callback:
 * onPrepare first, then one of onSuccess or onError. A result can arrive from normal completion,
 * from cancellation, or from a timeout runnable posted on PPCore's handler. The synchronized
 * deliverResult and its finished flag make the first report win. An exception thrown by doRequest
 * is stored in pendingError and the task is cancelled, so onCancelled reports that cause instead
 * of a generic cancellation.
 */
package com.brareno.core.internal.task;

import android.os.AsyncTask;

import com.brareno.core.ApiCallback;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.exception.PPException;
import com.brareno.core.exception.RequestFailException;
import com.brareno.core.exception.TaskCanceledException;
import com.brareno.core.exception.TimeoutException;
import com.brareno.core.exception.TokenExpiredException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.util.PPLog;

import java.net.SocketTimeoutException;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;

public abstract class ApiAsyncTask<Result, Param> extends AsyncTask<Param, Integer, Result> {
    protected final ApiCallback<Result> callback;
    protected final int timeout;
    /**
     * Written on the background thread and read in onCancelled or onPostExecute. AtomicReference
     * makes the write visible across threads.
     */
    private AtomicReference<Throwable> pendingError = new AtomicReference<Throwable>(null);
    /**
     * Read and written only inside the synchronized deliverResult.
     */
    private boolean finished = false;

    public ApiAsyncTask(ApiCallback<Result> callback, int timeout) {
        this.callback = callback;
        this.timeout = timeout;
    }

    protected abstract Result doRequest(Param param) throws PPException, JSONException;

    private Integer getTimeout() {
        return timeout;
    }

    /**
     * Logs by error type and tells PPCore when a token has expired. Connect and socket timeouts
     * are wrapped in TimeoutException before onError; other errors are passed through unchanged.
     */
    private void handleError(Throwable t) {
        if (t != null && t instanceof RequestFailException) {
            PPLog.w("pplus", "Request Failed:" + ((RequestFailException) t).statusLine, t);
        } else if (t instanceof ApiFailException) {
            PPLog.w("pplus", "API failed:" + ((ApiFailException) t).resultCode + ":" + ((ApiFailException) t).resultMsg, t);
        } else {
            PPLog.w("pplus", "Task execution failed:" + t.getClass(), t);
        }

        if (t instanceof TokenExpiredException) {
            PPCore.getInstance().notifyTokenExpired();
        }

        if (t instanceof ConnectTimeoutException || t instanceof SocketTimeoutException) {
            t = new TimeoutException(t);
        }
        callback.onError(t);
    }

    /**
     * Later calls are ignored. For example, after the timeout runnable reports TimeoutException,
     * the onCancelled caused by its cancel(true) does nothing.
     */
    protected final synchronized void deliverResult(final Throwable error, Result result) {
        if (finished) return;

        if (error != null) {
            pendingError.set(error);
            handleError(error);
        } else {
            callback.onSuccess(result);
        }
        finished = true;
    }

    @Override
    protected Result doInBackground(final Param... params) {
        // The runnable cancels the task and delivers TimeoutException itself, so the caller is
        // told even if doRequest keeps blocking.
        Runnable timeoutTask = new Runnable() {
            @Override
            public void run() {
                PPLog.w("pplus", "TimoutAsyncTask: request timeout");
                ApiAsyncTask.this.cancel(true);
                deliverResult(new TimeoutException(), null);
            }
        };

        try {
            // postDelayed takes milliseconds. Zero or a negative timeout disables the timer.
            if (timeout > 0) {
                PPCore.getInstance().getHandler().postDelayed(timeoutTask, timeout);
            }
            // Only the first parameter is used; a null array passes null to doRequest.
            return params != null ? doRequest(params[0]) : doRequest(null);
        } catch (Throwable t) {
            pendingError.set(t);
            // Cancelling makes AsyncTask call onCancelled instead of onPostExecute, and
            // onCancelled then delivers the stored error.
            cancel(true);
            return null;
        } finally {
            if (timeout > 0) {
                // Runs on every exit so the timer cannot fire after the request has ended.
                PPCore.getInstance().getHandler().removeCallbacks(timeoutTask);
            }
        }
    }

    @Override
    protected void onCancelled() {
        Throwable t = pendingError.get();
        if (t == null) {
            t = new TaskCanceledException();
        }
        deliverResult(t, null);
    }

    @Override
    protected void onPostExecute(final Result result) {
        Throwable t = pendingError.get();
        if (t == null) {
            deliverResult(null, result);
        } else {
            deliverResult(t, null);
        }
    }

    @Override
    protected void onPreExecute() {
        callback.onPrepare();
        super.onPreExecute();
    }

}
