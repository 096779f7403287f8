/*
 * Fetches URL bodies for Unity code on a background AsyncTask, preferring Android's
 * HttpResponseCache when one is installed, and signals completion with UnitySendMessage. The
 * static open, close, flush and delete reach the platform cache only through reflection and catch
 * every exception, so without the class or an installed cache they do nothing or return false.
 * queryData builds a Task whose doInBackground first asks the installed cache for a stored GET
 * response and only then reads from the network. The Task keeps its Result so callers can poll it
 * after the message arrives; open must run first for cache lookups to hit.
 */
package com.brareno.unity3d;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.brareno.core.internal.util.PPLog;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.List;
import java.util.Map;

public class CachedWWW {
    public static final String TAG                       = "CachedWWW";

    public static final String CACHE_CONTROL             = "Cache-Control";
    public static final String HTTP_CACHE_NAME           = "android.net.http.HttpResponseCache";
    public static final String CACHE_RESPONSE_NAME       = "java.net.CacheResponse";

    public static synchronized boolean open(Context context) {
        // 10 * 1024 * 1024 = 10,485,760 bytes of cache.
        return open(context, 10 * 1024 * 1024); // 10MB
    }

    public static synchronized boolean open(Context context, long maxSize) {
        boolean result = true;
        PPLog.v(TAG, "open");
        try {
            // On API levels below 8, HTTP keep-alive is turned off for the whole process before
            // the cache is installed.
            if (Build.VERSION.SDK_INT < 8)
                System.setProperty("http.keepAlive", "false");

            File httpCacheDir = new File(context.getApplicationContext().getCacheDir(), "CachedWWW");
            // Calls HttpResponseCache.install(File, long) statically; any failure, such as a
            // missing class, is caught below and makes open return false.
            Class.forName(HTTP_CACHE_NAME).getMethod("install", File.class, long.class).invoke(null, httpCacheDir, maxSize);
            PPLog.v(TAG, "cache dir:" + httpCacheDir);
        }
        catch (Exception e) {
            e.printStackTrace();
            result = false;
        }

        return result;
    }

