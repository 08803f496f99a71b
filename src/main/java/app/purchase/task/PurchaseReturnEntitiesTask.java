/*
 * Background thread that returns several items from one purchase order. It builds a JSON array as
 * text by joining each ReturnItem's toString() output, then posts that text together with the
 * order guid. Status 101 (no network) and 102 (empty reply) go to onResult. After parsing, the
 * TaskResult goes to handleResult.
 */
package app.purchase.task;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import app.callback.ConfirmCallback;
import app.ui2.PurchaseEntity.ReturnItem;

import com.draveto.auto.ApiPaths;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.NetUtils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 采购单退货
 */
public class PurchaseReturnEntitiesTask extends Thread {
    private final Context context;
    private final ConfirmCallback callback;

    private long purchaseOrderGuid;
    /**
     * Every element must be a ReturnItem; any other type throws ClassCastException out of run()
     * after onTaskStarted, and no result is delivered.
     */
    private ArrayList entityList;

    public PurchaseReturnEntitiesTask(Context context, ConfirmCallback callback, long purchaseOrderGuid, ArrayList entityList){
        this.context = context;
        this.callback = callback;
        this.purchaseOrderGuid = purchaseOrderGuid;
        this.entityList = entityList;
    }

    @Override
    public void run() {
        super.run();
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        // A null callback ends the task before any request.
        if (callback == null) return;
        callback.onTaskStarted();

        TaskResult result = new TaskResult();
        result.statusCode = -1;

        new ArrayList<>();
        if (!NetUtils.isNetworkAvailable(context)) {
            result.statusCode = 101;
            callback.onResult(result);
            return;
        }
        // The array is joined by hand, so it is valid JSON only if each item's toString() returns
        // a JSON value.
        StringBuilder jsonStringBuilder = new StringBuilder();

        jsonStringBuilder.append("[");
        for(int i=0;i<entityList.size();i++) {
            jsonStringBuilder.append(
                    ((ReturnItem) entityList.get(i)).toString()
            );
            // A comma goes after every element except the last. Two items give "[a,b]", and an
            // empty list gives "[]".
            if(i < entityList.size() - 1){
                jsonStringBuilder.append(",");
            }
        }
        jsonStringBuilder.append("]");

        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("purchase_order_guid", String.valueOf(purchaseOrderGuid)));
        // The whole array travels as one form field string.
        params.add(new BasicNameValuePair("entity_list", jsonStringBuilder.toString()));

        String url = String.format("%s/storage/api/purchase_order_return_entity/", ApiPaths.preServerUrl);
        String content = NetUtils.postFormWithContext(context, url, params);
        // TextUtils.isEmpty covers null as well as "".
        if (TextUtils.isEmpty(content))
        {
            result.statusCode = 102;
            callback.onResult(result);
            return;
        }

        // A parse failure is swallowed, and the result keeps -1 or whatever readFromJson had set.
        try {
            JSONObject json = new JSONObject(content);
            result.readFromJson(json);
        } catch (Exception e) {
        }
        callback.handleResult(result);
    }
}
