/*
 * Dispatches a service order to a set of employees on a background thread. run() posts the order
 * guid plus one employee_guid_list field per employee to dispatch_order. It reports through the
 * ConfirmCallback: onResult with status 102 for an empty reply, otherwise handleResult with the
 * parsed TaskResult.
 */
package com.draveto.auto.business.data.thread;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import app.callback.ConfirmCallback;

import com.draveto.auto.ApiPaths;
import com.draveto.auto.business.data.model.Employee;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.NetUtils;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class OrderDispatchThread extends Thread {
    private final Context context;
    private final ConfirmCallback callback;
    private final Long serviceOrderGuid;
    /**
     * Raw list. run() casts it to ArrayList<Employee>, so every element must be an Employee or the
     * loop throws ClassCastException.
     */
    private final ArrayList employees;

    public OrderDispatchThread(Context context, ConfirmCallback callback, Long serviceOrderGuid, ArrayList employees) {
        this.context = context;
        this.callback = callback;
        this.serviceOrderGuid = serviceOrderGuid;
        this.employees = employees;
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
        // serviceOrderGuid must not be null, since toString() is called on it.
        params.add(new BasicNameValuePair("service_order_guid", serviceOrderGuid.toString()));

        // The same key repeats once per employee: three employees give three employee_guid_list
        // fields in list order. An empty list sends only service_order_guid.
        for (Employee e : (ArrayList<Employee>) employees) {
            params.add(new BasicNameValuePair("employee_guid_list", String.valueOf(e.guid)));
        }

        String url = String.format("%s%s/dispatch_order/", ApiPaths.preServerUrl, "/carwashing/api");
        String body = NetUtils.postFormWithContext(context, url, params);
        if (TextUtils.isEmpty(body)) {
            // empty response
            result.statusCode = 102;
            callback.onResult(result);
            return;
        }

        // A body that is not JSON is ignored, leaving status -1.
        try {
            JSONObject jsonData = new JSONObject(body);
            result.readFromJson(jsonData);
        } catch (Exception ignored) {
        }
        callback.handleResult(result);
    }
}
