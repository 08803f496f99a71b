/*
 * Asks the server to create a purchase order for a named provider and hands back the new order's
 * guid. run() first checks connectivity and then posts provider_name. Each exit after the
 * null-callback check passes the ConfirmCallback a TaskResult and a long guid, which is -1 unless
 * a 200 reply carried purchase_order_guid.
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

public class CreatePurchaseOrderTask extends Thread {
    private final Context context;
    private final ConfirmCallback callback;
    private final String providerName;

    public CreatePurchaseOrderTask(Context context, ConfirmCallback callback, String providerName) {
        this.context = context;
        this.callback = callback;
        this.providerName = providerName;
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
        // 101 marks the no-network exit; no request is made.
        if (!NetUtils.isNetworkAvailable(context)) {
            result.statusCode = 101;
            callback.onResult(result, -1L);
            return;
        }

        List<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("provider_name", providerName));
        String url = String.format("%s/storage/api/create_purchase_order/", ApiPaths.preServerUrl);
        content = NetUtils.postFormWithContext(context, url, params);
        if (TextUtils.isEmpty(content)) {
            result.statusCode = 102;
            callback.onResult(result, -1L);
            return;
        }
        // Stays -1 unless the reply parses with status 200; a 200 reply missing
        // purchase_order_guid throws into the catch and still leaves -1.
        long purchaseOrderGuid = -1L;
        try {
            JSONObject object = new JSONObject(content);
            result.readFromJson(object);

            if (result.statusCode == 200) {
                purchaseOrderGuid = object.getLong("purchase_order_guid");
            }
        } catch (Exception e) {
        }
        // Parsing errors are caught above, so this runs for every non-empty reply.
        callback.handleResult(result, purchaseOrderGuid);
    }
}
