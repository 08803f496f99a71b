/*
 * Logs a shareholder in on a background thread. It posts the phone number, password and tenant id
 * as form fields to the shareholder_login endpoint and reports the outcome to the ConfirmCallback.
 * Without a callback it returns before sending anything. An empty response is reported through
 * onResult with status 102. Otherwise the JSON is read into a TaskResult and passed to
 * handleResult, even when parsing failed.
 */
package com.draveto.auto.shareholder.data.thread;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import app.callback.ConfirmCallback;
import app.callback.ResultCallback;

import com.draveto.auto.ApiPaths;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.NetUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ShareholderLoginThread extends Thread {
    private final ConfirmCallback callback;
    private final Context context;
    private final String phoneNum;
    private final String password;
    private final long tenantId;

    public ShareholderLoginThread(Context context,
                                  ConfirmCallback callback,
                                  String phoneNum,
                                  String password,
                                  long tenantId) {
        this.context = context;
        this.callback = callback;
        this.phoneNum = phoneNum;
        this.password = password;
        this.tenantId = tenantId;
    }

    public void run() {
        super.run();
        // Lowers this thread's priority so the network wait does not compete with the UI thread.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        ResultCallback callback = this.callback;
        if (callback == null) {
            return;
        }

        callback.onTaskStarted();

        TaskResult taskResult = new TaskResult();
        // Stays -1 when the response cannot be parsed as JSON, because readFromJson is then never
        // reached.
        taskResult.statusCode = -1;

        List<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("phonenum", phoneNum));
        params.add(new BasicNameValuePair("password", password));
        // The long goes as decimal text, for example 42 becomes "42".
        params.add(new BasicNameValuePair("tenant_id", "" + tenantId));
        String url = String.format("%s%s/shareholder_login/", ApiPaths.preServerUrl, "/carwashing/api");
        String jsonText = NetUtils.postFormWithContext(context, url, params);
        // TextUtils.isEmpty is true for both null and "", so any request that yields no body takes
        // this branch.
        if (TextUtils.isEmpty(jsonText)) {
            // 102 marks "no response". It is reported through onResult, and handleResult is not
            // called in this case.
            taskResult.statusCode = 102;
            this.callback.onResult(taskResult);
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(jsonText);

            taskResult.readFromJson(jsonObject);
        } catch (Exception e) {
        }

        this.callback.handleResult(taskResult);
    }
}
