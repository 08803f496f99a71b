/*
 * Deletes a service order on a background thread and reports the outcome through the
 * ConfirmCallback. run() posts the order's guid as service_order_guid to delete_service_order. An
 * empty reply becomes status 102 through onResult, and any other reply is parsed into a TaskResult
 * for handleResult.
 */
package com.draveto.auto.business.data.thread;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import app.callback.ConfirmCallback;

import com.draveto.auto.ApiPaths;
import com.draveto.auto.business.data.model.ServiceOrder;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.NetUtils;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ServiceOrderDeleteThread extends Thread {
    /**
     * Only its guid is read; it must be non-null when run() executes.
     */
    private final ServiceOrder serviceOrder;

    private final Context context;
    private final ConfirmCallback callback;

    public ServiceOrderDeleteThread(Context context, ConfirmCallback callback,
                                    ServiceOrder serviceOrder) {
        this.context = context;
        this.callback = callback;
        this.serviceOrder = serviceOrder;
    }

    @Override
    public void run() {
        super.run();
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        // With no callback, the thread ends without contacting the server.
        if (callback == null) return;

        callback.onTaskStarted();
        TaskResult result = new TaskResult();
        result.statusCode = -1;

        ArrayList<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("service_order_guid", String.valueOf(serviceOrder.guid)));

        // Gives preServerUrl followed by /carwashing/api/delete_service_order/.
        String url = String.format("%s%s/delete_service_order/", ApiPaths.preServerUrl, "/carwashing/api");
        String body = NetUtils.postFormWithContext(context, url, params);
        if (TextUtils.isEmpty(body)) {
            // empty response
            result.statusCode = 102;
            callback.onResult(result);
            return;
        }

        // A body that fails to parse is ignored, and handleResult gets the -1 default.
        try {
            JSONObject jsonData = new JSONObject(body);
            result.readFromJson(jsonData);
        } catch (Exception ignored) {
        }
        callback.handleResult(result);
    }
}
