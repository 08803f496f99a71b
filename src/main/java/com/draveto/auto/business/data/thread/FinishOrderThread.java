/*
 * Posts the finish_order request for one service order with its grade on a background thread and
 * reports a TaskResult through a ConfirmCallback: status 102 via onResult when the reply is empty,
 * otherwise the parsed result via handleResult.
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

public class FinishOrderThread extends Thread {

    private final Context context;
    private final ConfirmCallback listener;
    private final Long serviceOrderGuid;
    private final Float qaGrade;

    public FinishOrderThread(Context context, ConfirmCallback listener, Long serviceOrderGuid, Float qaGrade) {
        super();
        this.context = context;
        this.listener = listener;
        this.serviceOrderGuid = serviceOrderGuid;
        this.qaGrade = qaGrade;
    }

    @Override
    public void run() {
        super.run();
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        // No callback means no request is sent at all.
        if (listener == null) {
            return;
        }
        listener.onTaskStarted();

        final TaskResult result = new TaskResult();
        result.statusCode = -1;

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // Both boxed arguments must be non-null; toString on a null one throws inside run after
        // onTaskStarted has already fired.
        params.add(new BasicNameValuePair("service_order_guid", serviceOrderGuid.toString()));
        // Float.toString gives Java decimal form, e.g. a grade of 4.5f is sent as "4.5".
        params.add(new BasicNameValuePair("qa_grade", qaGrade.toString()));
        String url = String.format("%s%s/finish_order/", ApiPaths.preServerUrl,
                "/carwashing/api");
        String response = NetUtils.postFormWithContext(context, url, params);

        if (TextUtils.isEmpty(response)) {
            result.statusCode = 102;
            listener.onResult(result);
            return;
        }
        try {
            JSONObject object = new JSONObject(response);
            // If the JSON fails to parse, status stays -1 and handleResult still receives it.
            result.readFromJson(object);
        } catch (Exception e) {
            /* no-op */
        }

        listener.handleResult(result);
    }
}
