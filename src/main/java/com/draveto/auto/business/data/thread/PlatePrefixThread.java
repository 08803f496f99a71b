/*
 * Fetches a plate-number prefix from the server on a background thread and reports it through a
 * ConfirmCallback. onTaskStarted is called first. An empty response then goes to onResult with
 * status 102 and an empty prefix. Any other response goes to handleResult with the parsed status
 * and a prefix that stays empty unless the status is 200.
 */
package com.draveto.auto.business.data.thread;

import android.content.Context;
import android.text.TextUtils;

import com.draveto.auto.ApiPaths;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.HttpUtil;

import java.util.ArrayList;

import org.json.JSONObject;

import app.callback.ConfirmCallback;

public class PlatePrefixThread extends Thread {
    private final Context context;
    private final ConfirmCallback callback;

    public PlatePrefixThread(Context context, ConfirmCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void run() {
        super.run();
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

        // Without a callback there is nowhere to report, so no request is made at all.
        if (callback == null) {
            return;
        }
        callback.onTaskStarted();

        TaskResult taskResult = new TaskResult();
        // Starts at -1 so that a response that is not valid JSON still reports a non-success
        // status to handleResult.
        taskResult.statusCode = -1;

        ArrayList formData = new ArrayList<>();
        String resultString = HttpUtil.postFormWithContext(context, String.format("%s%s/get_platenum_prefix/", ApiPaths.preServerUrl, "/carwashing/api"), formData);

        if (TextUtils.isEmpty(resultString)) {
            taskResult.statusCode = 102;
            callback.onResult(taskResult, "");
            return;
        }
        String prefix = "";
        try {
            JSONObject jsonObject = new JSONObject(resultString);
            taskResult.readFromJson(jsonObject);
            if (taskResult.statusCode == 200) {
                prefix = jsonObject.getString("platenum_prefix");
            }
        } catch (Exception ignored) {
        }
        callback.handleResult(taskResult, prefix);
    }
}
