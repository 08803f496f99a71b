/*
 * Links a service item to a collect order by posting both GUIDs to the add_service_order endpoint
 * from a background thread. The reply carries only a status, so the callback receives just the
 * TaskResult. An empty reply goes to onResult with status 102; any other reply is parsed and
 * passed to handleResult.
 */
package com.draveto.auto.business.data.thread;

import android.content.Context;
import android.text.TextUtils;

import app.callback.ConfirmCallback;
import app.callback.ResultCallback;

import com.draveto.auto.ApiPaths;
import com.draveto.auto.business.data.model.ServiceOrder;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.NetUtils;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class AddServiceOrderThread extends Thread {
    private final Context context;
    private final ConfirmCallback callback;
    /**
     * Must be non-null when run() executes, since its toString() builds the form value.
     */
    private final Long collectOrderGuid;
    private final ServiceOrder serviceOrder;

    public AddServiceOrderThread(Context context, ConfirmCallback callback, Long collectOrderGuid,
                                 ServiceOrder item) {
        this.context = context;
        this.callback = callback;
        this.collectOrderGuid = collectOrderGuid;
        this.serviceOrder = item;
    }

    @Override
    public void run() {
        super.run();
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

        final ResultCallback cb = callback;
        if (cb == null) {
            return;
        }
        cb.onTaskStarted();

        TaskResult taskResult = new TaskResult();
        // Kept at -1 when the reply body is not valid JSON, because parsing throws before
        // readFromJson runs.
        taskResult.statusCode = -1;

        ArrayList<BasicNameValuePair> paris = new ArrayList<>();
        paris.add(new BasicNameValuePair("collect_order_guid", collectOrderGuid.toString()));
        // Only the item's service_item_guid is sent; no other ServiceOrder field is read here.
        paris.add(new BasicNameValuePair("service_guid", String.valueOf(serviceOrder.service_item_guid)));

        String response = NetUtils.postFormWithContext(context, String.format("%s%s/add_service_order/", ApiPaths.preServerUrl, "/carwashing/api"), paris);
        if (TextUtils.isEmpty(response)) {
            taskResult.statusCode = 102;
            // The empty-reply path calls onResult directly and skips handleResult.
            callback.onResult(taskResult);
            return;
        }

        try {
            JSONObject json = new JSONObject(response);
            taskResult.readFromJson(json);
        } catch (Exception ignore) {
        }

        callback.handleResult(taskResult);
    }
}