    public static synchronized void close() {
        PPLog.v(TAG, "close");
        try {
            // getInstalledCache yields null when no cache is installed or reflection fails, so
            // close, flush and delete then do nothing.
            Object responseCache = getInstalledCache();
            if (responseCache != null) {
                Class.forName(HTTP_CACHE_NAME).getMethod("close").invoke(responseCache);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static synchronized void flush() {
        PPLog.v(TAG, "flush");
        try {
            Object responseCache = getInstalledCache();
            if (responseCache != null) {
                Class.forName(HTTP_CACHE_NAME).getMethod("flush").invoke(responseCache);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static synchronized void delete() {
        PPLog.v(TAG, "delete");
        try {
            Object responseCache = getInstalledCache();
            if (responseCache != null) {
                Class.forName(HTTP_CACHE_NAME).getMethod("delete").invoke(responseCache);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns HttpResponseCache.getInstalled() or null; exceptions are printed and swallowed, not
     * propagated.
     */
    private static Object getInstalledCache() {
        Object result = null;
        try {
            result = Class.forName(HTTP_CACHE_NAME).getMethod("getInstalled").invoke(null);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public Task queryData(Activity activity, 
            final String objectName, final String methodName, final String key,
            String url) {
        return queryData(activity, objectName, methodName, key, url, null, false);
    }

    public Task queryData(Activity activity, 
            final String objectName, final String methodName, final String key,
            String url, boolean forceUpdate) {
        return queryData(activity, objectName, methodName, key, url, null, forceUpdate);
    }

    /**
     * Returns the task at once, before it has run; callers poll isBusy and getData, and when the
     * task finishes or is cancelled, Unity's objectName receives methodName with key as its
     * argument.
     */
    public Task queryData(Activity activity, 
            final String objectName, final String methodName, final String key, 
            String urlString, Map<String, String> headers, boolean forceUpdate) {

        PPLog.v(TAG, "start queryData");
        final Task task = createTask(urlString, headers, forceUpdate, new OnComplete() {
            public void onComplete(Result result) {
                PPLog.v(TAG, "onComplete");

                UnityPlayer.UnitySendMessage(objectName, methodName, key);
            }
        });

        // The task is started on the UI thread, so queryData can be called from a non-UI thread.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                PPLog.v(TAG, "start queryData internal");
                task.execute();
            }
        });

        return task;
    }

    public abstract static class Task extends AsyncTask<Void, Void, Result> {
        /**
         * Null until onPostExecute or onCancelled stores a result; volatile so a polling thread
         * sees that write.
         */
        protected volatile Result mResult;

        public boolean isBusy() {
            return (mResult == null);
        }

        public byte[] getData() {
            return (mResult != null) ? mResult.data : null;
        }

        public boolean hasData() {
            return (getData() != null);
        }

        public boolean isCached() {
            return (mResult != null) ? mResult.cached : false;
        }

        /**
         * Returns 0 both while busy and after cancellation, since the message-only Result never
         * sets code.
         */
        public int getStatusCode() {
            return (mResult != null) ? mResult.code : 0;
        }

        public String getMessage() {
            return (mResult != null) ? mResult.message : "";
        }
    }

    private Task createTask(final String urlString, final Map<String, String> headers,
            final boolean forceUpdate, final OnComplete callback) {
        return new Task() {
            protected void onPreExecute() {}

            // Any Exception becomes a Result, so onComplete gets a result object instead of the
            // task failing.
            protected Result doInBackground(Void... voids) {
                Result result = null;
                try {
                    PPLog.v(TAG, "start url query:" + urlString);

                    URL url = new URL(urlString);
                    boolean cached = false;
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setUseCaches(true);

                    if (headers != null) {
                        for (Map.Entry<String, String> entry : headers.entrySet()) {
                            String keyName = entry.getKey();
                            String headerValue = entry.getValue();
                            conn.addRequestProperty(keyName, headerValue);
                        }
                    }

                    // Set after the caller's headers, so it replaces any Cache-Control they
                    // passed; 30 * 24 * 60 * 60 = 2,592,000 seconds.
                    conn.setRequestProperty(CACHE_CONTROL, "max-stale=" + (30 * 24 * 60 * 60)); // 기본 캐시 유지 시간은 30일
                    byte[] data = null;

                    // With forceUpdate the cache lookup is skipped; a URISyntaxException just
                    // leaves data null and falls through to the network.
                    if (!forceUpdate) {
                        try {
                            data = getCachedData(url.toURI(), "GET", conn.getRequestProperties());
                        }
                        catch (URISyntaxException e) {
                            e.printStackTrace();
                        }
                    }

                    if (data != null) {
                        cached = true;
                        PPLog.v(TAG, "has cached data...");
                    }
                    else {
                        if (forceUpdate) {
                            // Replaces the max-stale value so the request revalidates instead of
                            // accepting a stale stored copy.
                            conn.setRequestProperty(CACHE_CONTROL, "no-cache");
                        }
                        // Throws HttpException when the server sent a status, caught below to keep
                        // that status in the Result.
                        data = readResponseBody(conn);
                        PPLog.v(TAG, "queried new data...");
                    }

                    // Cache hits and network reads are both reported as 200 "OK"; data can be null
                    // if the connection gave no stream.
                    result = new Result(data, cached);
                }
                catch (HttpException e) {
                    e.printStackTrace();
                    result = new Result(e);
                }
                catch (Exception e) {
                    e.printStackTrace();
                    result = new Result(e);
                }
                return result;
            }

            protected void onPostExecute(Result result) {
                // Stores the result before the callback so getData already works inside onComplete
                // and the Unity handler.
                callback.onComplete(mResult = result);
            }

            protected void onCancelled(Result result) {
                // The Result carries only the message "Cancelled", leaving data null and code 0.
                callback.onComplete(mResult = new Result("Cancelled"));
            }
        };
    }

    /**
     * Returns the cached body for uri, or null on no cache, a cache miss or any reflective error,
     * which sends doInBackground to the network.
     */
    private byte[] getCachedData(URI uri, String requestMethod, Map<String, List<String>> requestHeaders)
            throws IOException {
        Object responseCache = getInstalledCache();
        if (responseCache != null) {
            try {
                Object response = Class.forName(HTTP_CACHE_NAME).getMethod("get",
                        new Class[] { URI.class, String.class, Map.class }).
                    invoke(responseCache, new Object[] { uri, requestMethod, requestHeaders });
                if (response != null) {
                    // Reads the body through CacheResponse.getBody; streamToByteArray closes that
                    // stream.
                    InputStream ins = (InputStream) Class.forName(CACHE_RESPONSE_NAME).getMethod("getBody").invoke(response);
                    return streamToByteArray(ins);
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Built by one of four constructors: success (200 "OK"), HttpException (server status and
     * message), any other exception (502 with "Bad gateway - " plus its message) or a bare message
     * for cancellation.
     */
    private static class Result {
        public byte[] data;
        public boolean cached;
        public int code;
        public String message;

        public Result(byte[] data, boolean cached) {
            this.data = data;
            this.cached = cached;
            this.code = 200;
            this.message = "OK";
        }

        public Result(HttpException e) {
            this.error = e;
            this.code = e.code;
            this.message = e.message;
        }

        public Result(Exception error) {
            this.error = error;
            this.code = 502;
            this.message = "Bad gateway - " + error.getMessage();
        }

        public Result(String message) {
            this.message = message;
        }

        public Exception error;
    }

    /**
     * Carries the HTTP status code and reason phrase from readResponseBody, with the original
     * IOException as its cause.
     */
    public static class HttpException extends IOException {
        private static final long serialVersionUID = 1L;
        public int code;
        public String message;

        HttpException(IOException e, int code, String message) {
            super(e);

            this.code = code;
            this.message = message;
        }
    }

    /**
     * On an IOException the response code decides: a non-zero code such as 404 becomes an
     * HttpException with code 404, while 0 rethrows the original exception; the error stream is
     * closed unread and the connection disconnected before throwing.
     */
    private static byte[] readResponseBody(HttpURLConnection conn) throws IOException {
        try {
            PPLog.v(TAG, "Try to get input stream");
            InputStream is = conn.getInputStream();
            return streamToByteArray(is);
        }
        catch (IOException e) {
            int error = conn.getResponseCode();
            String message = conn.getResponseMessage();
            PPLog.v(TAG, "error:" + error + " - " + message);
            InputStream es = conn.getErrorStream();
            if (es != null) {
                try {
                    es.close();
                } catch (IOException ex) {}
            }
            conn.disconnect();

            if (error != 0) {
                throw new HttpException(e, error, message);
            }
            else {
                throw e;
            }
        }
    }

    /**
     * Copies in 4096-byte chunks until read returns -1 and closes the stream in every case; a null
     * stream yields null, not an empty array.
     */
    private static byte[] streamToByteArray(InputStream ins) throws IOException {
        if (ins == null) return null;

        try {
            byte[] buff = new byte[4096];
            int n;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            while ((n = ins.read(buff)) != -1) {
                out.write(buff, 0, n);
            }
            return out.toByteArray();
        }
        finally {
            if (ins != null) {
                try {
                    ins.close();
                } catch (IOException ex) {}
            }
        }
    }

    /**
     * Receives the Result from onPostExecute or onCancelled once the task ends.
     */
    public static abstract class OnComplete {
        public abstract void onComplete(Result result);
    }
}
