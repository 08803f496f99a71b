/*
 * Asks the delete_temp_purchase_order endpoint to remove the purchase order whose guid was given
 * at construction. It posts from a background thread and reports to the ConfirmCallback. The order
 * of calls is onTaskStarted, the post, then onResult with status 102 for an empty reply, or
 * handleResult with whatever the JSON reply filled in.
 */
package app.purchase.task;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import com.draveto.auto.ApiPaths;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.NetUtils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import app.callback.ConfirmCallback;

public class DeleteTempPurchaseOrderTask extends Thread {
    private final ConfirmCallback listener;
    private final Context context;
    private final long purchaseOrderGuid;

    public DeleteTempPurchaseOrderTask(Context context, ConfirmCallback listener, long purchaseOrderGuid) {
        this.context = context;
        this.listener = listener;
        this.purchaseOrderGuid = purchaseOrderGuid;
    }

    @Override
    public void run() {
        super.run();
        // Affects the current thread, so the task must run through start() to keep the caller's
        // priority unchanged.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        if (listener == null) {
            return;
        }
        listener.onTaskStarted();

        TaskResult result = new TaskResult();
        result.statusCode = -1;

        ArrayList<NameValuePair> params = new ArrayList<>();
        // The long guid is sent in decimal form; 0 or any other value is posted as it is.
        params.add(new BasicNameValuePair("purchase_order_guid", String.valueOf(purchaseOrderGuid)));
        String response = NetUtils.postFormWithContext(context,
                String.format("%s/storage/api/delete_temp_purchase_order/", ApiPaths.preServerUrl),
                params);

        if (TextUtils.isEmpty(response)) {
            result.statusCode = 102;
            listener.onResult(result);
            return;
        }

        // Parse errors are dropped, and handleResult then sees status -1.
        try {
            JSONObject jsonObject = new JSONObject(response);
            result.readFromJson(jsonObject);
        } catch (Exception ignored) {
        }
        listener.handleResult(result);
    }
}
