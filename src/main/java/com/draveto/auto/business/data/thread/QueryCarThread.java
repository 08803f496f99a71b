/*
 * Looks up one car by plate number on a background thread, and hands a CarInfo and a VipInfoBrief
 * to a ConfirmCallback. Both objects are created up front, so the listener receives non-null
 * objects on every path. They are filled only when the reply status is 200.
 */
package com.draveto.auto.business.data.thread;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import app.callback.ConfirmCallback;
import app.callback.ResultCallback;
import com.draveto.auto.ApiPaths;
import com.draveto.auto.business.data.model.CarInfo;
import com.draveto.auto.business.data.model.VipInfoBrief;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.NetUtils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class QueryCarThread extends Thread {

    private final Context context;
    private final ConfirmCallback listener;
    private final String plateNumber;

    public QueryCarThread(Context context, ConfirmCallback listener, String plateNumber) {
        this.context = context;
        this.listener = listener;
        this.plateNumber = plateNumber;
    }

    @Override
    public void run() {
        super.run();

        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        ResultCallback callback = listener;
        if (callback == null) {
            return;
        }
        callback.onTaskStarted();

        TaskResult result = new TaskResult();
        result.statusCode = -1;
        CarInfo car = new CarInfo();
        VipInfoBrief vipInfo = new VipInfoBrief();

        ArrayList<NameValuePair> urlParams = new ArrayList<>();
        urlParams.add(new BasicNameValuePair("plate_num", plateNumber));

        String carListUrl = String.format("%s%s/query_car/", ApiPaths.preServerUrl, "/carwashing/api");
        String response = NetUtils.postFormWithContext(context, carListUrl, urlParams);
        if (TextUtils.isEmpty(response)) {
            result.statusCode = 102;
            listener.onResult(result, car, vipInfo);
        } else {
            try {
                JSONObject jo = new JSONObject(response);
                result.readFromJson(jo);
                if (result.statusCode == 200) {
                    // The queried plate is set first. The car fields are then read from the
                    // top-level reply object, not from a nested one.
                    car.plate_num = plateNumber;
                    car.readFromJson(jo);

                    // getJSONObject throws when vip_info is missing. The catch then leaves vipInfo
                    // unfilled, while car is already read and the status stays 200.
                    JSONObject info = jo.getJSONObject("vip_info");
                    vipInfo.readFromJson(info);
                }
            } catch (Exception e) {

            }
            // Every non-empty reply, parsed or not, reaches handleResult, so callers must check
            // statusCode before trusting the car data.
            listener.handleResult(result, car, vipInfo);
        }
    }
}
