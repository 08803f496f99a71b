/*
 * Logs the shareholder out on a background thread by posting an empty form to the
 * shareholder_logout endpoint. It reports to the ConfirmCallback the same way the login thread
 * does: status 102 through onResult when no body comes back, otherwise the parsed TaskResult
 * through handleResult. Without a callback it does nothing.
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

public class ShareholderLogoutThread extends Thread {
    private final ConfirmCallback callback;
    private final Context context;

    public ShareholderLogoutThread(Context context, ConfirmCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public void run() {
        super.run();
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        ResultCallback callback = this.callback;
        if (callback == null) {
            return;
        }

        callback.onTaskStarted();

        TaskResult taskResult = new TaskResult();
        taskResult.statusCode = -1;

        // No form fields are sent; the request body is empty.
        List<BasicNameValuePair> params = new ArrayList<>();
        String url = String.format("%s%s/shareholder_logout/", ApiPaths.preServerUrl, "/carwashing/api");
        String jsonText = NetUtils.postFormWithContext(context, url, params);
        // Covers both null and "" responses.
        if (TextUtils.isEmpty(jsonText)) {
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
