/*
 * Background thread that adds one line item to a purchase order. It reads its fields from an
 * OrderEntityItem and posts them as form parameters along with the order guid. Status 101 (no
 * network) and 102 (empty reply) go to onResult. Any other outcome goes to handleResult with the
 * parsed TaskResult.
 */
package app.purchase.task;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import app.callback.ConfirmCallback;
import app.ui2.OrderEntityItem;

import com.draveto.auto.ApiPaths;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.NetUtils;
import com.draveto.auto.util.Utils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 订单中添加商品
 */
public class AddPurchaseEntityTask extends Thread {
    private final Context context;
    private final ConfirmCallback callback;

    private long purchaseOrderGuid;
    /**
     * Read only inside run(), so it must be filled in before the thread starts.
     */
    private final OrderEntityItem purchaseEntity;

    public AddPurchaseEntityTask(Context context, ConfirmCallback callback, long purchaseOrderGuid, OrderEntityItem purchaseEntity) {
        this.context = context;
        this.callback = callback;
        this.purchaseOrderGuid = purchaseOrderGuid;
        this.purchaseEntity = purchaseEntity;
    }

    @Override
    public void run() {
        super.run();
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        // No callback means nothing is sent and nothing is reported.
        if (callback == null) return;
        callback.onTaskStarted();

        TaskResult result = new TaskResult();
        // Starting value: neither 101 nor 102 applies, and no reply has been parsed yet.
        result.statusCode = -1;

        new ArrayList<>();
        if (!NetUtils.isNetworkAvailable(context)) {
            result.statusCode = 101;
            callback.onResult(result);
            return;
        }

        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("purchase_order_guid", String.valueOf(purchaseOrderGuid)));
        params.add(new BasicNameValuePair("entity_guid", String.valueOf(purchaseEntity.entityGuid)));
        params.add(new BasicNameValuePair("sale_price", String.valueOf(purchaseEntity.salePrice)));
        // Count is formatted with Utils.formatNumber, while every other number here uses
        // String.valueOf.
        params.add(new BasicNameValuePair("purchase_count", Utils.formatNumber(purchaseEntity.count)));
        params.add(new BasicNameValuePair("purchase_price", String.valueOf(purchaseEntity.price)));
        params.add(new BasicNameValuePair("unit_price", String.valueOf(purchaseEntity.totalPrice)));
        // String.valueOf turns a null name into the text "null", and the same holds for model,
        // category and remark. car_model is passed through unchanged instead.
        params.add(new BasicNameValuePair("entity_name", String.valueOf(purchaseEntity.entityName)));
        params.add(new BasicNameValuePair("entity_model", String.valueOf(purchaseEntity.entityModel)));
        params.add(new BasicNameValuePair("car_model", purchaseEntity.carModel));
        params.add(new BasicNameValuePair("entity_category", String.valueOf(purchaseEntity.categoryName)));
        params.add(new BasicNameValuePair("remark", String.valueOf(purchaseEntity.remark)));

        String url = String.format("%s/storage/api/v2/add_purchase_entity/", ApiPaths.preServerUrl);
        String content = NetUtils.postFormWithContext(context, url, params);
        // TextUtils.isEmpty is true for both null and "", so either reply is reported as 102.
        if (TextUtils.isEmpty(content)) {
            result.statusCode = 102;
            callback.onResult(result);
            return;
        }

        // If parsing throws, the result keeps whatever readFromJson had set, or -1 if the text
        // itself was not valid JSON, and it still reaches handleResult.
        try {
            JSONObject json = new JSONObject(content);
            result.readFromJson(json);
        } catch (Exception e) {
        }
        callback.handleResult(result);
    }
}
