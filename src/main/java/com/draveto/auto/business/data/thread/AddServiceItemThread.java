/*
 * Posts a new service item to the server's add_service_item endpoint on a background thread and
 * reports back through a ConfirmCallback. run() announces the start with onTaskStarted, then sends
 * the item's fields and the target category as form pairs. It parses the JSON reply into a
 * TaskResult and a fresh ServiceItem. An empty reply goes straight to onResult with status 102;
 * any other reply goes to handleResult, even when it could not be parsed.
 */
package com.draveto.auto.business.data.thread;

import android.content.Context;
import android.text.TextUtils;

import app.callback.ConfirmCallback;
import app.callback.ResultCallback;

import com.draveto.auto.ApiPaths;
import com.draveto.auto.business.data.model.ServiceItem;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.NetUtils;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class AddServiceItemThread extends Thread {
    private final Context context;
    private final ConfirmCallback callback;
    private final ServiceItem serviceItem;
    /**
     * Boxed from the long constructor argument, so it is never null and String.valueOf below
     * always renders a decimal number.
     */
    private final Long categoryGuid;

    public AddServiceItemThread(Context context, ConfirmCallback callback,
                                ServiceItem item, long categoryGuid) {
        this.context = context;
        this.callback = callback;
        this.serviceItem = item;
        this.categoryGuid = categoryGuid;
    }

    @Override
    public void run() {
        super.run();
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

        // With no callback there is nobody to report to, so the request is never sent.
        final ResultCallback cb = callback;
        if (cb == null) {
            return;
        }
        cb.onTaskStarted();

        TaskResult taskResult = new TaskResult();
        // -1 stays in place if the reply is not valid JSON, because the JSONObject constructor
        // throws before readFromJson runs.
        taskResult.statusCode = -1;

        // Returned to the caller on every path; it is filled from the reply only when the status
        // is 200 and otherwise stays freshly constructed.
        final ServiceItem item = new ServiceItem();

        ArrayList<BasicNameValuePair> pais = new ArrayList<>();
        pais.add(new BasicNameValuePair("name", serviceItem.name));
        pais.add(new BasicNameValuePair("description", String.valueOf(serviceItem.description)));
        pais.add(new BasicNameValuePair("duration", String.valueOf(serviceItem.time)));
        pais.add(new BasicNameValuePair("price", String.valueOf(serviceItem.price)));
        pais.add(new BasicNameValuePair("deduct", String.valueOf(serviceItem.deduct)));
        pais.add(new BasicNameValuePair("category_guid", String.valueOf(categoryGuid)));
        pais.add(new BasicNameValuePair("cycle", String.valueOf(serviceItem.cycle)));

        // Resolves to ApiPaths.preServerUrl followed by "/carwashing/api/add_service_item/".
        String response = NetUtils.postFormWithContext(context, String.format("%s%s/add_service_item/", ApiPaths.preServerUrl, "/carwashing/api"), pais);
        if (TextUtils.isEmpty(response)) {
            taskResult.statusCode = 102;
            callback.onResult(taskResult, item);
            return;
        }

        try {
            JSONObject json = new JSONObject(response);
            taskResult.readFromJson(json);
            if (taskResult.statusCode == 200) {
                item.readFromJson(json);
            }
        } catch (Exception ignore) {
        }

        callback.handleResult(taskResult, item);
    }
}
