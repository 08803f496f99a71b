/*
 * Updates the remark of an existing pay item, identified by its guid, on a background thread. Only
 * those two fields are sent, and the server's status is reported through a ConfirmCallback.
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

public class ModifyThirdPayItemTask extends Thread {
    private final Context context;
    private final ConfirmCallback listener;
    private final PayItem payItem;

    public ModifyThirdPayItemTask(Context context, ConfirmCallback listener, PayItem payItem) {
        this.context = context;
        this.listener = listener;
        this.payItem = payItem;
    }

    @Override
    public void run() {
        super.run();
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

        // Without a listener no request is made.
        if (listener == null) {
            return;
        }
        listener.onTaskStarted();
        TaskResult result = new TaskResult();
        result.statusCode = -1;

        ArrayList<BasicNameValuePair> params = new ArrayList<>();
        // Only the guid and the remark are posted, so no other field of payItem reaches the server
        // here.
        params.add(new BasicNameValuePair("pay_item_guid", String.valueOf(payItem.guid)));
        params.add(new BasicNameValuePair("remark", payItem.remark));

        String respBody = NetUtils.postFormWithContext(context, String.format(
                "%s%s/modify_third_pay_item/",
                ApiPaths.preServerUrl,
                "/carwashing/api"
        ), params);

        // A null or empty body is reported as status 102 through onResult.
        if (TextUtils.isEmpty(respBody)) {
            result.statusCode = 102;
            listener.onResult(result);
            return;
        }

        // A malformed reply is ignored, and the listener sees -1 unless readFromJson set a status
        // first.
        try {
            JSONObject jo = new JSONObject(respBody);
            result.readFromJson(jo);
        } catch (Exception e) {
        }
        listener.handleResult(result);
    }
}
