/*
 * Sets a new price on one order by posting order_guid and order_price to modify_entity_order_price
 * on a background thread, then reports a TaskResult to a ConfirmCallback through onResult for an
 * empty reply with status 102, or handleResult after parsing.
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
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ModifyOrderPriceThread extends Thread {

    private final Context context;
    private final ConfirmCallback listener;
    /**
     * Primitive fields, so unlike the boxed ids in the other request threads they cannot be null.
     */
    private final long orderGuid;
    private final double price;

    public ModifyOrderPriceThread(Context context, ConfirmCallback listener, long orderGuid, double price) {
        super();
        this.context = context;
        this.listener = listener;
        this.orderGuid = orderGuid;
        this.price = price;
    }

    @Override
    public void run() {
        super.run();
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        // Exits before any request when there is no callback.
        if (listener == null) {
            return;
        }
        listener.onTaskStarted();

        TaskResult result = new TaskResult();
        result.statusCode = -1;

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("order_guid", String.valueOf(orderGuid)));
        // Double.toString form, e.g. 25.0 is sent as "25.0"; values of ten million or more switch
        // to exponent notation such as "1.0E7".
        params.add(new BasicNameValuePair("order_price", String.valueOf(price)));
        String url = String.format("%s%s/modify_entity_order_price/", ApiPaths
                .preServerUrl, "/carwashing/api");
        String response = NetUtils.postFormWithContext(context, url, params);

        if (TextUtils.isEmpty(response)) {
            result.statusCode = 102;
            listener.onResult(result);
            return;
        }
        try {
            JSONObject object = new JSONObject(response);
            // A reply that is not JSON leaves status -1.
            result.readFromJson(object);
        } catch (Exception e) {
            /* no-op */
        }

        listener.handleResult(result);
    }
}
