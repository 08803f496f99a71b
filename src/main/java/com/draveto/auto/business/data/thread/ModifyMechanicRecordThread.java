/*
 * Posts a mechanic record update tied to one collect order on a background thread and reports a
 * TaskResult to a ConfirmCallback. run copies the mileage, time and remark values from
 * MechanicInfo into the form, posts to modify_mechanic_record, and calls onResult with 102 on an
 * empty reply or handleResult after parsing.
 */
package com.draveto.auto.business.data.thread;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import app.callback.ConfirmCallback;

import com.draveto.auto.ApiPaths;
import com.draveto.auto.business.data.model.MechanicInfo;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.NetUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ModifyMechanicRecordThread extends Thread {

    private final Context context;
    private final ConfirmCallback listener;
    private final Long collectOrderGuid;
    /**
     * Read only inside run; its numeric fields are sent through String.valueOf exactly as stored.
     */
    private final MechanicInfo mechanicInfo;

    public ModifyMechanicRecordThread(Context context, ConfirmCallback listener, Long collectOrderGuid, MechanicInfo
            mechanicInfo) {
        super();
        this.context = context;
        this.listener = listener;
        this.collectOrderGuid = collectOrderGuid;
        this.mechanicInfo = mechanicInfo;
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
        // collectOrderGuid must be non-null: toString throws otherwise, after onTaskStarted has
        // already been called.
        params.add(new BasicNameValuePair("collect_order_guid", collectOrderGuid.toString()));
        params.add(new BasicNameValuePair("curr_km", String.valueOf(mechanicInfo.curr_km)));
        params.add(new BasicNameValuePair("next_km", String.valueOf(mechanicInfo.next_km)));
        // timestamp and next_timestamp are sent raw, with no scaling to milliseconds or date
        // formatting, unlike the insurance edit request.
        params.add(new BasicNameValuePair("timestamp", String.valueOf(mechanicInfo.timestamp)));
        params.add(new BasicNameValuePair("next_timestamp", String.valueOf(mechanicInfo
                .next_timestamp)));
        params.add(new BasicNameValuePair("remark", mechanicInfo.remark));
        // Resolves to preServerUrl + "/carwashing/api/modify_mechanic_record/".
        String url = String.format("%s%s/modify_mechanic_record/", ApiPaths.preServerUrl,
                "/carwashing/api");
        String response = NetUtils.postFormWithContext(context, url, params);

        if (TextUtils.isEmpty(response)) {
            result.statusCode = 102;
            listener.onResult(result);
            return;
        }
        try {
            JSONObject object = new JSONObject(response);
            // A malformed reply leaves status -1 and still reaches handleResult.
            result.readFromJson(object);
        } catch (Exception e) {
            /* no-op */
        }

        listener.handleResult(result);
    }
}
