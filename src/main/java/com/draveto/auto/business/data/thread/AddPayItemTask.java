/*
 * Adds a payment line to a collect order on a background thread. It sends the pay type, account,
 * amount, remark and the ids of any linked service, purchased service, purchased entity, coupon
 * and voucher. run posts them as one form and reports only the status from the JSON reply through
 * the ConfirmCallback.
 */
package com.draveto.auto.business.data.thread;

import android.content.Context;
import android.text.TextUtils;

import app.callback.ConfirmCallback;

import com.draveto.auto.ApiPaths;
import com.draveto.auto.business.data.model.PayItem;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.NetUtils;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class AddPayItemTask extends Thread {
    private final Context context;
    private final ConfirmCallback listener;
    private final Long collectOrderGuid;
    private final PayItem payItem;

    public AddPayItemTask(Context context, ConfirmCallback listener, Long collectOrderGuid, PayItem payItem) {
        this.context = context;
        this.listener = listener;
        this.collectOrderGuid = collectOrderGuid;
        this.payItem = payItem;
    }

    @Override
    public void run() {
        super.run();
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

        // Without a listener the task ends here, and nothing is sent.
        if (listener == null) {
            return;
        }
        listener.onTaskStarted();
        TaskResult result = new TaskResult();
        result.statusCode = -1;

        ArrayList<BasicNameValuePair> params = new ArrayList<>();
        // collectOrderGuid must be non-null, since toString is called on it.
        params.add(new BasicNameValuePair("collect_order_guid", collectOrderGuid.toString()));
        // All ten fields are added unconditionally, so a zero id is still sent as text and never
        // left out of the form.
        params.add(new BasicNameValuePair("pay_type_guid", String.valueOf(payItem.pay_type_guid)));
        params.add(new BasicNameValuePair("pay_account", payItem.pay_account));
        // The form key is "price" while the value comes from pay_amount, so changing either side
        // means changing this mapping.
        params.add(new BasicNameValuePair("price", String.valueOf(payItem.pay_amount)));
        params.add(new BasicNameValuePair("remark", payItem.remark));
        params.add(new BasicNameValuePair("service_item_guid", String.valueOf(payItem.service_item_guid)));
        params.add(new BasicNameValuePair("purchase_service_guid", String.valueOf(payItem.purchase_service_guid)));
        params.add(new BasicNameValuePair("purchase_entity_id", String.valueOf(payItem.purchase_entity_id)));
        params.add(new BasicNameValuePair("coupon_id", String.valueOf(payItem.coupon_id)));
        params.add(new BasicNameValuePair("vip_voucher_id", String.valueOf(payItem.vip_voucher_id)));

        String respBody = NetUtils.postFormWithContext(context, String.format(
                "%s%s/add_pay_item/",
                ApiPaths.preServerUrl,
                "/carwashing/api"
        ), params);

        // A null or empty body becomes status 102 and is delivered through onResult.
        if (TextUtils.isEmpty(respBody)) {
            result.statusCode = 102;
            listener.onResult(result);
            return;
        }

        // A reply that fails to parse is dropped silently, and the listener sees -1 unless
        // readFromJson had already set a status.
        try {
            JSONObject jo = new JSONObject(respBody);
            result.readFromJson(jo);
        } catch (Exception e) {
        }
        listener.handleResult(result);
    }
}
