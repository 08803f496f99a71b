/*
 * Fetches an order by guid from a carwashing endpoint whose path comes from a BaseCarRequest
 * fragment, on a background thread, and reports through the ConfirmCallback. An empty reply goes
 * to onResult with status 102. Otherwise the body is parsed into a TaskResult for handleResult.
 */
package com.draveto.auto.business.data.thread;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import app.callback.ConfirmCallback;

import com.draveto.auto.ApiPaths;
import com.draveto.auto.business.ui.fragment.BaseCarRequest;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.NetUtils;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class OrderFetchThread extends Thread {
    private final Context context;
    private final ConfirmCallback callback;
    private final long guid;
    /**
     * Only its getTitle() is read, to choose the endpoint path.
     */
    private BaseCarRequest fragment;

    public OrderFetchThread(Context context, ConfirmCallback callback, BaseCarRequest fragment, long guid) {
        this.context = context;
        this.callback = callback;
        this.fragment = fragment;
        this.guid = guid;
    }

    @Override
    public void run() {
        super.run();
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        if (callback == null) return;

        callback.onTaskStarted();
        TaskResult result = new TaskResult();
        result.statusCode = -1;

        ArrayList<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("guid", String.valueOf(guid)));

        // No separator is inserted after /carwashing/api, so the title must begin with "/". A
        // title of "/x/" gives preServerUrl followed by /carwashing/api/x/.
        String url = String.format("%s%s%s", ApiPaths.preServerUrl, "/carwashing/api", fragment.getTitle());
        String body = NetUtils.postFormWithContext(context, url, params);
        if (TextUtils.isEmpty(body)) {
            // empty response
            result.statusCode = 102;
            callback.onResult(result);
            return;
        }

        // Unparseable bodies are ignored, and the -1 default reaches handleResult.
        try {
            JSONObject jsonData = new JSONObject(body);
            result.readFromJson(jsonData);
        } catch (Exception ignored) {
        }
        callback.handleResult(result);
    }
}
