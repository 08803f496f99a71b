/*
 * Loads a list of collect orders on a background thread and passes them to a ConfirmCallback.
 * Three flags choose the request. isRecorded switches from the current order list to history,
 * isProfit within history selects a profit endpoint under a different service path, and isDebt
 * only affects unrecorded queries. Each parsed order is stamped with isRecorded and isDebt before
 * its JSON is read, and the list stays empty unless the reply status is 200.
 */
package com.draveto.auto.business.data.thread;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import app.callback.ConfirmCallback;
import app.callback.ResultCallback;
import com.draveto.auto.ApiPaths;
import com.draveto.auto.business.data.model.CollectOrder;
import com.draveto.auto.business.data.model.FilterInfo;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.NetUtils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class CollectOrderListThread extends Thread {

    private final Context context;
    private final ConfirmCallback listener;
    private final boolean isRecorded;
    private final boolean isDebt;
    private final boolean isProfit;
    /**
     * Used on every call: record_only is always read from it, so a null filterInfo throws even
     * when isRecorded is false.
     */
    private final FilterInfo filterInfo;

    public CollectOrderListThread(Context context, ConfirmCallback listener, boolean isRecorded, boolean isDebt, boolean isProfit, FilterInfo filterInfo) {
        this.context = context;
        this.listener = listener;
        this.isRecorded = isRecorded;
        this.isDebt = isDebt;
        this.isProfit = isProfit;
        this.filterInfo = filterInfo;
    }

    @Override
    public void run() {
        super.run();
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        ResultCallback callback = listener;
        if (callback == null) return;

        callback.onTaskStarted();
        TaskResult result = new TaskResult();
        result.statusCode = -1;
        ArrayList<CollectOrder> orderList = new ArrayList<>();
        ArrayList<NameValuePair> urlParams = new ArrayList<>();
        // listUrl holds the whole path after the server base, because the profit endpoint lives
        // under /datastat/api rather than /carwashing/api.
        String listUrl = "/carwashing/api/query_collect_order_list/";
        if (isRecorded) {
            if (isProfit) {
                listUrl = "/datastat/api/query_collect_order_profit/";
            } else {
                listUrl = "/carwashing/api/query_history_collect_order/";
            }
        }

        // Recorded queries send the plate, the time range and the chain filter. Unrecorded ones
        // send only debt as 1 or 0; for example, isRecorded false with isDebt true sends debt=1
        // plus record_only.
        if (isRecorded) {
            urlParams.add(new BasicNameValuePair("plate_num", filterInfo.plateNumber));
            urlParams.add(new BasicNameValuePair("begin_timestamp", String.valueOf(filterInfo.beginTimestamp)));
            urlParams.add(new BasicNameValuePair("end_timestamp", String.valueOf(filterInfo.endTimestamp)));
            urlParams.add(new BasicNameValuePair("chain_id", String.valueOf(filterInfo.chain_id)));
        } else {
            urlParams.add(new BasicNameValuePair("debt", isDebt ? "1" : "0"));
        }
        urlParams.add(new BasicNameValuePair("record_only", filterInfo.recordOnly ? "1" : "0"));

        String srvOrderListURL = String.format("%s%s", ApiPaths.preServerUrl, listUrl);
        String response = NetUtils.postFormWithContext(context, srvOrderListURL, urlParams);
        if (TextUtils.isEmpty(response)) {
            result.statusCode = 102;
            listener.onResult(result, orderList);
        } else {
            try {
                JSONObject jo = new JSONObject(response);
                result.readFromJson(jo);
                if (result.statusCode == 200) {
                    JSONArray ja = jo.getJSONArray("collect_order_list");
                    // A malformed item stops the loop, but orders already added stay in the list
                    // that reaches handleResult.
                    for(int i = 0; i < ja.length(); i++) {
                        CollectOrder order = new CollectOrder();
                        JSONObject item = ja.getJSONObject(i);
                        order.isRecorded = isRecorded;
                        order.debt = isDebt;
                        order.readFromJson(item);
                        orderList.add(order);
                    }
                }
            } catch (Exception e) {

            }
            this.listener.handleResult(result, orderList);
        }
    }
}
