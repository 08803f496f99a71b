/*
 * Sends the jpushRid string to update_jpush_rid as a form POST on a background thread and reports
 * the TaskResult to a ConfirmCallback, with status 102 via onResult on an empty reply and
 * handleResult otherwise.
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

public class UpdateJpushRidThread extends Thread {

    private final Context context;
    private final ConfirmCallback listener;
    private final String jpushRid;

    public UpdateJpushRidThread(Context context, ConfirmCallback listener, String jpushRid) {
        super();
        this.context = context;
        this.listener = listener;
        this.jpushRid = jpushRid;
    }

    @Override
    public void run() {
        super.run();
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        // Exits before onTaskStarted when no callback is set, so nothing is sent.
        if (listener == null) {
            return;
        }
        listener.onTaskStarted();

        TaskResult result = new TaskResult();
        result.statusCode = -1;

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // jpushRid is sent as given; nothing here checks it for null or empty.
        params.add(new BasicNameValuePair("jpush_rid", jpushRid));
        // The device field is a fixed literal, sent with every call regardless of input.
        params.add(new BasicNameValuePair("device", "2"));

        String url = String.format("%s%s/update_jpush_rid/", ApiPaths.preServerUrl,
                "/carwashing/api");
        String response = NetUtils.postFormWithContext(context, url, params);

        if (TextUtils.isEmpty(response)) {
            result.statusCode = 102;
            listener.onResult(result);
            return;
        }
        try {
            JSONObject object = new JSONObject(response);
            // Parse failures are swallowed, so handleResult may get status -1.
            result.readFromJson(object);
        } catch (Exception e) {
            /* no-op */
        }

        listener.handleResult(result);
    }
}
