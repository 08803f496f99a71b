/*
 * Changes the price of one service order on the server from a background thread, and reports
 * through a ConfirmCallback. The guid and the price become two form fields. An empty reply yields
 * status 102 through onResult; any other reply goes to handleResult after readFromJson, keeping -1
 * when it cannot be parsed.
 */
package com.draveto.auto.business.data.thread;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import app.callback.ConfirmCallback;
import app.callback.ResultCallback;
import com.draveto.auto.ApiPaths;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.NetUtils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ModifyServiceOrderPriceThread extends Thread {

    private final Context context;
    private final ConfirmCallback listener;
    private final long orderGuid;
    private final double orderPrice;

    public ModifyServiceOrderPriceThread(Context context, ConfirmCallback listener, long orderGuid, double orderPrice) {
        this.context = context;
        this.listener = listener;
        this.orderGuid = orderGuid;
        this.orderPrice = orderPrice;
    }

    @Override
    public void run() {
        super.run();

        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        // A null listener returns before onTaskStarted, and no request is sent.
        ResultCallback callback = listener;
        if (callback == null) {
            return;
        }
        callback.onTaskStarted();

        TaskResult result = new TaskResult();
        result.statusCode = -1;

        ArrayList<NameValuePair> urlParams = new ArrayList<>();
        urlParams.add(new BasicNameValuePair("order_guid", String.valueOf(orderGuid)));
        // String.valueOf on a double always keeps a decimal part, so a price of 30 is sent as
        // 30.0. Values of ten million or more use exponent form, such as 1.0E7.
        urlParams.add(new BasicNameValuePair("order_price", String.valueOf(orderPrice)));

        String url = String.format("%s%s/modify_service_order_price/", ApiPaths.preServerUrl, "/carwashing/api");
        String response = NetUtils.postFormWithContext(context, url, urlParams);
        if (TextUtils.isEmpty(response)) {
            result.statusCode = 102;
            listener.onResult(result);
        } else {
            try {
                JSONObject jo = new JSONObject(response);
                result.readFromJson(jo);
            } catch (Exception e) {

            }
            listener.handleResult(result);
        }
    }
}
