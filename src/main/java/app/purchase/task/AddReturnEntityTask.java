/*
 * Background thread that adds one line item to a return order. It posts the return order guid
 * together with the line's entity guid, count, prices and the guid of the order the line carries.
 * Status 101 (no network) and 102 (empty reply) are delivered through onResult. After the reply is
 * parsed, the TaskResult is delivered through handleResult.
 */
package app.purchase.task;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import app.callback.ConfirmCallback;
import app.ui2.EntityLineItem;

import com.draveto.auto.ApiPaths;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.NetUtils;
import com.draveto.auto.util.Utils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 退货单中添加商品
 */
public class AddReturnEntityTask extends Thread {
    private final Context context;
    private final ConfirmCallback callback;

    private long returnOrderGuid;
    /**
     * Every value sent except the return order guid comes from this item.
     */
    private final EntityLineItem returnEntity;

    public AddReturnEntityTask(Context context, ConfirmCallback callback, long returnOrderGuid, EntityLineItem returnEntity) {
        this.context = context;
        this.callback = callback;
        this.returnOrderGuid = returnOrderGuid;
        this.returnEntity = returnEntity;
    }

    @Override
    public void run() {
        super.run();
        // Affects the calling thread; it lands on the task's thread only when the task is started
        // with start().
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        // With a null callback the task returns before any network call.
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

        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("return_order_guid", String.valueOf(returnOrderGuid)));
        params.add(new BasicNameValuePair("entity_guid", String.valueOf(returnEntity.entityGuid)));
        // Count uses Utils.formatNumber; the prices use String.valueOf.
        params.add(new BasicNameValuePair("count", Utils.formatNumber(returnEntity.count)));
        params.add(new BasicNameValuePair("price", String.valueOf(returnEntity.price)));
        // Sent as return_unit_price, while unit_price below carries the item's unitPrice, so the
        // two fields come from different item fields.
        params.add(new BasicNameValuePair("return_unit_price", String.valueOf(returnEntity.originalUnitPrice)));
        // This order guid comes from the line item rather than from a constructor argument.
        params.add(new BasicNameValuePair("purchase_order_guid", String.valueOf(returnEntity.orderGuid)));
        params.add(new BasicNameValuePair("unit_price", String.valueOf(returnEntity.unitPrice)));

        String url = String.format("%s/storage/api/v2/add_return_entity/", ApiPaths.preServerUrl);
        String content = NetUtils.postFormWithContext(context, url, params);
        if (TextUtils.isEmpty(content))
        {
            // Reached for a null or zero-length reply.
            result.statusCode = 102;
            callback.onResult(result);
            return;
        }

        // Any parse exception is swallowed, and the result keeps -1 or whatever readFromJson had
        // set before the failure.
        try {
            JSONObject json = new JSONObject(content);
            result.readFromJson(json);
        } catch (Exception e) {
        }
        callback.handleResult(result);
    }
}
