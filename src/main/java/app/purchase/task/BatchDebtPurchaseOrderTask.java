/*
 * Settles several selected purchase orders with one payment type in a single batch request, run on
 * a background thread. run() builds the form from the PayItem and the order list and posts it. It
 * reports to the ConfirmCallback through onResult when the reply body is empty, or through
 * handleResult after parsing the JSON.
 */
package app.purchase.task;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import app.callback.ConfirmCallback;
import app.ui2.SelectableItem;

import com.draveto.auto.ApiPaths;
import com.draveto.auto.business.data.model.PayItem;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.NetUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class BatchDebtPurchaseOrderTask extends Thread {
    private final Context context;
    private final ConfirmCallback callback;

    /**
     * Raw list whose elements must all be SelectableItem; any other element type fails the cast in
     * run().
     */
    private final List purchaseOrders;
    private final PayItem payItem;

    public BatchDebtPurchaseOrderTask(Context context, ConfirmCallback callback, PayItem payItem, List purchaseOrders) {
        this.context = context;
        this.callback = callback;
        this.purchaseOrders = purchaseOrders;
        this.payItem = payItem;
    }

    @Override
    public void run() {
        super.run();
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        // Without a callback nothing can be reported, so the task ends before any request is made.
        if (callback == null)
            return;
        callback.onTaskStarted();

        TaskResult result = new TaskResult();
        String content = null;

        result.statusCode = -1;
        List<BasicNameValuePair> params = new ArrayList<>();
        // payItem must be non-null here; a null one throws after onTaskStarted has already fired.
        params.add(new BasicNameValuePair("pay_type_guid", String.valueOf(payItem.pay_type_guid)));
        for (int i = 0, size = purchaseOrders.size(); i < size; i++) {
            SelectableItem item = (SelectableItem) purchaseOrders.get(i);
            // The key repeats once per order: linkedGuid 11 and 12 give
            // purchase_order_guid_list[]=11 and purchase_order_guid_list[]=12, and an empty list
            // sends only pay_type_guid.
            params.add(new BasicNameValuePair("purchase_order_guid_list[]", String.valueOf(item.linkedGuid)));
        }
        String url = String.format("%s/storage/api/batch_debt_purchase_order/", ApiPaths.preServerUrl);
        content = NetUtils.postFormWithContext(context, url, params);
        if (TextUtils.isEmpty(content)) {
            result.statusCode = 102;
            callback.onResult(result);
            return;
        }
        // If the body is not valid JSON, the exception is swallowed and handleResult then gets
        // statusCode still at -1.
        try {
            JSONObject object = new JSONObject(content);
            result.readFromJson(object);
        } catch (Exception e) {
        }
        callback.handleResult(result);
    }
}
