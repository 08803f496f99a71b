/*
 * Sends one return order guid to the debt endpoint from a background thread and passes the server
 * status to a ConfirmCallback. An empty reply reaches onResult with status 102. A non-empty reply
 * is parsed into the TaskResult and delivered through handleResult.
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

public class DebtReturnOrderTask extends Thread {
    private final Context context;
    private final ConfirmCallback callback;

    /**
     * Must be non-null: run() converts it with toString(), which would throw after the start
     * notification.
     */
    private final Long returnOrderGuid;

    public DebtReturnOrderTask(Context context, ConfirmCallback callback, Long returnOrderGuid) {
        this.context = context;
        this.callback = callback;
        this.returnOrderGuid = returnOrderGuid;
    }

    @Override
    public void run() {
        super.run();
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        // A null callback ends the task silently, before any request.
        if (callback == null)
            return;
        callback.onTaskStarted();

        TaskResult result = new TaskResult();
        String content = null;

        result.statusCode = -1;
        List<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("return_order_guid", returnOrderGuid.toString()));
        String url = String.format("%s/storage/api/debt_return_order/", ApiPaths.preServerUrl);
        content = NetUtils.postFormWithContext(context, url, params);
        if (TextUtils.isEmpty(content)) {
            result.statusCode = 102;
            callback.onResult(result);
            return;
        }
        try {
            // Only readFromJson reads the reply; a parse failure leaves statusCode at -1.
            JSONObject object = new JSONObject(content);
            result.readFromJson(object);
        } catch (Exception e) {
        }
        callback.handleResult(result);
    }
}
