/*
 * Posts a purchase order guid together with a provider's name to the
 * modify_purchase_order_provider endpoint from a background thread. Connectivity is checked before
 * the post. The result reaches the ConfirmCallback through onResult for a preset failure status,
 * or through handleResult after a reply.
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
import app.ui2.ContactInfo;

public class ModifyPurchaseOrderProviderTask extends Thread {
    private final long purchaseOrderGuid;
    private final ContactInfo provider;
    private final ConfirmCallback listener;
    private final Context context;

    public ModifyPurchaseOrderProviderTask(Context context, ConfirmCallback listener,
                                           long purchaseOrderGuid, ContactInfo provider) {
        this.context = context;
        this.listener = listener;
        this.purchaseOrderGuid = purchaseOrderGuid;
        this.provider = provider;
    }

    @Override
    public void run() {
        super.run();
        // Runs at background priority; this applies to the executing thread, so use start().
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        if (listener == null) {
            return;
        }
        listener.onTaskStarted();

        TaskResult result = new TaskResult();
        result.statusCode = -1;

        ArrayList<NameValuePair> params = new ArrayList<>();

        // No network, as reported by isNetworkAvailable, gives status 101 and skips the post.
        if (!NetUtils.isNetworkAvailable(context)) {
            result.statusCode = 101;
            listener.onResult(result);
            return;
        }

        params.add(new BasicNameValuePair("purchase_order_guid", String.valueOf(purchaseOrderGuid)));
        // Only the name is read from the ContactInfo; the provider's guid and other contact fields
        // are not sent.
        params.add(new BasicNameValuePair("provider_name", provider.name));

        String response = NetUtils.postFormWithContext(context,
                String.format("%s/storage/api/modify_purchase_order_provider/", ApiPaths.preServerUrl),
                params);

        // A null or empty reply gives status 102 through onResult.
        if (TextUtils.isEmpty(response)) {
            result.statusCode = 102;
            listener.onResult(result);
            return;
        }

        // Parsing failures are ignored, and handleResult then gets status -1.
        try {
            JSONObject jsonObject = new JSONObject(response);
            result.readFromJson(jsonObject);
        } catch (Exception ignored) {
        }
        listener.handleResult(result);
    }
}
