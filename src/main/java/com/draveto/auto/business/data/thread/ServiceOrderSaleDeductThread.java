/*
 * Saves the sales commission split of a service order off the UI thread. run() turns
 * saleDeductList into a JSON array of employee_guid/deduct objects. It posts that array with
 * service_order_guid to the path from ApiPaths.serviceOrderSaleDeductPath, then reports through
 * the ConfirmCallback: onResult with status 102 for an empty reply, handleResult with the parsed
 * TaskResult otherwise.
 */
package com.draveto.auto.business.data.thread;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import app.callback.ConfirmCallback;

import com.draveto.auto.ApiPaths;
import com.draveto.auto.business.data.model.DeductInfo;
import com.draveto.auto.business.data.model.ServiceOrder;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.NetUtils;
import com.draveto.auto.util.Utils;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ServiceOrderSaleDeductThread extends Thread {
    private final Context context;
    private final ConfirmCallback callback;
    private final ServiceOrder serviceOrder;

    public ServiceOrderSaleDeductThread(Context context, ConfirmCallback callback,
                                        ServiceOrder serviceOrder) {
        this.context = context;
        this.callback = callback;
        this.serviceOrder = serviceOrder;
    }

    @Override
    public void run() {
        super.run();
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        // A null callback ends run() before the request is built.
        if (callback == null) return;

        callback.onTaskStarted();
        TaskResult result = new TaskResult();
        // -1 remains if the reply cannot be parsed.
        result.statusCode = -1;

        ArrayList<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("service_order_guid", String.valueOf(serviceOrder.guid)));
        // Any exception while building the array, a null saleDeductList included, is swallowed.
        // employee_list is then omitted, and only service_order_guid is posted.
        try {
            JSONArray ja = new JSONArray();
            // Entries keep list order. No entries give "[]", and each entry's deduct is the text
            // from Utils.formatNumber rather than the raw double.
            for (DeductInfo info : serviceOrder.saleDeductList) {
                JSONObject jo = new JSONObject();
                jo.put("employee_guid", info.employee_guid);
                jo.put("deduct", Utils.formatNumber(info.deduct));
                ja.put(jo);
            }
            params.add(new BasicNameValuePair("employee_list", ja.toString()));
        } catch (Exception ignored) {
        }

        String url = NetUtils.buildCarwashingUrl(ApiPaths.serviceOrderSaleDeductPath);
        String body = NetUtils.postFormWithContext(context, url, params);
        if (TextUtils.isEmpty(body)) {
            // empty response
            result.statusCode = 102;
            callback.onResult(result);
            return;
        }

        // Invalid JSON is ignored here, so handleResult still runs with the current status.
        try {
            JSONObject jsonData = new JSONObject(body);
            result.readFromJson(jsonData);
        } catch (Exception ignored) {
        }
        callback.handleResult(result);
    }
}
