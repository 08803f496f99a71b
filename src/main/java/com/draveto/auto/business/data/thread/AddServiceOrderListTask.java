/*
 * Attaches a list of services to a collect order in one request on a background thread. It checks
 * connectivity first, then posts the order guid with one repeated key per service guid. It reports
 * the status from the reply through the ConfirmCallback.
 */
package com.draveto.auto.business.data.thread;

import android.content.Context;
import android.text.TextUtils;

import app.callback.ConfirmCallback;

import com.draveto.auto.ApiPaths;
import com.draveto.auto.business.data.model.ServiceItem;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.NetUtils;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class AddServiceOrderListTask extends Thread {

    private final Context context;
    private final ConfirmCallback listener;
    private final long collectOrderGuid;
    private final ArrayList<ServiceItem> serviceItems;

    public AddServiceOrderListTask(Context context, ConfirmCallback listener, long collectOrderGuid, ArrayList<ServiceItem> serviceItems) {
        this.context = context;
        this.listener = listener;
        this.collectOrderGuid = collectOrderGuid;
        this.serviceItems = serviceItems;
    }

    @Override
    public void run() {
        super.run();
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

        // Without a listener the task returns before the network check or any request.
        if (listener == null) {
            return;
        }
        listener.onTaskStarted();
        TaskResult result = new TaskResult();
        result.statusCode = -1;
        new ArrayList<>();

        // When the network is unavailable, nothing is posted, and the listener gets status 101
        // through onResult.
        if (!NetUtils.isNetworkAvailable(context)) {
            result.statusCode = 101;
            listener.onResult(result);
            return;
        }

        ArrayList<BasicNameValuePair> params = new ArrayList<>();
        // collectOrderGuid is a primitive long here, so it is always present and String.valueOf
        // cannot see null.
        params.add(new BasicNameValuePair("collect_order_guid", String.valueOf(collectOrderGuid)));
        // Each service adds its own pair under the same "service_guid_list[]" key, so three
        // services send that key three times. An empty list sends only the order guid, and a null
        // list throws here.
        for (ServiceItem item : serviceItems) {
            params.add(new BasicNameValuePair("service_guid_list[]", String.valueOf(item.guid)));
        }

        String respBody = NetUtils.postFormWithContext(context, String.format(
                "%s%s/add_service_order_list/",
                ApiPaths.preServerUrl,
                "/carwashing/api"
        ), params);

        // A null or empty body is reported as status 102 through onResult.
        if (TextUtils.isEmpty(respBody)) {
            result.statusCode = 102;
            listener.onResult(result);
            return;
        }

        // A malformed reply is ignored, and the listener gets whatever status readFromJson managed
        // to set, or -1.
        try {
            JSONObject jo = new JSONObject(respBody);
            result.readFromJson(jo);
        } catch (Exception ignored) {
        }
        listener.handleResult(result);
    }
}
