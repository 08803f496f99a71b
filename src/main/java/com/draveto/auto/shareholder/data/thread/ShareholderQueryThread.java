/*
 * Loads the current shareholder's profile on a background thread by posting an empty form to the
 * query_shareholder endpoint. On status 200 the nested "shareholder" object is read into a
 * ShareholderInfo. The callback gets the result and that object: through onResult with status 102
 * when no body arrives, otherwise through handleResult.
 */
package com.draveto.auto.shareholder.data.thread;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import app.callback.ConfirmCallback;

import com.draveto.auto.ApiPaths;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.NetUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ShareholderQueryThread extends Thread {
    private final ConfirmCallback callback;
    private final Context context;

    public ShareholderQueryThread(Context context, ConfirmCallback callback) {
        this.context = context;
        this.callback = callback;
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
        // Created before the request, so every path hands the callback a non-null ShareholderInfo,
        // unfilled unless the call succeeded.
        shareholder.ShareholderInfo shareholderInfo = new shareholder.ShareholderInfo();
        List<BasicNameValuePair> params = new ArrayList();
        String url = String.format("%s%s/query_shareholder/", ApiPaths.preServerUrl, "/carwashing/api");
        String jsonText = NetUtils.postFormWithContext(context, url, params);
        if (TextUtils.isEmpty(jsonText)) {
            taskResult.statusCode = 102;
            this.callback.onResult(taskResult, shareholderInfo);
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(jsonText);
            taskResult.readFromJson(jsonObject);
            // Only on status 200 is the nested object read; any other status leaves
            // shareholderInfo with its initial values.
            if (taskResult.statusCode == 200) {
                // Rebinds jsonObject to the nested object. getJSONObject throws when "shareholder"
                // is missing, and handleResult then gets the unfilled info together with status
                // 200.
                jsonObject = jsonObject.getJSONObject("shareholder");
                shareholderInfo.readFromJson(jsonObject);
            }
        } catch (Exception e) {
        }

        this.callback.handleResult(taskResult, shareholderInfo);
    }
}
