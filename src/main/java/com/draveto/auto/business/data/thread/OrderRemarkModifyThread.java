/*
 * Replaces the remark on a collect order from a background thread and reports the outcome through
 * the ConfirmCallback. run() posts the order guid and the new remark to modify_order_remark. It
 * then passes either a status-102 result to onResult for an empty reply, or the parsed TaskResult
 * to handleResult.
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

public class OrderRemarkModifyThread extends Thread {
    private final Context context;
    private final ConfirmCallback callback;
    /**
     * Filled by autoboxing the constructor's primitive long, so it is never null.
     */
    private final Long collectOrderGuid;
    private final String remark;

    public OrderRemarkModifyThread(Context context, ConfirmCallback callback, long collectOrderGuid,
                                   String remark) {
        this.context = context;
        this.callback = callback;
        this.collectOrderGuid = collectOrderGuid;
        this.remark = remark;
    }

    @Override
    public void run() {
        super.run();
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        // A missing callback stops the thread before the request.
        if (callback == null) return;

        callback.onTaskStarted();
        TaskResult result = new TaskResult();
        result.statusCode = -1;

        ArrayList<BasicNameValuePair> params = new ArrayList<>();
        // The server field is named guid here, while the VIP update sends the same kind of id as
        // collect_order_guid.
        params.add(new BasicNameValuePair("guid", String.valueOf(collectOrderGuid)));
        params.add(new BasicNameValuePair("remark", remark));

        String url = String.format("%s%s/modify_order_remark/", ApiPaths.preServerUrl, "/carwashing/api");
        String body = NetUtils.postFormWithContext(context, url, params);
        if (TextUtils.isEmpty(body)) {
            // empty response
            result.statusCode = 102;
            callback.onResult(result);
            return;
        }

        // If parsing fails, the exception is dropped and the status stays -1.
        try {
            JSONObject jsonData = new JSONObject(body);
            result.readFromJson(jsonData);
        } catch (Exception ignored) {
        }
        callback.handleResult(result);
    }
}
