/*
 * Updates a purchase line item, identified by its guid, through the v2 modify_purchase_entity
 * endpoint on a background thread. After a connectivity check it posts the item's sale price,
 * category, car model, formatted count, purchase price, remark and totalPrice. It then reports a
 * TaskResult to the ConfirmCallback: onResult for preset failures, or handleResult once a reply
 * arrives.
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

public class ModifyPurchaseEntityTask extends Thread {
    private final OrderEntityItem purchaseEntity;
    private final ConfirmCallback listener;
    private final Context context;

    public ModifyPurchaseEntityTask(Context context, ConfirmCallback listener, OrderEntityItem purchaseEntity) {
        this.context = context;
        this.listener = listener;
        this.purchaseEntity = purchaseEntity;
    }

    @Override
    public void run() {
        super.run();
        // Priority is set on the running thread, so start the task rather than calling run.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        if (listener == null) {
            return;
        }
        listener.onTaskStarted();

        TaskResult result = new TaskResult();
        result.statusCode = -1;

        ArrayList<NameValuePair> params = new ArrayList<>();

        // Status 101 when isNetworkAvailable is false; nothing is posted.
        if (!NetUtils.isNetworkAvailable(context)) {
            result.statusCode = 101;
            listener.onResult(result);
            return;
        }

        // Unlike AddPurchaseEntityTask2, this form carries neither entity_name nor entity_model.
        params.add(new BasicNameValuePair("purchase_entity_guid", String.valueOf(purchaseEntity.guid)));
        params.add(new BasicNameValuePair("sale_price", String.valueOf(purchaseEntity.salePrice)));
        params.add(new BasicNameValuePair("category_name", purchaseEntity.categoryName));
        params.add(new BasicNameValuePair("car_model", purchaseEntity.carModel));
        params.add(new BasicNameValuePair("purchase_count", Utils.formatNumber(purchaseEntity.count)));
        params.add(new BasicNameValuePair("purchase_price", String.valueOf(purchaseEntity.price)));
        params.add(new BasicNameValuePair("remark", purchaseEntity.remark));
        // unit_price takes totalPrice rather than price, the same pairing as in
        // AddPurchaseEntityTask2.
        params.add(new BasicNameValuePair("unit_price", String.valueOf(purchaseEntity.totalPrice)));

        String response = NetUtils.postFormWithContext(context,
                String.format("%s/storage/api/v2/modify_purchase_entity/", ApiPaths.preServerUrl),
                params);

        // A null or empty reply is reported as status 102 through onResult.
        if (TextUtils.isEmpty(response)) {
            result.statusCode = 102;
            listener.onResult(result);
            return;
        }

        // Invalid JSON is swallowed, leaving status -1 for handleResult.
        try {
            JSONObject jsonObject = new JSONObject(response);
            result.readFromJson(jsonObject);
        } catch (Exception ignored) {
        }
        listener.handleResult(result);
    }
}
