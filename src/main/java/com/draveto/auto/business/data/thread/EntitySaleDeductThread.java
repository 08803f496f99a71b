/*
 * Saves the sales commission split of an entity order on a background thread. run() encodes the
 * order's saleDeductList as a JSON array of employee_guid/deduct objects. It posts that array with
 * the order guid to the path given by ApiPaths.entityOrderSaleDeductPath. The outcome goes to the
 * ConfirmCallback: onResult with status 102 for an empty reply, otherwise handleResult with the
 * parsed TaskResult.
 */
package com.draveto.auto.business.data.thread;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import app.callback.ConfirmCallback;

import com.draveto.auto.ApiPaths;
import com.draveto.auto.business.data.model.DeductInfo;
import com.draveto.auto.business.data.model.EntityOrder;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.NetUtils;
import com.draveto.auto.util.Utils;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class EntitySaleDeductThread extends Thread {
    private final Context context;
    private final ConfirmCallback callback;
    private final EntityOrder entityOrder;

    public EntitySaleDeductThread(Context context, ConfirmCallback callback, EntityOrder order) {
        this.context = context;
        this.callback = callback;
        this.entityOrder = order;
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
        params.add(new BasicNameValuePair("entity_order_guid", String.valueOf(entityOrder.guid)));
        // Any exception while building the array, including one from a null saleDeductList, is
        // swallowed. In that case employee_list is left out entirely, and the request still goes
        // out with only entity_order_guid.
        try {
            JSONArray ja = new JSONArray();
            // An empty list is sent as "[]". Two entries give [{"employee_guid":…,"deduct":…},{…}]
            // in list order.
            for (DeductInfo info : entityOrder.saleDeductList) {
                JSONObject jo = new JSONObject();
                jo.put("employee_guid", info.employee_guid);
                // The amount stored is whatever Utils.formatNumber returns, not the raw double.
                jo.put("deduct", Utils.formatNumber(info.deduct));
                ja.put(jo);
            }
            params.add(new BasicNameValuePair("employee_list", ja.toString()));
        } catch (Exception ignored) {
        }

        String url = NetUtils.buildCarwashingUrl(ApiPaths.entityOrderSaleDeductPath);
        String body = NetUtils.postFormWithContext(context, url, params);
        if (TextUtils.isEmpty(body)) {
            // empty response
            result.statusCode = 102;
            callback.onResult(result);
            return;
        }

        // Parse failures are ignored, and the result then keeps the -1 default.
        try {
            JSONObject jsonData = new JSONObject(body);
            result.readFromJson(jsonData);
        } catch (Exception ignored) {
        }
        callback.handleResult(result);
    }
}
