/*
 * Posts a car insurance record for a plate number as a form on a background thread, and reports
 * through a ConfirmCallback. The CarInsurance timestamps are in seconds and are multiplied by 1000
 * before DateUtils2.formatSlashDate turns them into dates. The compulsory and commercial policies
 * each send three fields, and all three are empty strings when either the start or the end
 * timestamp of that policy is 0. Replies are handled as in the other threads: an empty one gives
 * 102 through onResult, and any other goes to handleResult with whatever readFromJson parsed.
 */
package com.draveto.auto.business.data.thread;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import app.callback.ConfirmCallback;
import app.callback.ResultCallback;
import com.draveto.auto.ApiPaths;
import com.draveto.auto.business.data.model.CarInsurance;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.DateUtils2;
import com.draveto.auto.util.NetUtils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class AddCarInsuranceThread extends Thread {

    private final Context context;
    private final ConfirmCallback listener;
    private final CarInsurance insurance;
    private final String plateNumber;

    public AddCarInsuranceThread(Context context, ConfirmCallback listener, CarInsurance insurance, String plateNumber) {
        this.context = context;
        this.listener = listener;
        this.insurance = insurance;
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

        ArrayList<NameValuePair> urlParams = new ArrayList<>();
        urlParams.add(new BasicNameValuePair("plate_num", plateNumber));
        // The purchase timestamp has no zero check, so a purchase_ts of 0 is still formatted and
        // sent as a date.
        urlParams.add(new BasicNameValuePair("purchase_dt", DateUtils2.formatSlashDate(insurance.purchase_ts * 1000L)));

        long compulsoryStartTimestamp = insurance.compulsory_start_ts;
        long compulsoryEndTimestamp = insurance.compulsory_end_ts;
        long commercialStartTimestamp = insurance.commercial_start_ts;
        long commercialEndTimestamp = insurance.commercial_end_ts;
        // A policy counts as absent when either end of its period is 0. For example, start
        // 1500000000 with end 0 still sends three empty values, and the content text is dropped as
        // well.
        if (compulsoryStartTimestamp == 0 || compulsoryEndTimestamp == 0) {
            urlParams.add(new BasicNameValuePair("compulsory_start_dt", ""));
            urlParams.add(new BasicNameValuePair("compulsory_end_dt", ""));
            urlParams.add(new BasicNameValuePair("compulsory_content", ""));
        } else {
            // Seconds become milliseconds here: 1500000000 becomes 1500000000000 before
            // formatting.
            urlParams.add(new BasicNameValuePair("compulsory_start_dt", DateUtils2.formatSlashDate(compulsoryStartTimestamp * 1000)));
            urlParams.add(new BasicNameValuePair("compulsory_end_dt", DateUtils2.formatSlashDate(compulsoryEndTimestamp * 1000)));
            urlParams.add(new BasicNameValuePair("compulsory_content", insurance.compulsory_content));
        }
        if (commercialStartTimestamp == 0 || commercialEndTimestamp == 0) {
            urlParams.add(new BasicNameValuePair("commercial_start_dt", ""));
            urlParams.add(new BasicNameValuePair("commercial_end_dt", ""));
            urlParams.add(new BasicNameValuePair("commercial_content", ""));
        } else {
            urlParams.add(new BasicNameValuePair("commercial_start_dt", DateUtils2.formatSlashDate(commercialStartTimestamp * 1000)));
            urlParams.add(new BasicNameValuePair("commercial_end_dt", DateUtils2.formatSlashDate(commercialEndTimestamp * 1000)));
            urlParams.add(new BasicNameValuePair("commercial_content", insurance.commercial_content));
        }

        String url = String.format("%s%s/add_car_insurance/", ApiPaths.preServerUrl, "/carwashing/api");
        String response = NetUtils.postFormWithContext(context, url, urlParams);
        if (TextUtils.isEmpty(response)) {
            // An empty reply gives status 102 through onResult. A non-empty one goes to
            // handleResult below even if parsing failed.
            result.statusCode = 102;
            listener.onResult(result);
        } else {
            try {
                JSONObject jo = new JSONObject(response);
                result.readFromJson(jo);
            } catch (Exception e) {

            }
            listener.handleResult(result);
        }
    }
}
