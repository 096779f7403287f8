/*
 * Keeps a static map from key to the task last started for that key. A request whose key maps to a
 * task that is still RUNNING is rejected: the caller gets null, and the task's onAlreadyRunning is
 * posted to the given handler. Otherwise the key is stored on the task, the task is executed and
 * then recorded in the map.
 */
package com.brareno.core.internal.task;

import android.os.AsyncTask;
import android.os.Handler;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Call once for unique task(task that should notify client that is already running status).
 */
public final class TaskRunner {

    /**
     * KeyedTask removes its entry when it finishes or is cancelled. An entry whose task is not
     * RUNNING does not block a new one.
     */
    private static ConcurrentHashMap<String, AsyncTask> runningTasks = new ConcurrentHashMap<String, AsyncTask>();

    public static <Result, Resp, Param> KeyedTask<Result, Param> runUnique(final Handler handler, final KeyedTask<Result, Param> duplicate,
            final Param param) {

        final String key = duplicate.createKey();

        if (runningTasks.containsKey(key) && runningTasks.get(key).getStatus() == AsyncTask.Status.RUNNING) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    duplicate.notifyAlreadyRunning();
                }
            });
            return null;
        } else {
            KeyedTask<Result, Param> task = duplicate;
            task.setKey(key);
            // AsyncTask allows one execute per instance, so each call to runUnique must pass a new
            // KeyedTask.
            AsyncTask curTask = task.execute(param);
            runningTasks.put(key, curTask);
            return task;
        }
    }

    /**
     * Removes whatever is stored under the task's key, whether or not that entry is this task.
     */
    static void removeTask(KeyedTask task) {
        runningTasks.remove(task.getKey());
    }
}
