/*
 * Changes the plate number on one collect order by posting collect_order_guid and plate_num to
 * modify_order_platenum on a background thread. A TaskResult then goes to a ConfirmCallback:
 * status 102 through onResult for an empty reply, the parsed result through handleResult
 * otherwise.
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

public class ModifyOrderPlateNumThread extends Thread {

    private final Context context;
    private final ConfirmCallback listener;
    private final Long collectOrderGuid;
    private final String plateNum;

    public ModifyOrderPlateNumThread(Context context, ConfirmCallback listener, Long collectOrderGuid, String plateNum) {
        super();
        this.context = context;
        this.listener = listener;
        this.collectOrderGuid = collectOrderGuid;
        this.plateNum = plateNum;
    }

    @Override
    public void run() {
        super.run();
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        // A null callback stops the thread before any request.
        if (listener == null) {
            return;
        }
        listener.onTaskStarted();

        final TaskResult result = new TaskResult();
        result.statusCode = -1;

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // Needs a non-null guid, since toString on null throws inside run after onTaskStarted.
        params.add(new BasicNameValuePair("collect_order_guid", collectOrderGuid.toString()));
        params.add(new BasicNameValuePair("plate_num", plateNum));
        String url = String.format("%s%s/modify_order_platenum/", ApiPaths.preServerUrl,
                "/carwashing/api");
        String response = NetUtils.postFormWithContext(context, url, params);

        if (TextUtils.isEmpty(response)) {
            // 102 marks an empty or null response from postFormWithContext.
            result.statusCode = 102;
            listener.onResult(result);
            return;
        }
        try {
            JSONObject object = new JSONObject(response);
            // If parsing fails the status stays -1, and handleResult is called either way.
            result.readFromJson(object);
        } catch (Exception e) {
            /* no-op */
        }

        listener.handleResult(result);
    }
}
