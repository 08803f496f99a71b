/*
 * Records one purchase order on the server, with the debt flag passed along, and reports only the
 * status to a ConfirmCallback. run() checks connectivity, then posts the guid, the flag as 1 or 0,
 * and a remark field. It calls onResult on the 101 and 102 exits, or handleResult after parsing
 * the reply.
 */
package app.purchase.task;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import app.callback.ConfirmCallback;

import com.draveto.auto.ApiPaths;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.NetUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class RecordPurchaseOrderTask extends Thread {
    private final Context context;
    private final ConfirmCallback callback;

    private long purchaseOrderGuid;
    /**
     * Sent as "1" when true and "0" when false.
     */
    private final boolean debt;

    public RecordPurchaseOrderTask(Context context, ConfirmCallback callback, long purchaseOrderGuid, boolean debt) {
        this.context = context;
        this.callback = callback;
        this.purchaseOrderGuid = purchaseOrderGuid;
        this.debt = debt;
    }

    @Override
    public void run() {
        super.run();
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        if (callback == null)
            return;
        callback.onTaskStarted();

        TaskResult result = new TaskResult();
        new ArrayList<>();
        String content = null;

        result.statusCode = -1;
        if (!NetUtils.isNetworkAvailable(context)) {
            result.statusCode = 101;
            callback.onResult(result);
            return;
        }

        List<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("purchase_order_guid", String.valueOf(purchaseOrderGuid)));
        params.add(new BasicNameValuePair("debt", debt ? "1" : "0"));
        // The remark field is always posted, with a constant empty value.
        params.add(new BasicNameValuePair("remark", ""));
        String url = String.format("%s/storage/api/record_purchase_order/", ApiPaths.preServerUrl);
        content = NetUtils.postFormWithContext(context, url, params);
        if (TextUtils.isEmpty(content)) {
            result.statusCode = 102;
            callback.onResult(result);
            return;
        }
        try {
            JSONObject object = new JSONObject(content);
            // Nothing beyond what TaskResult.readFromJson takes is read from the reply; a non-JSON
            // reply leaves statusCode at -1.
            result.readFromJson(object);
        } catch (Exception e) {
        }
        callback.handleResult(result);
    }
}
