/*
 * Fetches the returnable-entity list for one purchase order and builds a PurchaseEntity for each
 * item of entity_list. The worker checks connectivity, posts purchase_order_guid, and reports a
 * TaskResult with the entity list to the ConfirmCallback.
 */
package app.purchase.task;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import app.callback.ConfirmCallback;
import app.ui2.PurchaseEntity;

import com.draveto.auto.ApiPaths;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.NetUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class QueryReturnableEntityTask extends Thread {
    private final Context context;
    private final ConfirmCallback callback;
    /**
     * Not final, but assigned only in the constructor; run() sends it as a decimal string.
     */
    private long purchaseOrderGuid;

    public QueryReturnableEntityTask(Context context, ConfirmCallback callback, long purchaseOrderGuid) {
        this.context = context;
        this.callback = callback;
        this.purchaseOrderGuid = purchaseOrderGuid;
    }

    @Override
    public void run() {
        super.run();
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        if (callback == null)
            return;
        callback.onTaskStarted();

        TaskResult result = new TaskResult();
        // Returned on each exit; it stays empty unless a 200 reply carries entity_list.
        List<PurchaseEntity> items = new ArrayList<>();
        String content = null;

        result.statusCode = -1;
        // Without a network the task reports 101 with an empty list and makes no request.
        if (!NetUtils.isNetworkAvailable(context)) {
            result.statusCode = 101;
            callback.onResult(result, items);
            return;
        }

        List<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("purchase_order_guid", String.valueOf(purchaseOrderGuid)));
        String url = String.format("%s/storage/api/query_purchase_order_returnable_entity/", ApiPaths.preServerUrl);
        content = NetUtils.postFormWithContext(context, url, params);
        if (TextUtils.isEmpty(content)) {
            result.statusCode = 102;
            callback.onResult(result, items);
            return;
        }
        try {
            JSONObject object = new JSONObject(content);
            result.readFromJson(object);

            if (result.statusCode == 200) {
                JSONArray array = object.getJSONArray("entity_list");
                // Each entity is appended after it parses, so a bad entry at index 2 keeps entries
                // 0 and 1 and drops the rest.
                for (int i = 0; i < array.length(); i++) {
                    PurchaseEntity entity = new PurchaseEntity();
                    entity.readFromJson(array.getJSONObject(i));
                    items.add(entity);
                }
            }
        } catch (Exception e) {
        }
        callback.handleResult(result, items);
    }
}
