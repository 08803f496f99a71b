/*
 * Background thread that adds several catalogue items to one purchase order in a single form POST.
 * run() lowers its own priority and tells the callback that work has begun. It then checks
 * connectivity and turns each EntityItem into a JSON object holding guid, count, line total and
 * unit price, collected in one array. It posts that array with the order guid and reports back.
 * Early failures go to onResult with status 101 (no network) or 102 (empty reply). Otherwise the
 * parsed TaskResult goes to handleResult.
 */
package app.purchase.task;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import app.callback.ConfirmCallback;

import com.draveto.auto.ApiPaths;
import com.draveto.auto.business.data.model.EntityItem;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.NetUtils;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 订单中添加商品
 */
public class AddPurchaseEntityListTask extends Thread {
    private final Context context;
    private final ConfirmCallback callback;

    private final long purchaseOrderGuid;
    /**
     * Untyped list; run() casts every element to EntityItem. It is read only when the thread runs,
     * so edits made to it after construction but before start are included.
     */
    private final ArrayList entityList;

    public AddPurchaseEntityListTask(Context context, ConfirmCallback callback, long purchaseOrderGuid, ArrayList entityList) {
        this.context = context;
        this.callback = callback;
        this.purchaseOrderGuid = purchaseOrderGuid;
        this.entityList = entityList;
    }

    @Override
    public void run() {
        super.run();
        // setThreadPriority acts on the calling thread, so this lowers the task's own thread only
        // when it is launched with start(), not with a direct run() call.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        // With no callback the task returns before onTaskStarted or any network call.
        if (callback == null) return;
        callback.onTaskStarted();

        TaskResult result = new TaskResult();
        // Stays -1 when the reply text cannot be parsed as JSON.
        result.statusCode = -1;

        new ArrayList<>();
        if (!NetUtils.isNetworkAvailable(context)) {
            result.statusCode = 101;
            callback.onResult(result);
            return;
        }

        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("purchase_order_guid", String.valueOf(purchaseOrderGuid)));

        try {
            JSONArray array = new JSONArray();
            for (int i = 0; i < entityList.size(); ++i) {
                EntityItem entity = (EntityItem) entityList.get(i);

                JSONObject object = new JSONObject();
                object.put("entity_guid", entity.guid);
                object.put("purchase_count", entity.selected_count);
                // Line total rounded to two places, half up. For example, a price of 0.125 and a
                // count of 3 give 0.375, which is sent as 0.38.
                object.put("purchase_price", new BigDecimal(entity.last_purchase_price * entity.selected_count).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
                object.put("unit_price", entity.last_purchase_price);

                array.put(object);
            }
            // Skipped if any element fails the cast or a put throws. The catch then lets the
            // request go out without a purchase_entity_list field.
            params.add(new BasicNameValuePair("purchase_entity_list", array.toString()));
        } catch (Exception ignored) {
        }

        String url = String.format("%s/storage/api/v2/add_purchase_entity_list/", ApiPaths.preServerUrl);
        String content = NetUtils.postFormWithContext(context, url, params);
        if (TextUtils.isEmpty(content)) {
            result.statusCode = 102;
            callback.onResult(result);
            return;
        }

        try {
            JSONObject json = new JSONObject(content);
            result.readFromJson(json);
        } catch (Exception e) {
        }
        callback.handleResult(result);
    }
}
