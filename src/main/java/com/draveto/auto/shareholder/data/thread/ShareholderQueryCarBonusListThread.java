/*
 * Fetches the car bonus list and its totals for a time range on a background thread. It posts the
 * start and end timestamps, reads the status into a TaskResult, and on status 200 fills a
 * CarBonusSummary from the top-level JSON object and one CarBonusItem for each element of
 * "car_bonus_list". The callback always receives the result, the list and the summary together:
 * through onResult with status 102 when no body arrives, otherwise through handleResult.
 */
package com.draveto.auto.shareholder.data.thread;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import app.callback.ConfirmCallback;

import com.draveto.auto.ApiPaths;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.NetUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ShareholderQueryCarBonusListThread extends Thread {
    private final ConfirmCallback callback;
    private final Long endTimestamp;
    private final Long startTimestamp;
    private final Context context;

    public ShareholderQueryCarBonusListThread(Context context, ConfirmCallback callback, long startTimestamp, long endTimestamp) {
        this.context = context;
        this.callback = callback;
        this.startTimestamp = startTimestamp;
        this.endTimestamp = endTimestamp;
    }

    public void run() {
        super.run();
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        if (this.callback == null) {
            return;
        }

        this.callback.onTaskStarted();

        TaskResult taskResult = new TaskResult();
        taskResult.statusCode = -1;
        // Both containers are created before the request, so every path passes non-null objects to
        // the callback.
        List<shareholder.CarBonusItem> carBonusItemList = new ArrayList();
        shareholder.CarBonusSummary summary = new shareholder.CarBonusSummary();

        List<BasicNameValuePair> params = new ArrayList();
        params.add(new BasicNameValuePair("start_timestamp", String.valueOf(this.startTimestamp)));
        params.add(new BasicNameValuePair("end_timestamp", String.valueOf(this.endTimestamp)));
        String url = String.format("%s%s/query_car_bonus_list/", ApiPaths.preServerUrl, "/carwashing/api");
        String jsonText = NetUtils.postFormWithContext(context, url, params);
        if (TextUtils.isEmpty(jsonText)) {
            taskResult.statusCode = 102;
            this.callback.onResult(taskResult, carBonusItemList, summary);
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(jsonText);
            taskResult.readFromJson(jsonObject);

            if (taskResult.statusCode == 200) {
                // The summary reads its fields from the same top-level object that holds the
                // status, not from a nested object.
                summary.readFromJson(jsonObject);
                // getJSONArray throws when the key is missing or is not an array; the catch below
                // then leaves the item list empty.
                JSONArray jsonArray = jsonObject.getJSONArray("car_bonus_list");
                for (int i = 0; i < jsonArray.length(); i++) {
                    shareholder.CarBonusItem item = new shareholder.CarBonusItem();
                    // If an element fails to parse, the items added before it stay in the list and
                    // the summary stays filled, so the callback can get a partial result with
                    // status 200.
                    item.readFromJson(jsonArray.getJSONObject(i));
                    carBonusItemList.add(item);
                }
            }
        } catch (Exception e) {
        }

        this.callback.handleResult(taskResult, carBonusItemList, summary);
    }
}
