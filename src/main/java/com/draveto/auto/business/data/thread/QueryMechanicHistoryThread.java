/*
 * Fetches the mechanic records for a plate number from query_mechanic_history on a background
 * thread. Each element of mechanic_record_list in the reply is read into its own MechanicInfo, and
 * the list goes to the callback with the TaskResult. This class returns a list for one plate,
 * while QueryMechanicRecordThread reads a single MechanicInfo for one GUID with the same model
 * class.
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
import org.json.JSONArray;
import org.json.JSONObject;

public class QueryMechanicHistoryThread extends Thread {
    private final Context context;
    private final ConfirmCallback callback;
    private final String plateNum;

    public QueryMechanicHistoryThread(Context context, ConfirmCallback callback, String plateNum) {
        this.context = context;
        this.callback = callback;
        this.plateNum = plateNum;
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

        // Handed to the callback on every path; entries are added only for a status of 200 with a
        // readable mechanic_record_list.
        final ArrayList<MechanicInfo> entities = new ArrayList<>();

        ArrayList<BasicNameValuePair> paris = new ArrayList<>();
        paris.add(new BasicNameValuePair("plate_num", plateNum));

        String response = NetUtils.postFormWithContext(context,
                String.format("%s%s/query_mechanic_history/",
                        ApiPaths.preServerUrl, "/carwashing/api"), paris);
        if (TextUtils.isEmpty(response)) {
            taskResult.statusCode = 102;
            callback.onResult(taskResult, entities);
            return;
        }

        // Parsing failures are swallowed, so the callback still runs with whatever status and
        // entries were read before the failure.
        try {
            JSONObject json = new JSONObject(response);
            taskResult.readFromJson(json);
            if (taskResult.statusCode == 200) {
                JSONArray data = json.getJSONArray("mechanic_record_list");
                for (int index = 0; index < data.length(); index++) {
                    MechanicInfo info = new MechanicInfo();
                    info.readFromJson(data.getJSONObject(index));
                    entities.add(info);
                }
            }
        } catch (Exception ignore) {
        }

        callback.handleResult(taskResult, entities);
    }
}
