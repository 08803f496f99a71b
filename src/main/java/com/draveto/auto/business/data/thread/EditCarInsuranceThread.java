/*
 * Sends a car insurance record's edits to the server as a form POST on a background thread and
 * reports the outcome through a ConfirmCallback. run builds the form from the CarInsurance fields,
 * posts it with NetUtils.postFormWithContext, then turns the reply into a TaskResult. An empty
 * reply ends in onResult with status 102; any other reply is parsed and goes to handleResult.
 * Start the thread with start() so the network call stays off the caller's thread.
 */
package com.draveto.auto.business.data.thread;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import app.callback.ConfirmCallback;

import com.draveto.auto.ApiPaths;
import com.draveto.auto.business.data.model.CarInsurance;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.DateUtils2;
import com.draveto.auto.util.NetUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class EditCarInsuranceThread extends Thread {

    private final Context context;
    private final ConfirmCallback listener;
    /**
     * Read only inside run; its id, timestamps in seconds and content strings become the form
     * fields.
     */
    private final CarInsurance carInsurance;

    public EditCarInsuranceThread(Context context, ConfirmCallback listener, CarInsurance carInsurance) {
        super();
        this.context = context;
        this.listener = listener;
        this.carInsurance = carInsurance;
    }

    @Override
    public void run() {
        // Thread.run does nothing here because no Runnable was passed to super(), so the code
        // below is the whole task.
        super.run();
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        // Without a callback there is nobody to report to, so the thread exits before
        // onTaskStarted and sends no request.
        if (listener == null) {
            return;
        }
        listener.onTaskStarted();

        TaskResult result = new TaskResult();
        // -1 stays the status when the reply is not valid JSON, because the parse failure below is
        // swallowed.
        result.statusCode = -1;

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("id", String.valueOf(carInsurance.id)));
        // Timestamps are held in seconds; multiplying by 1000L gives milliseconds in long
        // arithmetic, e.g. 1500000000 becomes 1500000000000 before formatting.
        params.add(new BasicNameValuePair("purchase_dt", DateUtils2.formatSlashDate(carInsurance.purchase_ts * 1000L)));
        long compulsory_start_ts = carInsurance.compulsory_start_ts;
        long compulsory_end_ts = carInsurance.compulsory_end_ts;
        long commercial_start_ts = carInsurance.commercial_start_ts;
        long commercial_end_ts = carInsurance.commercial_end_ts;
        // Dates and content go out only when both start and end are nonzero; if either is 0, e.g.
        // start 1500000000 and end 0, all three fields are sent as empty strings, so the form
        // carries the same eight keys every time.
        if (compulsory_start_ts != 0 && compulsory_end_ts != 0) {
            params.add(new BasicNameValuePair("compulsory_start_dt",
                    DateUtils2.formatSlashDate(compulsory_start_ts * 1000L)));
            params.add(new BasicNameValuePair("compulsory_end_dt",
                    DateUtils2.formatSlashDate(compulsory_end_ts * 1000L)));
            params.add(new BasicNameValuePair("compulsory_content", carInsurance.compulsory_content));
        } else {
            params.add(new BasicNameValuePair("compulsory_start_dt", ""));
            params.add(new BasicNameValuePair("compulsory_end_dt", ""));
            params.add(new BasicNameValuePair("compulsory_content", ""));
        }
        // Same both-nonzero rule as the compulsory block, applied independently to the commercial
        // dates.
        if (commercial_start_ts != 0 && commercial_end_ts != 0) {
            params.add(new BasicNameValuePair("commercial_start_dt",
                    DateUtils2.formatSlashDate(commercial_start_ts * 1000L)));
            params.add(new BasicNameValuePair("commercial_end_dt",
                    DateUtils2.formatSlashDate(commercial_end_ts * 1000L)));
            params.add(new BasicNameValuePair("commercial_content", carInsurance.commercial_content));
        } else {
            params.add(new BasicNameValuePair("commercial_start_dt", ""));
            params.add(new BasicNameValuePair("commercial_end_dt", ""));
            params.add(new BasicNameValuePair("commercial_content", ""));
        }
        // Resolves to ApiPaths.preServerUrl + "/carwashing/api/edit_car_insurance/".
        String url = String.format("%s%s/edit_car_insurance/", ApiPaths.preServerUrl,
                "/carwashing/api");
        String response = NetUtils.postFormWithContext(context, url, params);

        // An empty or null reply is reported as status 102 through onResult, and handleResult is
        // skipped.
        if (TextUtils.isEmpty(response)) {
            result.statusCode = 102;
            listener.onResult(result);
            return;
        }
        try {
            JSONObject object = new JSONObject(response);
            result.readFromJson(object);
        } catch (Exception e) {
            /* no-op */
        }

        // Reached for every non-empty reply, even one that failed to parse.
        listener.handleResult(result);
    }
}
