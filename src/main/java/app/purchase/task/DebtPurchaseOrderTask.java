/*
 * Posts one purchase order guid to the debt endpoint on a background thread and reports the server
 * status to a ConfirmCallback. No connectivity check is made first. An empty reply goes to
 * onResult with 102, and any other reply is parsed and passed to handleResult.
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

public class DebtPurchaseOrderTask extends Thread {
    private final Context context;
    private final ConfirmCallback callback;

    /**
     * Boxed Long that must be non-null, since run() calls toString() on it after onTaskStarted.
     */
    private final Long purchaseOrderGuid;

    public DebtPurchaseOrderTask(Context context, ConfirmCallback callback, Long purchaseOrderGuid) {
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
        String content = null;

        result.statusCode = -1;
        List<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("purchase_order_guid", purchaseOrderGuid.toString()));
        String url = String.format("%s/storage/api/debt_purchase_order/", ApiPaths.preServerUrl);
        content = NetUtils.postFormWithContext(context, url, params);
        if (TextUtils.isEmpty(content)) {
            result.statusCode = 102;
            callback.onResult(result);
            return;
        }
        try {
            // If the body is not JSON, statusCode stays -1 and handleResult still fires.
            JSONObject object = new JSONObject(content);
            result.readFromJson(object);
        } catch (Exception e) {
        }
        callback.handleResult(result);
    }
}
