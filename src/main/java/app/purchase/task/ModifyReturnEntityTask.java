/*
 * Updates one return-entity line by posting its guid, formatted count, unit price and total price
 * to the v2 modify_return_entity endpoint from a background thread, then reports to the
 * ConfirmCallback. onResult carries status 101 or 102 for the two early exits. handleResult
 * carries whatever the server reply filled in.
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
import app.ui2.EntityLineItem;

public class ModifyReturnEntityTask extends Thread {
    private final EntityLineItem returnEntity;
    private final ConfirmCallback listener;
    private final Context context;

    public ModifyReturnEntityTask(Context context, ConfirmCallback listener, EntityLineItem returnEntity) {
        this.context = context;
        this.listener = listener;
        this.returnEntity = returnEntity;
    }

    @Override
    public void run() {
        super.run();
        // This is applied to the current thread, so run must execute on the started thread.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        if (listener == null) {
            return;
        }
        listener.onTaskStarted();

        TaskResult result = new TaskResult();
        result.statusCode = -1;

        ArrayList<NameValuePair> params = new ArrayList<>();

        // No network: status 101, and nothing is posted.
        if (!NetUtils.isNetworkAvailable(context)) {
            result.statusCode = 101;
            listener.onResult(result);
            return;
        }

        // This key is return_entity_guid, while DeleteReturnEntityTask uses entity_return_guid.
        params.add(new BasicNameValuePair("return_entity_guid", String.valueOf(returnEntity.guid)));
        params.add(new BasicNameValuePair("count", Utils.formatNumber(returnEntity.count)));
        // unit_price comes from originalUnitPrice and total_price from price; only the count goes
        // through Utils.formatNumber.
        params.add(new BasicNameValuePair("unit_price", String.valueOf(returnEntity.originalUnitPrice)));
        params.add(new BasicNameValuePair("total_price", String.valueOf(returnEntity.price)));

        String response = NetUtils.postFormWithContext(context,
                String.format("%s/storage/api/v2/modify_return_entity/", ApiPaths.preServerUrl),
                params);

        if (TextUtils.isEmpty(response)) {
            result.statusCode = 102;
            listener.onResult(result);
            return;
        }

        // Replies that cannot be parsed leave status -1 for handleResult.
        try {
            JSONObject jsonObject = new JSONObject(response);
            result.readFromJson(jsonObject);
        } catch (Exception ignored) {
        }
        listener.handleResult(result);
    }
}
