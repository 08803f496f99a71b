/*
 * Sends one car contact, a name and a phone, for a plate number to the server as a form POST on a
 * background thread, and reports the outcome through a ConfirmCallback. run calls onTaskStarted,
 * builds the form, posts it, then calls onResult for an empty reply or handleResult for a
 * non-empty one. A null listener makes run return without any network call.
 */
package com.draveto.auto.business.data.thread;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import app.callback.ConfirmCallback;
import app.callback.ResultCallback;
import com.draveto.auto.ApiPaths;
import com.draveto.auto.business.data.model.CarContact;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.NetUtils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class AddCarContactThread extends Thread {

    private final Context context;
    private final ConfirmCallback listener;
    private final CarContact contact;
    private final String plateNumber;

    public AddCarContactThread(Context context, ConfirmCallback listener, CarContact contact, String plateNumber) {
        this.context = context;
        this.listener = listener;
        this.contact = contact;
        this.plateNumber = plateNumber;
    }

    @Override
    public void run() {
        super.run();

        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        // A null listener ends the task here, before onTaskStarted and before any request is made.
        ResultCallback callback = listener;
        if (callback == null) {
            return;
        }
        callback.onTaskStarted();

        TaskResult result = new TaskResult();
        // -1 stays as the status when the reply cannot be parsed as JSON, because the parse error
        // below is swallowed.
        result.statusCode = -1;

        ArrayList<NameValuePair> urlParams = new ArrayList<>();
        urlParams.add(new BasicNameValuePair("plate_num", plateNumber));
        urlParams.add(new BasicNameValuePair("contact_name", contact.contact_name));
        urlParams.add(new BasicNameValuePair("contact_phone", contact.contact_phone));
        String url = String.format("%s%s/add_car_contact/", ApiPaths.preServerUrl, "/carwashing/api");
        String response = NetUtils.postFormWithContext(context, url, urlParams);
        if (TextUtils.isEmpty(response)) {
            // 102 marks an empty or null reply from NetUtils, and that case goes to onResult
            // rather than handleResult.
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
