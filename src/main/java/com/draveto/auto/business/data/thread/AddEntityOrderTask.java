/*
 * Sends one entity line for an existing collect order to the server on a background thread and
 * reports the outcome through a ConfirmCallback. The caller starts the thread. run posts a form,
 * reads the status from the JSON reply into a TaskResult and hands it to the listener.
 */
package com.draveto.auto.business.data.thread;

import android.content.Context;
import android.text.TextUtils;

import app.callback.ConfirmCallback;

import com.draveto.auto.ApiPaths;
import com.draveto.auto.business.data.model.EntityOrder;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.NetUtils;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class AddEntityOrderTask extends Thread {
    private final Context context;
    private final ConfirmCallback listener;
    private final Long collectOrderGuid;
    private final EntityOrder order;

    public AddEntityOrderTask(Context context, ConfirmCallback listener, Long collectOrderGuid, EntityOrder order) {
        this.context = context;
        this.listener = listener;
        this.order = order;
        this.collectOrderGuid = collectOrderGuid;
    }

    @Override
    public void run() {
        super.run();
        // The lowered priority applies only to this worker thread, so the blocking network call
        // competes less with the UI thread.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

        // With no listener there is nobody to report to, so nothing is sent and onTaskStarted is
        // not called either.
        if (listener == null) {
            return;
        }
        listener.onTaskStarted();
        TaskResult result = new TaskResult();
        result.statusCode = -1;
        ArrayList<BasicNameValuePair> params = new ArrayList<>();
        // collectOrderGuid must not be null, since toString is called on it directly.
        params.add(new BasicNameValuePair("collect_order_guid", collectOrderGuid.toString()));
        params.add(new BasicNameValuePair("entity_guid", String.valueOf(order.entity_guid)));
        // The quantity is fixed at one, because the task has no count of its own to send.
        params.add(new BasicNameValuePair("entity_count", String.valueOf(1)));

        String respBody = NetUtils.postFormWithContext(context, String.format(
                "%s%s/v2/add_entity_order/",
                ApiPaths.preServerUrl,
                "/carwashing/api"
        ), params);

        // A null or empty body is reported as status 102 through onResult rather than
        // handleResult.
        if (TextUtils.isEmpty(respBody)) {
            result.statusCode = 102;
            listener.onResult(result);
            return;
        }

        // A reply that isn't valid JSON is ignored, and the listener gets the result as it stood:
        // -1 unless readFromJson had already changed it.
        try {
            JSONObject jo = new JSONObject(respBody);
            result.readFromJson(jo);
        } catch (Exception e) {
        }
        listener.handleResult(result);
    }
}
