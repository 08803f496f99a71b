/*
 * Sends edited values of one pay item (its account, amount and remark) to the server on a
 * background thread, and reports through a ConfirmCallback. run skips everything when the listener
 * is null. Otherwise it calls onTaskStarted and posts the form. An empty reply then goes to
 * onResult with status 102, and any other reply goes to handleResult.
 */
package com.draveto.auto.business.data.thread;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import app.callback.ConfirmCallback;
import app.callback.ResultCallback;
import com.draveto.auto.ApiPaths;
import com.draveto.auto.business.data.model.PayItem;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.NetUtils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ModifyPayItemThread extends Thread {

    private final Context context;
    private final ConfirmCallback listener;
    private final PayItem payItem;

    public ModifyPayItemThread(Context context, ConfirmCallback listener, PayItem payItem) {
        this.context = context;
        this.listener = listener;
        this.payItem = payItem;
    }

    @Override
    public void run() {
        super.run();

        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        ResultCallback callback = listener;
        if (callback == null) {
            return;
        }
        callback.onTaskStarted();

        TaskResult result = new TaskResult();
        result.statusCode = -1;

        ArrayList<NameValuePair> urlParams = new ArrayList<>();
        urlParams.add(new BasicNameValuePair("pay_item_guid", String.valueOf(payItem.guid)));
        urlParams.add(new BasicNameValuePair("pay_account", payItem.pay_account));
        // The amount is sent under the form name price, as formatted by String.valueOf.
        urlParams.add(new BasicNameValuePair("price", String.valueOf(payItem.pay_amount)));
        urlParams.add(new BasicNameValuePair("remark", payItem.remark));

        String url = String.format("%s%s/modify_pay_item/", ApiPaths.preServerUrl, "/carwashing/api");
        String response = NetUtils.postFormWithContext(context, url, urlParams);
        if (TextUtils.isEmpty(response)) {
            result.statusCode = 102;
            listener.onResult(result);
        } else {
            try {
                JSONObject jo = new JSONObject(response);
                // A reply that is not JSON is absorbed by the catch, so handleResult sees the
                // initial -1 status.
                result.readFromJson(jo);
            } catch (Exception e) {

            }
            listener.handleResult(result);
        }
    }
}
