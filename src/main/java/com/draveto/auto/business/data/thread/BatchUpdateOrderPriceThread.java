/*
 * Sends two order lists, passed in already formatted as strings, to the batch_update_order_price
 * endpoint on a background thread and reports only the resulting status. The path includes
 * "/v2/order", giving preServerUrl + "/carwashing/api/v2/order/batch_update_order_price/". An
 * empty reply goes to onResult with status 102; a non-empty one is parsed and passed to
 * handleResult.
 */
package com.draveto.auto.business.data.thread;

import android.content.Context;
import android.text.TextUtils;

import app.callback.ConfirmCallback;
import app.callback.ResultCallback;

import com.draveto.auto.ApiPaths;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.NetUtils;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class BatchUpdateOrderPriceThread extends Thread {
    private final Context context;
    private final ConfirmCallback callback;
    /**
     * Sent unchanged as s_order_list; this class neither builds nor inspects its format.
     */
    private final String startOrderList;
    /**
     * Sent unchanged as e_order_list.
     */
    private final String endOrderList;

    public BatchUpdateOrderPriceThread(Context context, ConfirmCallback callback, String startOrderList, String endOrderList) {
        this.context = context;
        this.callback = callback;
        this.startOrderList = startOrderList;
        this.endOrderList = endOrderList;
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
        // Left at -1 if the reply cannot be parsed as JSON.
        taskResult.statusCode = -1;

        ArrayList<BasicNameValuePair> paris = new ArrayList<>();
        paris.add(new BasicNameValuePair("s_order_list", startOrderList));
        paris.add(new BasicNameValuePair("e_order_list", endOrderList));

        String response = NetUtils.postFormWithContext(context, String.format("%s%s/v2/order/batch_update_order_price/", ApiPaths.preServerUrl, "/carwashing/api"), paris);
        if (TextUtils.isEmpty(response)) {
            taskResult.statusCode = 102;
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
