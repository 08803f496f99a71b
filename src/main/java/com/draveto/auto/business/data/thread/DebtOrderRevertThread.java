/*
 * Asks the server to revert one debt order, identified by guid, and reports the outcome through a
 * ConfirmCallback from a background thread. The single guid form field is posted to
 * revert_debt_order. An empty reply is reported through onResult with status 102, and anything
 * else is parsed into a TaskResult for handleResult.
 */
package com.draveto.auto.business.data.thread;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import app.callback.ConfirmCallback;

import com.draveto.auto.ApiPaths;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.NetUtils;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class DebtOrderRevertThread extends Thread {
    private final Context context;
    private final ConfirmCallback callback;
    /**
     * Must be non-null, because run() calls toString() on it to build the form field.
     */
    private final Long guid;

    public DebtOrderRevertThread(Context context, ConfirmCallback callback, Long guid) {
        this.context = context;
        this.callback = callback;
        this.guid = guid;
    }

    @Override
    public void run() {
        super.run();
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        if (callback == null) return;

        callback.onTaskStarted();
        TaskResult result = new TaskResult();
        result.statusCode = -1;

        ArrayList<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("guid", guid.toString()));

        // Resolves to preServerUrl followed by /carwashing/api/revert_debt_order/.
        String url = String.format("%s%s/revert_debt_order/", ApiPaths.preServerUrl, "/carwashing/api");
        String body = NetUtils.postFormWithContext(context, url, params);
        if (TextUtils.isEmpty(body)) {
            // empty response
            result.statusCode = 102;
            callback.onResult(result);
            return;
        }

        // A malformed body is ignored here, so handleResult receives the -1 default status.
        try {
            JSONObject jsonData = new JSONObject(body);
            result.readFromJson(jsonData);
        } catch (Exception ignored) {
        }
        callback.handleResult(result);
    }
}
