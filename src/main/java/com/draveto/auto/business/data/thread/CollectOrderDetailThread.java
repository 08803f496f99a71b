/*
 * Fetches the detail of one collect order on a background thread and passes a CollectOrder to a
 * ConfirmCallback. The order's guid is set before the request, so the listener gets an object
 * carrying the requested guid even when the request fails. The endpoint depends on the role saved
 * under last_logged_role and, for role 1, on whether the history detail is wanted.
 */
package com.draveto.auto.business.data.thread;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import app.callback.ConfirmCallback;
import app.callback.ResultCallback;
import app.prefs.PreferenceHelper;
import com.draveto.auto.ApiPaths;
import com.draveto.auto.business.data.model.CollectOrder;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.NetUtils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class CollectOrderDetailThread  extends Thread {

    private  final Context context;
    private final ConfirmCallback listener;
    /**
     * A boxed Long that run dereferences, so a null guid throws NullPointerException in run before
     * any request is sent.
     */
    private final Long orderGuid;
    private final boolean isHistory;


    public CollectOrderDetailThread(Context context, ConfirmCallback listener, Long orderGuid, boolean isHistory) {
        this.context = context;
        this.listener = listener;
        this.orderGuid = orderGuid;
        this.isHistory = isHistory;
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
        CollectOrder collectOrder = new CollectOrder();
        collectOrder.guid = orderGuid;

        ArrayList<NameValuePair> urlParams = new ArrayList<>();
        String path ="";
        // the last logged role picks the detail endpoint; other roles leave the path empty
        int role = PreferenceHelper.getInt2(context, "last_logged_role", 1);
        // Role 2 always uses the history v2 path whatever isHistory is. Role 1 picks the v1
        // history or current path by isHistory.
        switch (role) {
            case 1:
                if (isHistory) {
                    path = "/query_history_collect_order_detail_v1/";
                } else {
                    path = "/query_collect_order_detail_v1/";
                }
                break;
            case 2:
                path = "/query_history_collect_order_detail_v2/";
                break;
        }
        urlParams.add(new BasicNameValuePair("collect_order_guid", orderGuid.toString()));

        // With an empty path the URL ends at /carwashing/api, and the request is still sent.
        String srvOrderListURL = String.format("%s%s%s", ApiPaths.preServerUrl, "/carwashing/api", path);
        String response = NetUtils.postFormWithContext(context, srvOrderListURL, urlParams);
        if (TextUtils.isEmpty(response)) {
            result.statusCode = 102;
            listener.onResult(result, collectOrder);
        } else {
            try {
                JSONObject jo = new JSONObject(response);
                result.readFromJson(jo);

                if (result.statusCode == 200) {
                    JSONObject jsonObject = jo.getJSONObject("collect_order_detail");
                    // The detail is parsed only on status 200. isRecorded mirrors isHistory even
                    // for role 2, whose path is always the history one.
                    collectOrder.isRecorded = isHistory;
                    collectOrder.readFromJson(jsonObject);
                }
            } catch (Exception ex) {

            }
            listener.handleResult(result, collectOrder);
        }

    }
}
