/*
 * Looks up the contacts recorded for a plate number through the query_car_contacts endpoint on a
 * background thread. Each element of the reply's car_contact_list becomes a CarContact, and the
 * resulting list goes to the callback together with the TaskResult. An empty reply goes to
 * onResult with status 102 and an empty list; everything else goes through handleResult.
 */
package com.draveto.auto.business.data.thread;

import android.content.Context;
import android.text.TextUtils;

import app.callback.ConfirmCallback;
import app.callback.ResultCallback;

import com.draveto.auto.ApiPaths;
import com.draveto.auto.business.data.model.CarContact;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.NetUtils;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class QueryCarContactsThread extends Thread {
    private final Context context;
    private final ConfirmCallback callback;
    /**
     * Not final, but set only in the constructor and read once in run().
     */
    private String plateNum;

    public QueryCarContactsThread(Context context, ConfirmCallback callback, String plateNum) {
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

        final ArrayList<CarContact> entities = new ArrayList<>();

        ArrayList<BasicNameValuePair> paris = new ArrayList<>();
        paris.add(new BasicNameValuePair("plate_num", plateNum));

        // The path is written inline here rather than passed as a second format argument, which
        // gives the same preServerUrl + "/carwashing/api/..." shape as the other requests.
        String url = String.format("%s/carwashing/api/query_car_contacts/", ApiPaths.preServerUrl);
        String response = NetUtils.postFormWithContext(context, url, paris);
        if (TextUtils.isEmpty(response)) {
            taskResult.statusCode = 102;
            callback.onResult(taskResult, entities);
            return;
        }

        try {
            JSONObject json = new JSONObject(response);
            taskResult.readFromJson(json);
            // Only a 200 status fills the list; any other status delivers it empty.
            if (taskResult.statusCode == 200) {
                JSONArray data = json.getJSONArray("car_contact_list");
                for (int index = 0; index < data.length(); index++) {
                    CarContact entity = new CarContact();
                    entity.readFromJson(data.getJSONObject(index));
                    entities.add(entity);
                }
            }
        } catch (Exception ignore) {
        }

        callback.handleResult(taskResult, entities);
    }
}
