/*
 * Creates a return order for the given provider name on the server and returns its guid alongside
 * the status. The thread checks the network, posts one form field and parses the JSON reply. Past
 * the null-callback check it answers the ConfirmCallback with a TaskResult and a long, where the
 * long is -1 except on a 200 reply containing return_order_guid.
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

public class CreateReturnOrderTask extends Thread {
    private final Context context;
    private final ConfirmCallback callback;
    private final String providerName;

    public CreateReturnOrderTask(Context context, ConfirmCallback callback, String providerName) {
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
        // Checked before the request is built, giving status 101 and guid -1 without contacting
        // the server.
        if (!NetUtils.isNetworkAvailable(context)) {
            result.statusCode = 101;
            callback.onResult(result, -1L);
            return;
        }

        List<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("provider_name", providerName));
        String url = String.format("%s/storage/api/create_return_order/", ApiPaths.preServerUrl);
        content = NetUtils.postFormWithContext(context, url, params);
        if (TextUtils.isEmpty(content)) {
            result.statusCode = 102;
            callback.onResult(result, -1L);
            return;
        }
        // Read only when readFromJson leaves statusCode at 200; a missing key throws, is caught,
        // and keeps -1.
        long returnOrderGuid = -1L;
        try {
            JSONObject object = new JSONObject(content);
            result.readFromJson(object);

            if (result.statusCode == 200) {
                returnOrderGuid = object.getLong("return_order_guid");
            }
        } catch (Exception e) {
        }
        callback.handleResult(result, returnOrderGuid);
    }
}
