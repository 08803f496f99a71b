/*
 * Records a third-party payment against a collect order by posting it to the add_thirdpay_item
 * endpoint on a background thread. The pay type, amount, bar code and remark come from the
 * PayItem. The reply's status and the pay_detail_guid it may carry are handed to the callback
 * together. An empty reply gets status 102 and a GUID of -1 through onResult; any other reply goes
 * through handleResult.
 */
package com.draveto.auto.business.data.thread;

import android.content.Context;
import android.text.TextUtils;

import app.callback.ConfirmCallback;
import app.callback.ResultCallback;

import com.draveto.auto.ApiPaths;
import com.draveto.auto.business.data.model.PayItem;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.NetUtils;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class AddThirdPayItemThread extends Thread {
    private final Context context;
    private final ConfirmCallback callback;
    private final Long collectOrderGuid;
    private final PayItem payItem;

    public AddThirdPayItemThread(Context context, ConfirmCallback callback, Long collectOrderGuid, PayItem payItem) {
        this.context = context;
        this.callback = callback;
        this.collectOrderGuid = collectOrderGuid;
        this.payItem = payItem;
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
        taskResult.statusCode = -1;

        ArrayList<BasicNameValuePair> paris = new ArrayList<>();
        // collectOrderGuid must be non-null here, since toString() is called on it.
        paris.add(new BasicNameValuePair("collect_order_guid", collectOrderGuid.toString()));
        paris.add(new BasicNameValuePair("pay_type_inter_id", String.valueOf(payItem.pay_type_inter_id)));
        // The pay amount travels under the form name "price".
        paris.add(new BasicNameValuePair("price", String.valueOf(payItem.pay_amount)));
        paris.add(new BasicNameValuePair("bar_code", payItem.bar_code));
        paris.add(new BasicNameValuePair("remark", payItem.remark));

        String response = NetUtils.postFormWithContext(context,
                String.format("%s%s/add_thirdpay_item/",
                        ApiPaths.preServerUrl, "/carwashing/api"), paris);
        if (TextUtils.isEmpty(response)) {
            taskResult.statusCode = 102;
            callback.onResult(taskResult, -1L);
            return;
        }

        // -1 is passed on whenever the reply lacks pay_detail_guid or is not valid JSON.
        long payDetailGuid = -1;
        try {
            JSONObject json = new JSONObject(response);
            taskResult.readFromJson(json);
            // The GUID is read whenever the key exists, without checking the status code first.
            if (json.has("pay_detail_guid")) {
                payDetailGuid = json.getLong("pay_detail_guid");
            }
        } catch (Exception ignore) {
        }

        callback.handleResult(taskResult, payDetailGuid);
    }
}
