/*
 * Sends a mechanic record for a collect order on a background thread: current and next km, current
 * and next timestamp, and a remark. run posts these as a form, reads only the status from the JSON
 * reply into a TaskResult and passes it to the ConfirmCallback.
 */
package com.draveto.auto.business.data.thread;

import android.content.Context;
import android.text.TextUtils;

import app.callback.ConfirmCallback;

import com.draveto.auto.ApiPaths;
import com.draveto.auto.business.data.model.MechanicInfo;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.NetUtils;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class AddMechanicRecordTask extends Thread {
    private final Context context;
    private final ConfirmCallback listener;
    private final Long collectOrderGuid;
    private final MechanicInfo mechanicInfo;

    public AddMechanicRecordTask(Context context, ConfirmCallback listener, Long collectOrderGuid, MechanicInfo mechanicInfo) {
        this.context = context;
        this.listener = listener;
        this.collectOrderGuid = collectOrderGuid;
        this.mechanicInfo = mechanicInfo;
    }

    @Override
    public void run() {
        super.run();
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

        // Without a listener the task returns before any request is made.
        if (listener == null) {
            return;
        }
        listener.onTaskStarted();
        TaskResult result = new TaskResult();
        result.statusCode = -1;

        ArrayList<BasicNameValuePair> params = new ArrayList<>();
        // collectOrderGuid must not be null, because toString is called on it.
        params.add(new BasicNameValuePair("collect_order_guid", collectOrderGuid.toString()));

        // The numeric fields go through String.valueOf and are added unconditionally, so each of
        // the five keys is present in every request whatever its value.
        params.add(new BasicNameValuePair("curr_km", String.valueOf(mechanicInfo.curr_km)));
        params.add(new BasicNameValuePair("next_km", String.valueOf(mechanicInfo.next_km)));
        params.add(new BasicNameValuePair("timestamp", String.valueOf(mechanicInfo.timestamp)));
        params.add(new BasicNameValuePair("next_timestamp", String.valueOf(mechanicInfo.next_timestamp)));
        params.add(new BasicNameValuePair("remark", mechanicInfo.remark));

        String respBody = NetUtils.postFormWithContext(context, String.format(
                "%s%s/add_mechanic_record/",
                ApiPaths.preServerUrl,
                "/carwashing/api"
        ), params);

        // A null or empty body gets status 102 and is reported through onResult instead of
        // handleResult.
        if (TextUtils.isEmpty(respBody)) {
            result.statusCode = 102;
            listener.onResult(result);
            return;
        }

        // A malformed reply is ignored, and the listener receives the status as far as
        // readFromJson got, or -1 if it never set one.
        try {
            JSONObject jo = new JSONObject(respBody);
            result.readFromJson(jo);
        } catch (Exception e) {
        }
        listener.handleResult(result);
    }
}
