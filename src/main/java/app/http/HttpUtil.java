/*
 * Runs one post through HttpPostTask and makes the caller wait for it; the reply text the task
 * returns is dropped here, and the callback goes straight to the task.
 */
package app.http;

import android.content.Context;

import app.net.HttpPostTask;
import app.net.ReadyCallback;

import java.util.Map;
import java.util.concurrent.FutureTask;

public class HttpUtil {

    /**
     * Runs HttpPostTask on its own thread and waits for it, as LoginClickListener runs
     * LoginPostTask.
     */
    public static void post(String url, Map<String, Object> params, Context context, ReadyCallback callback, String imsi) {
        final FutureTask<String> future = new FutureTask<>(
                new HttpPostTask(url, imsi, context, params, new StringBuilder(), callback));
        new Thread(future).start();
        try {
            // get() blocks the calling thread for the whole request; an ExecutionException or
            // interrupt is only printed, so the caller cannot tell a failed post from a good one.
            future.get();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
