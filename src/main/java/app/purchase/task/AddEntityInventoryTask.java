/*
 * Posts one inventory entity's guid, formatted count and optional remark to the v2
 * entity_inventory endpoint on a background thread, and reports a TaskResult to the
 * ConfirmCallback. Failures that happen before any reply go through onResult with a preset status.
 * A reply that arrives, whether it parses or not, always goes through handleResult.
 */
package app.purchase.task;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import com.draveto.auto.ApiPaths;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.model.InventoryEntity;
import com.draveto.auto.util.NetUtils;
import com.draveto.auto.util.Utils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import app.callback.ConfirmCallback;

public class AddEntityInventoryTask extends Thread {
    private final InventoryEntity entity;
    private final ConfirmCallback listener;
    private final Context context;

    public AddEntityInventoryTask(Context context, ConfirmCallback listener, InventoryEntity entity) {
        this.context = context;
        this.listener = listener;
        this.entity = entity;
    }

    @Override
    public void run() {
        super.run();
        // This lowers the priority of whichever thread executes run, so start the task with
        // start(); calling run() directly would slow the caller's own thread.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        // Without a listener no result can be delivered, so the task returns before onTaskStarted
        // and sends no request.
        if (listener == null) {
            return;
        }
        listener.onTaskStarted();

        TaskResult result = new TaskResult();
        result.statusCode = -1;

        ArrayList<NameValuePair> params = new ArrayList<>();

        if (!NetUtils.isNetworkAvailable(context)) {
            result.statusCode = 101;
            listener.onResult(result);
            return;
        }

        params.add(new BasicNameValuePair("entity_guid", String.valueOf(entity.guid)));
        params.add(new BasicNameValuePair("count", Utils.formatNumber(entity.count)));
        // A null or empty remark leaves the key out of the form instead of sending a blank value.
        if (!TextUtils.isEmpty(entity.remark)) {
            params.add(new BasicNameValuePair("remark", entity.remark));
        }

        String response = NetUtils.postFormWithContext(context,
                String.format("%s/storage/api/v2/entity_inventory/", ApiPaths.preServerUrl),
                params);

        // A null or empty reply from postFormWithContext becomes status 102, sent through
        // onResult.
        if (TextUtils.isEmpty(response)) {
            result.statusCode = 102;
            listener.onResult(result);
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(response);
            result.readFromJson(jsonObject);
        } catch (Exception ignored) {
        }
        listener.handleResult(result);
    }
}
