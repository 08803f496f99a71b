/*
 * Asks the server to revert one recorded order, identified by guid, via revert_recorded_order on a
 * background thread. The TaskResult goes to a ConfirmCallback, with status 102 through onResult
 * when the reply is empty and handleResult otherwise.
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

public class RevertRecordedOrderThread extends Thread {

    private final Context context;
    private final ConfirmCallback listener;
    private final Long guid;

    public RevertRecordedOrderThread(Context context, ConfirmCallback listener, Long guid) {
        super();
        this.context = context;
        this.listener = listener;
        this.guid = guid;
    }

    @Override
    public void run() {
        super.run();
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        // Returns before onTaskStarted and before any request when no callback is set.
        if (listener == null) {
            return;
        }
        listener.onTaskStarted();

        final TaskResult result = new TaskResult();
        result.statusCode = -1;

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // guid must be non-null, or toString throws after onTaskStarted.
        params.add(new BasicNameValuePair("guid", guid.toString()));
        String url = String.format("%s%s/revert_recorded_order/", ApiPaths.preServerUrl,
                "/carwashing/api");
        String response = NetUtils.postFormWithContext(context, url, params);

        if (TextUtils.isEmpty(response)) {
            result.statusCode = 102;
            listener.onResult(result);
            return;
        }
        try {
            JSONObject object = new JSONObject(response);
            // If parsing fails the status stays -1; handleResult is called either way.
            result.readFromJson(object);
        } catch (Exception e) {
            /* no-op */
        }

        listener.handleResult(result);
    }
}
