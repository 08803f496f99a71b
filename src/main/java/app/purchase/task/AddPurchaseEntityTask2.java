/*
 * Adds a line item to the purchase order given by purchaseOrderGuid through the
 * add_purchase_entity_with_create endpoint. It sends the item's names, models, category, prices,
 * formatted count and remark as one form post from a background thread. Connectivity is checked
 * first. The outcome reaches the ConfirmCallback through onResult on an early failure, or through
 * handleResult once the server replies.
 */
package app.purchase.task;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import com.draveto.auto.ApiPaths;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.NetUtils;
import com.draveto.auto.util.Utils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import app.callback.ConfirmCallback;
import app.ui2.OrderEntityItem;

public class AddPurchaseEntityTask2 extends Thread {
    private final OrderEntityItem purchaseEntity;
    private final ConfirmCallback listener;
    private final Context context;
    /**
     * Guid of the order that receives the item; it is sent as purchase_order_guid.
     */
    private long purchaseOrderGuid;

    public AddPurchaseEntityTask2(Context context, ConfirmCallback listener, long purchaseOrderGuid,
                                  OrderEntityItem purchaseEntity) {
        this.context = context;
        this.listener = listener;
        this.purchaseOrderGuid = purchaseOrderGuid;
        this.purchaseEntity = purchaseEntity;
    }

    @Override
    public void run() {
        super.run();
        // Affects the executing thread, so launch the task with start() to leave the caller's
        // priority unchanged.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        if (listener == null) {
            return;
        }
        listener.onTaskStarted();

        TaskResult result = new TaskResult();
        result.statusCode = -1;

        ArrayList<NameValuePair> params = new ArrayList<>();

        // When the network is unavailable, status 101 goes through onResult and nothing is posted.
        if (!NetUtils.isNetworkAvailable(context)) {
            result.statusCode = 101;
            listener.onResult(result);
            return;
        }

        params.add(new BasicNameValuePair("purchase_order_guid", String.valueOf(purchaseOrderGuid)));
        params.add(new BasicNameValuePair("entity_name", purchaseEntity.entityName));
        params.add(new BasicNameValuePair("entity_model", purchaseEntity.entityModel));
        params.add(new BasicNameValuePair("car_model", purchaseEntity.carModel));
        params.add(new BasicNameValuePair("category_name", purchaseEntity.categoryName));
        // Prices are turned into text with String.valueOf; only the count passes through
        // Utils.formatNumber.
        params.add(new BasicNameValuePair("sale_price", String.valueOf(purchaseEntity.salePrice)));
        params.add(new BasicNameValuePair("purchase_count", Utils.formatNumber(purchaseEntity.count)));
        // purchase_price is filled from the item's price field, and unit_price below is filled
        // from totalPrice, not from price.
        params.add(new BasicNameValuePair("purchase_price", String.valueOf(purchaseEntity.price)));
        params.add(new BasicNameValuePair("remark", purchaseEntity.remark));
        params.add(new BasicNameValuePair("unit_price", String.valueOf(purchaseEntity.totalPrice)));

        String response = NetUtils.postFormWithContext(context,
                String.format("%s/storage/api/v2/add_purchase_entity_with_create/", ApiPaths.preServerUrl),
                params);

        // A null or empty reply becomes status 102, sent through onResult.
        if (TextUtils.isEmpty(response)) {
            result.statusCode = 102;
            listener.onResult(result);
            return;
        }

        // A parse failure is swallowed, so handleResult may receive status -1 or a partly filled
        // result.
        try {
            JSONObject jsonObject = new JSONObject(response);
            result.readFromJson(jsonObject);
        } catch (Exception ignored) {
        }
        listener.handleResult(result);
    }
}
