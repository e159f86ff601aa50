/*
 * Blocking GET helper: the caller's thread waits while HttpGetTask runs on a fresh thread, the
 * task's result is dropped, and failures are only printed.
 */
package core.common.network.http.request;

import android.content.Context;

import app.net.HttpGetTask;

import java.util.Map;
import java.util.concurrent.FutureTask;

public class ApiClient {

    /**
     * Runs HttpGetTask on its own thread and waits for it, as LoginClickListener runs
     * LoginPostTask.
     */
    public static void request(String url, Map params, Context context, String imsi) {
        final FutureTask<String> future = new FutureTask<>(
                new HttpGetTask(url, params, imsi, context, new StringBuilder()));
        new Thread(future).start();
        try {
            future.get();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
