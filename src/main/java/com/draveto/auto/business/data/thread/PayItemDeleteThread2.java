/*
 * Deletes a third-party payment item on a background thread and reports through the
 * ConfirmCallback. run() posts the item's guid and payment type id to delete_thirdpay_item. It
 * delivers a status-102 result to onResult when the reply is empty, and otherwise the parsed
 * TaskResult to handleResult.
 */
package com.draveto.auto.business.data.thread;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import app.callback.ConfirmCallback;

import com.draveto.auto.ApiPaths;
import com.draveto.auto.business.data.model.PayItem;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.NetUtils;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class PayItemDeleteThread2 extends Thread {
    /**
     * Only guid and pay_type_inter_id are read from it, and it must be non-null when run()
     * executes.
     */
    private final PayItem payItem;

    private final Context context;
    private final ConfirmCallback callback;

    public PayItemDeleteThread2(Context context, ConfirmCallback callback,
                                PayItem payItem) {
        this.context = context;
        this.callback = callback;
        this.payItem = payItem;
    }

    @Override
    public void run() {
        super.run();
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        // Returning here skips the request entirely when no callback was supplied.
        if (callback == null) return;

        callback.onTaskStarted();
        TaskResult result = new TaskResult();
        result.statusCode = -1;

        ArrayList<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("pay_guid", String.valueOf(payItem.guid)));
        // Both identifiers are converted to text with String.valueOf.
        params.add(new BasicNameValuePair("pay_type_inter_id", String.valueOf(payItem.pay_type_inter_id)));

        // Resolves to preServerUrl followed by /carwashing/api/delete_thirdpay_item/.
        String url = String.format("%s%s/delete_thirdpay_item/", ApiPaths.preServerUrl, "/carwashing/api");
        String body = NetUtils.postFormWithContext(context, url, params);
        if (TextUtils.isEmpty(body)) {
            // empty response
            result.statusCode = 102;
            callback.onResult(result);
            return;
        }

        // Parse failures are swallowed, so the -1 default can reach handleResult.
        try {
            JSONObject jsonData = new JSONObject(body);
            result.readFromJson(jsonData);
        } catch (Exception ignored) {
        }
        callback.handleResult(result);
    }
}
