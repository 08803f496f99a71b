/*
 * Background thread that fetches one purchase order's details by its guid. It posts the guid and,
 * on a status-200 reply, fills a SalesOrder from the nested purchase_order object. Every path
 * gives the callback a non-null order. Status 101 (no network) and 102 (empty reply) go to
 * onResult; parsed replies go to handleResult.
 */
package app.purchase.task;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import app.callback.ConfirmCallback;
import app.ui2.SalesOrder;

import com.draveto.auto.ApiPaths;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.NetUtils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 查询采购单详情
 */
public class QueryPurchaseOrderDetailTask extends Thread {
    private final Context context;
    private final ConfirmCallback callback;
    private final long purchaseOrderGuid;

    public QueryPurchaseOrderDetailTask(Context context, ConfirmCallback callback, long purchaseOrderGuid) {
        this.context = context;
        this.callback = callback;
        this.purchaseOrderGuid = purchaseOrderGuid;
    }

    @Override
    public void run() {
        super.run();
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        // With a null callback the task does nothing.
        if (callback == null) return;
        callback.onTaskStarted();

        TaskResult result = new TaskResult();
        result.statusCode = -1;

        // Created before any check, so failure paths pass an unfilled order rather than null.
        SalesOrder order = new SalesOrder();

        if (!NetUtils.isNetworkAvailable(context)) {
            result.statusCode = 101;
            callback.onResult(result, order);
            return;
        }

        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("purchase_order_guid", String.valueOf(purchaseOrderGuid)));

        String url = String.format("%s/storage/api/query_purchase_order_detail/", ApiPaths.preServerUrl);
        String content = NetUtils.postFormWithContext(context, url, params);
        // Covers a null reply as well as an empty one.
        if (TextUtils.isEmpty(content))
        {
            result.statusCode = 102;
            callback.onResult(result, order);
            return;
        }

        try {
            JSONObject json = new JSONObject(content);
            result.readFromJson(json);
            // Other status codes leave the order unfilled.
            if (result.statusCode == 200) {
                // getJSONObject throws if purchase_order is missing; the catch then leaves the
                // order unfilled while the status may already be 200.
                order.readFromJson(json.getJSONObject("purchase_order"));
            }
        } catch (Exception e) {
        }
        callback.handleResult(result, order);
    }
}
