/*
 * Retrieves the insurance records for one plate number from query_car_insurance_list on a
 * background thread. The reply's car_insurance_list array is read element by element into
 * CarInsurance objects, and the callback gets that list with the TaskResult. The list is empty
 * when the reply is empty, not JSON or not status 200. If an element fails to parse partway, the
 * list holds the entries read before it.
 */
package com.draveto.auto.business.data.thread;

import android.content.Context;
import android.text.TextUtils;

import app.callback.ConfirmCallback;
import app.callback.ResultCallback;

import com.draveto.auto.ApiPaths;
import com.draveto.auto.business.data.model.CarInsurance;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.NetUtils;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class QueryCarInsuranceListThread extends Thread {
    private final Context context;
    private final ConfirmCallback callback;
    /**
     * Posted as plate_num exactly as given.
     */
    private String plateNum;

    public QueryCarInsuranceListThread(Context context, ConfirmCallback callback, String plateNum) {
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
        // Remains -1 when the reply body cannot be parsed.
        taskResult.statusCode = -1;

        final ArrayList<CarInsurance> entities = new ArrayList<>();

        ArrayList<BasicNameValuePair> paris = new ArrayList<>();
        paris.add(new BasicNameValuePair("plate_num", plateNum));

        String url = String.format("%s/carwashing/api/query_car_insurance_list/", ApiPaths.preServerUrl);
        String response = NetUtils.postFormWithContext(context, url, paris);
        // The empty-reply path calls onResult directly with status 102 and skips handleResult.
        if (TextUtils.isEmpty(response)) {
            taskResult.statusCode = 102;
            callback.onResult(taskResult, entities);
            return;
        }

        try {
            JSONObject json = new JSONObject(response);
            taskResult.readFromJson(json);
            if (taskResult.statusCode == 200) {
                JSONArray data = json.getJSONArray("car_insurance_list");
                for (int index = 0; index < data.length(); index++) {
                    CarInsurance entity = new CarInsurance();
                    entity.readFromJson(data.getJSONObject(index));
                    entities.add(entity);
                }
            }
        } catch (Exception ignore) {
        }

        callback.handleResult(taskResult, entities);
    }
}
