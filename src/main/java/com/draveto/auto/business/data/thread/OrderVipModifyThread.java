/*
 * Sets the VIP card number on a collect order from a background thread and reports through the
 * ConfirmCallback. run() posts collect_order_guid and vip_card_num to modify_order_vip. An empty
 * reply leads to onResult with status 102, and any other reply is parsed into a TaskResult for
 * handleResult.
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

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class OrderVipModifyThread extends Thread {
    private final Context context;
    private final ConfirmCallback callback;
    /**
     * Autoboxed from the constructor's long, so String.valueOf always yields its decimal digits.
     */
    private final Long collectOrderGuid;
    /**
     * Sent unchanged as the vip_card_num field.
     */
    private final String vipCardNum;

    public OrderVipModifyThread(Context context, ConfirmCallback callback, long collectOrderGuid,
                                String vipCardNum) {
        this.context = context;
        this.callback = callback;
        this.collectOrderGuid = collectOrderGuid;
        this.vipCardNum = vipCardNum;
    }

    @Override
    public void run() {
        super.run();
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        if (callback == null) return;

        callback.onTaskStarted();
        TaskResult result = new TaskResult();
        result.statusCode = -1;

        ArrayList<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("collect_order_guid", String.valueOf(collectOrderGuid)));
        params.add(new BasicNameValuePair("vip_card_num", vipCardNum));

        // Expands to preServerUrl followed by /carwashing/api/modify_order_vip/.
        String url = String.format("%s%s/modify_order_vip/", ApiPaths.preServerUrl, "/carwashing/api");
        String body = NetUtils.postFormWithContext(context, url, params);
        if (TextUtils.isEmpty(body)) {
            // empty response
            result.statusCode = 102;
            callback.onResult(result);
            return;
        }

        // A non-JSON body is ignored, leaving -1 as the status.
        try {
            JSONObject jsonData = new JSONObject(body);
            result.readFromJson(jsonData);
        } catch (Exception ignored) {
        }
        callback.handleResult(result);
    }
}
