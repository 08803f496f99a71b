/*
 * Sends a car's editable details to the server's modify_car endpoint on a background thread and
 * reports the outcome through a ConfirmCallback. run() marks the task started, flattens the
 * CarInfo into twelve form fields and posts them. It then turns the reply into a TaskResult. An
 * empty reply goes to onResult with status 102, and any other reply is parsed and handed to
 * handleResult.
 */
package com.draveto.auto.business.data.thread;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import app.callback.ConfirmCallback;

import com.draveto.auto.ApiPaths;
import com.draveto.auto.business.data.model.CarInfo;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.NetUtils;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Start it with start(), not by calling run() directly: run() lowers the priority of whichever
 * thread executes it and blocks on network I/O.
 */
public class CarModifyThread extends Thread {
    private final CarInfo carInfo;
    private final Context context;
    private final ConfirmCallback callback;

    public CarModifyThread(Context context, ConfirmCallback callback, CarInfo carInfo) {
        this.context = context;
        this.callback = callback;
        this.carInfo = carInfo;
    }

    @Override
    public void run() {
        // No Runnable was passed to the Thread constructor, so Thread.run() has nothing to
        // delegate to and this call does nothing.
        super.run();
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        // Without a callback nobody could receive the outcome, so the thread exits before any
        // request is made.
        if (callback == null) return;

        callback.onTaskStarted();
        TaskResult result = new TaskResult();
        // -1 is the status handleResult sees if the reply cannot be parsed, because that failure
        // is swallowed below.
        result.statusCode = -1;

        ArrayList<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("plate_num", carInfo.plate_num));
        params.add(new BasicNameValuePair("owner_name", carInfo.owner_name));
        params.add(new BasicNameValuePair("owner_phone", carInfo.getPhone_num()));
        // Numeric fields such as model, color and the three expiry timestamps are sent as their
        // decimal text via String.valueOf.
        params.add(new BasicNameValuePair("model", String.valueOf(carInfo.model)));
        params.add(new BasicNameValuePair("brand", carInfo.brand));
        params.add(new BasicNameValuePair("color", String.valueOf(carInfo.color)));
        params.add(new BasicNameValuePair("vin", carInfo.vin));
        params.add(new BasicNameValuePair("compulsory_ins_expire_ts", String.valueOf(carInfo.compulsory_ins_expire_ts)));
        params.add(new BasicNameValuePair("commercial_ins_expire_ts", String.valueOf(carInfo.commercial_ins_expire_ts)));
        params.add(new BasicNameValuePair("engine_num", carInfo.engine_num));
        params.add(new BasicNameValuePair("remark", carInfo.remark));
        params.add(new BasicNameValuePair("inspection_expire_ts", String.valueOf(carInfo.inspection_expire_ts)));

        // With a preServerUrl of P this yields P/carwashing/api/modify_car/.
        String url = String.format("%s%s/modify_car/", ApiPaths.preServerUrl, "/carwashing/api");
        String body = NetUtils.postFormWithContext(context, url, params);
        if (TextUtils.isEmpty(body)) {
            // empty response
            result.statusCode = 102;
            callback.onResult(result);
            return;
        }

        // If the body is not valid JSON, the exception is ignored and handleResult still runs,
        // with status -1 unless readFromJson had already changed it.
        try {
            JSONObject jsonData = new JSONObject(body);
            result.readFromJson(jsonData);
        } catch (Exception ignored) {
        }
        callback.handleResult(result);
    }
}
