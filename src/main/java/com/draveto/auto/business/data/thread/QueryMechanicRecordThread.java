/*
 * Loads one mechanic record by its GUID from query_mechanic_record on a background thread. The
 * record fields are read from the top level of the JSON reply, the same object that supplies the
 * TaskResult, rather than from a nested key. The callback receives the TaskResult and a
 * MechanicInfo that is filled only for status 200.
 */
package com.draveto.auto.business.data.thread;

import android.content.Context;
import android.text.TextUtils;

import app.callback.ConfirmCallback;
import app.callback.ResultCallback;

import com.draveto.auto.ApiPaths;
import com.draveto.auto.business.data.model.MechanicInfo;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.NetUtils;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class QueryMechanicRecordThread extends Thread {
    private final Context context;
    private final ConfirmCallback callback;
    /**
     * Must be non-null when run() executes, because toString() builds the guid form value.
     */
    private final Long guid;

    public QueryMechanicRecordThread(Context context, ConfirmCallback callback, Long guid) {
        this.context = context;
        this.callback = callback;
        this.guid = guid;
    }

    @Override
    public void run() {
        super.run();
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

        final ResultCallback cb = callback;
        if (cb == null) {
            return;
        }
        cb.onTaskStarted();

        TaskResult taskResult = new TaskResult();
        taskResult.statusCode = -1;

        final MechanicInfo item = new MechanicInfo();

        ArrayList<BasicNameValuePair> paris = new ArrayList<>();
        paris.add(new BasicNameValuePair("guid", guid.toString()));

        String response = NetUtils.postFormWithContext(context,
                String.format("%s%s/query_mechanic_record/",
                        ApiPaths.preServerUrl, "/carwashing/api"), paris);
        if (TextUtils.isEmpty(response)) {
            taskResult.statusCode = 102;
            callback.onResult(taskResult, item);
            return;
        }

        try {
            JSONObject json = new JSONObject(response);
            taskResult.readFromJson(json);
            if (taskResult.statusCode == 200) {
                // The whole reply object is passed, so MechanicInfo reads its fields from the same
                // level as the status fields.
                item.readFromJson(json);
            }
        } catch (Exception ignore) {
        }

        callback.handleResult(taskResult, item);
    }
}
