/*
 * Loads the entities recorded against a collect order on a background thread. run() posts
 * collect_order_guid to recorded_order. When the reply's status is 209, it builds an EntityItem
 * list from entity_list. Both the TaskResult and the list go to the ConfirmCallback: through the
 * two-argument onResult for an empty reply, and through handleResult otherwise.
 */
package com.draveto.auto.business.data.thread;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import app.callback.ConfirmCallback;

import com.draveto.auto.ApiPaths;
import com.draveto.auto.business.data.model.EntityItem;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.NetUtils;
import com.draveto.auto.util.Utils;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class RecordedOrderFetchThread extends Thread {
    private final Context context;
    private final ConfirmCallback callback;
    private final Long collectOrderGuid;

    public RecordedOrderFetchThread(Context context, ConfirmCallback callback, Long collectOrderGuid) {
        this.context = context;
        this.callback = callback;
        this.collectOrderGuid = collectOrderGuid;
    }

    @Override
    public void run() {
        super.run();
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        if (callback == null) return;

        callback.onTaskStarted();
        // Created before the request so that each callback path receives a list, empty when
        // nothing was parsed.
        ArrayList<EntityItem> items = new ArrayList<>();
        TaskResult result = new TaskResult();
        result.statusCode = -1;

        ArrayList<BasicNameValuePair> params = new ArrayList<>();
        // collectOrderGuid must be non-null, since toString() is called on it.
        params.add(new BasicNameValuePair("collect_order_guid", collectOrderGuid.toString()));

        String url = String.format("%s%s/recorded_order/", ApiPaths.preServerUrl, "/carwashing/api");
        String body = NetUtils.postFormWithContext(context, url, params);
        if (TextUtils.isEmpty(body)) {
            // empty response
            result.statusCode = 102;
            callback.onResult(result, items);
            return;
        }

        try {
            JSONObject jsonData = new JSONObject(body);
            result.readFromJson(jsonData);

            // only this status carries an entity list
            if (result.statusCode == 209) {
                // A missing entity_list, or a missing entity_name, last_purchase_price or
                // entity_guid, throws into the catch below. The list then keeps only the items
                // built before the failure.
                JSONArray ja = jsonData.getJSONArray("entity_list");
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject jo = ja.getJSONObject(i);
                    EntityItem item = new EntityItem();
                    item.name = jo.getString("entity_name");
                    // The price is passed through Utils.roundTo2Decimals before it is stored.
                    item.last_purchase_price = Utils.roundTo2Decimals(jo.getDouble("last_purchase_price"));
                    item.guid = jo.getLong("entity_guid");
                    // optLong yields 0 when entity_category_id is absent, unlike the get calls
                    // above, which throw.
                    item.entity_category_id = jo.optLong("entity_category_id");
                    items.add(item);
                }
            }
        } catch (Exception ignored) {
        }
        // Reached for every non-empty body. For any status other than 209, items is empty.
        callback.handleResult(result, items);
    }
}
