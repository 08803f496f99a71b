/*
 * Fetches the main statistics summary with a parameterless post on a background thread. It reports
 * the status and a MainStatInfo through the ConfirmCallback.
 */
package com.draveto.auto.business.data.thread;

import android.content.Context;
import android.text.TextUtils;

import app.callback.ConfirmCallback;

import com.draveto.auto.ApiPaths;
import com.draveto.auto.business.data.model.MainStatInfo;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.NetUtils;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class QueryMainStatTask extends Thread {
    private final Context context;
    private final ConfirmCallback listener;

    public QueryMainStatTask(Context context, ConfirmCallback listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void run() {
        super.run();
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

        // With no listener the request is skipped.
        if (listener == null) {
            return;
        }
        listener.onTaskStarted();
        TaskResult result = new TaskResult();
        result.statusCode = -1;
        // It is created before the request so both callback paths pass a non-null object. It keeps
        // its defaults unless a 200 reply is read.
        MainStatInfo mainStatInfo = new MainStatInfo();
        ArrayList<BasicNameValuePair> params = new ArrayList<>();

        String respBody = NetUtils.postFormWithContext(context, String.format(
                "%s%s/query_main_stat/",
                ApiPaths.preServerUrl,
                "/carwashing/api"
        ), params);

        // A null or empty body becomes status 102 and goes through onResult with the unfilled
        // MainStatInfo.
        if (TextUtils.isEmpty(respBody)) {
            result.statusCode = 102;
            listener.onResult(result, mainStatInfo);
            return;
        }

        try {
            JSONObject jo = new JSONObject(respBody);
            result.readFromJson(jo);
            if (result.statusCode == 200) {
                // The statistics are read from the same top-level object that carries the status,
                // not from a nested key, and only on status 200.
                mainStatInfo.readFromJson(jo);
            }

        } catch (Exception e) {
        }
        // A parse error above is swallowed, so the listener may get a 200 status with MainStatInfo
        // only partly filled.
        listener.handleResult(result, mainStatInfo);
    }
}
