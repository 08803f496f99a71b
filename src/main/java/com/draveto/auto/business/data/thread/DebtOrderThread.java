/*
 * Posts a collect order guid to the debt_order endpoint on a background thread and reports the
 * outcome through a ConfirmCallback. The callback receives the TaskResult and a list of
 * EntityItem. The list is filled only when the reply's status is 209, from the reply's
 * entity_list. An empty reply is reported through onResult with status 102. Any other reply,
 * parsed or not, goes through handleResult.
 */
package com.draveto.auto.business.data.thread;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import com.draveto.auto.ApiPaths;
import com.draveto.auto.business.data.model.EntityItem;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.NetUtils;
import com.draveto.auto.util.Utils;

import app.callback.ConfirmCallback;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class DebtOrderThread extends Thread {
    private final Context context;
    private final ConfirmCallback callback;

    /**
     * Must not be null. toString() is called on it outside any try, so a null ends the thread
     * after onTaskStarted without any result callback.
     */
    private final Long collectOrderGuid;

    public DebtOrderThread(Context context, ConfirmCallback callback, Long collectOrderGuid) {
        this.context = context;
        this.callback = callback;
        this.collectOrderGuid = collectOrderGuid;
    }

    @Override
    public void run() {
        super.run();
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        if (callback == null) {
            return;
        }
        callback.onTaskStarted();

        ArrayList list = new ArrayList();
        TaskResult result = new TaskResult();
        // -1 remains when a non-empty reply is not valid JSON.
        result.statusCode = -1;

        ArrayList pairList = new ArrayList();
        pairList.add(new BasicNameValuePair("collect_order_guid", collectOrderGuid.toString()));

        String rst = NetUtils.postFormWithContext(context,
                String.format("%s%s/debt_order/",
                        ApiPaths.preServerUrl,
                        "/carwashing/api"), pairList);
        if (TextUtils.isEmpty(rst)) {
            result.statusCode = 102;
            callback.onResult(result, list);
            return;
        }

        try {
            JSONObject obj = new JSONObject(rst);
            result.readFromJson(obj);

            // Entities are parsed only for status 209, so every other status hands back an empty
            // list.
            if (result.statusCode == 209) {
                JSONArray entityArray = obj.getJSONArray("entity_list");
                // A missing or mistyped field in any entry ends the loop through the catch.
                // Entries added before it stay in the list.
                for (int i = 0; i < entityArray.length(); i++) {
                    JSONObject o = entityArray.getJSONObject(i);

                    EntityItem item = new EntityItem();
                    item.name = o.getString("entity_name");
                    // The price is rounded through Utils.roundTo2Decimals before it is stored.
                    item.last_purchase_price = Utils.roundTo2Decimals(o.getDouble("last_purchase_price"));
                    item.guid = o.getLong("entity_guid");
                    item.entity_category_id = o.getLong("entity_category_id");
                    item.model = o.getString("entity_model");

                    list.add(item);
                }
            }
        } catch (Exception e) {
        }
        callback.handleResult(result, list);
    }
}
