/*
 * Settles several selected return orders with one payment type in a single batch request on a
 * background thread. The form carries pay_type_guid plus one return_order_guid_list[] value per
 * order. The ConfirmCallback hears onTaskStarted first, then onResult for an empty body or
 * handleResult once the JSON reply has been read.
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

public class BatchDebtReturnOrderTask extends Thread {
    private final Context context;
    private final ConfirmCallback callback;

    /**
     * Raw list; run() casts each element to SelectableItem and reads only its linkedGuid.
     */
    private final List returnOrders;
    private final PayItem payItem;

    public BatchDebtReturnOrderTask(Context context, ConfirmCallback callback, PayItem payItem, List returnOrders) {
        this.context = context;
        this.callback = callback;
        this.returnOrders = returnOrders;
        this.payItem = payItem;
    }

    @Override
    public void run() {
        super.run();
        // Background priority keeps this network work from competing with the UI thread.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        if (callback == null)
            return;
        callback.onTaskStarted();

        TaskResult result = new TaskResult();
        String content = null;

        result.statusCode = -1;
        List<BasicNameValuePair> params = new ArrayList<>();
        // payItem must be non-null; otherwise this throws after onTaskStarted has fired.
        params.add(new BasicNameValuePair("pay_type_guid", String.valueOf(payItem.pay_type_guid)));
        for (int i = 0, size = returnOrders.size(); i < size; i++) {
            SelectableItem item = (SelectableItem) returnOrders.get(i);
            params.add(new BasicNameValuePair("return_order_guid_list[]", String.valueOf(item.linkedGuid)));
        }
        String url = String.format("%s/storage/api/batch_debt_return_order/", ApiPaths.preServerUrl);
        content = NetUtils.postFormWithContext(context, url, params);
        if (TextUtils.isEmpty(content)) {
            // 102 flags a reply with no body, and this path skips parsing entirely.
            result.statusCode = 102;
            callback.onResult(result);
            return;
        }
        try {
            JSONObject object = new JSONObject(content);
            result.readFromJson(object);
        } catch (Exception e) {
        }
        callback.handleResult(result);
    }
}
