/*
 * Fetches the check history for a plate number and collect order from the query_car_check_history
 * endpoint on a background thread. The reply's check_list array becomes CarCheckHistory objects,
 * one per element in array order. That list is handed to the callback with the TaskResult. The
 * callback always receives a list, which is empty when the reply is empty, unparsable or not
 * status 200.
 */
package com.draveto.auto.business.data.thread;

import android.content.Context;
import android.text.TextUtils;

import app.callback.ConfirmCallback;
import app.callback.ResultCallback;

import com.draveto.auto.ApiPaths;
import com.draveto.auto.business.data.model.CarCheckHistory;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.NetUtils;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class QueryCarCheckHistoryThread extends Thread {
    private final Context context;
    private final ConfirmCallback callback;
    private final String plateNum;
    /**
     * Sent as decimal text under collect_order_guid.
     */
    private final long collectOrderGuid;

    public QueryCarCheckHistoryThread(Context context, ConfirmCallback callback,
                                      String plateNum, long collectOrderGuid) {
        this.context = context;
        this.callback = callback;
        this.plateNum = plateNum;
        this.collectOrderGuid = collectOrderGuid;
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

        // Created before the request so that every path, including the early return, hands over a
        // non-null list.
        final ArrayList<CarCheckHistory> entities = new ArrayList<>();

        ArrayList<BasicNameValuePair> paris = new ArrayList<>();
        paris.add(new BasicNameValuePair("plate_num", plateNum));
        paris.add(new BasicNameValuePair("collect_order_guid", String.valueOf(collectOrderGuid)));

        String response = NetUtils.postFormWithContext(context, String.format("%s%s/query_car_check_history/", ApiPaths.preServerUrl, "/carwashing/api"), paris);
        if (TextUtils.isEmpty(response)) {
            taskResult.statusCode = 102;
            callback.onResult(taskResult, entities);
            return;
        }

        try {
            JSONObject json = new JSONObject(response);
            taskResult.readFromJson(json);
            if (taskResult.statusCode == 200) {
                // A missing check_list throws and leaves the list empty. If an element fails
                // partway, the entries parsed before it are still delivered; for example, a
                // failing third element leaves two entries.
                JSONArray data = json.getJSONArray("check_list");
                for (int index = 0; index < data.length(); index++) {
                    CarCheckHistory history = new CarCheckHistory();
                    history.readFromJson(data.getJSONObject(index));
                    entities.add(history);
                }
            }
        } catch (Exception ignore) {
        }

        callback.handleResult(taskResult, entities);
    }
}
