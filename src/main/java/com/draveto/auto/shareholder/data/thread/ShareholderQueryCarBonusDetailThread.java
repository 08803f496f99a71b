/*
 * Fetches per-order bonus details for one plate number over a time range, on a background thread.
 * It posts the start and end timestamps and the plate number, reads the status into a TaskResult
 * with org.json, and only on status 200 parses the body again with Gson to map "order_bonus_list"
 * into CarBonusDetail objects. The callback receives the result together with the list: through
 * onResult with status 102 when no body arrives, otherwise through handleResult.
 */
package com.draveto.auto.shareholder.data.thread;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import app.callback.ConfirmCallback;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.draveto.auto.ApiPaths;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.model.CarBonusDetail;
import com.draveto.auto.util.GsonUtils;
import com.draveto.auto.util.NetUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ShareholderQueryCarBonusDetailThread extends Thread {
    private final ConfirmCallback callback;
    /**
     * Boxed Long is filled from the constructor's long arguments, so it is never null here.
     */
    private final Long endTimestamp;
    private final String plateNum;
    private final Long startTimestamp;
    private final Context context;

    public ShareholderQueryCarBonusDetailThread(Context context, ConfirmCallback callback, long startTimestamp, long endTimestamp, String plateNum) {
        this.context = context;
        this.callback = callback;
        this.startTimestamp = startTimestamp;
        this.endTimestamp = endTimestamp;
        this.plateNum = plateNum;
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
        // Starts empty, so the early-return path and any parse failure before the Gson step pass
        // an empty list rather than null.
        List<CarBonusDetail> carBonusDetailList = new ArrayList();

        List<BasicNameValuePair> params = new ArrayList();
        // String.valueOf on the boxed value gives its decimal digits, for example 1234 becomes
        // "1234".
        params.add(new BasicNameValuePair("start_timestamp", String.valueOf(this.startTimestamp)));
        params.add(new BasicNameValuePair("end_timestamp", String.valueOf(this.endTimestamp)));
        params.add(new BasicNameValuePair("plate_num", this.plateNum));

        String url = String.format("%s%s/query_car_bonus_detail/", ApiPaths.preServerUrl, "/carwashing/api");
        String jsonText = NetUtils.postFormWithContext(context, url, params);
        if (TextUtils.isEmpty(jsonText)) {
            taskResult.statusCode = 102;
            this.callback.onResult(taskResult, carBonusDetailList);
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(jsonText);
            taskResult.readFromJson(jsonObject);

            // The list is read only on status 200; for any other status the callback gets the
            // empty list along with that status.
            if (taskResult.statusCode == 200) {
                JsonParser parser = GsonUtils.getJsonParser();
                // Parses the same text again, this time as a Gson tree, because the list is mapped
                // with Gson rather than read field by field with org.json.
                JsonObject rootObj = parser.parse(jsonText).getAsJsonObject();
                JsonElement echartsElement = rootObj.get("order_bonus_list");

                Gson gson = GsonUtils.getGson();

                // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
                // CarBonusDetail objects and not maps. If "order_bonus_list" is absent, get
                // returns null and Gson returns null, so the list passed on can then be null.
                carBonusDetailList = gson.fromJson(echartsElement, new TypeToken<List<CarBonusDetail>>() {
                }.getType());
            }
        } catch (Exception e) {
        }

        this.callback.handleResult(taskResult, carBonusDetailList);
    }
}
