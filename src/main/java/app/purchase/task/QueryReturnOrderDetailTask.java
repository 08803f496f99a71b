/*
 * Loads the detail of one return order by guid and fills a ReturnOrder from the return_order
 * object in the reply. The ReturnOrder is created up front and passed to each callback call, so
 * callers get a non-null object. That object is populated only when the status is 200.
 */
package app.purchase.task;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import app.callback.ConfirmCallback;
import model.ReturnOrder;

import com.draveto.auto.ApiPaths;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.NetUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class QueryReturnOrderDetailTask extends Thread {
    private final Context context;
    private final ConfirmCallback callback;
    private final long returnOrderGuid;

    public QueryReturnOrderDetailTask(Context context, ConfirmCallback callback, long returnOrderGuid) {
        this.context = context;
        this.callback = callback;
        this.returnOrderGuid = returnOrderGuid;
    }

    @Override
    public void run() {
        super.run();
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        if (callback == null)
            return;
        callback.onTaskStarted();

        TaskResult result = new TaskResult();
        // Created before any exit so the no-network and empty-body paths can hand back the same
        // unfilled object.
        ReturnOrder item = new ReturnOrder();
        String content = null;

        result.statusCode = -1;
        if (!NetUtils.isNetworkAvailable(context)) {
            result.statusCode = 101;
            callback.onResult(result, item);
            return;
        }

        List<BasicNameValuePair> params = new ArrayList<>();
        // returnOrderGuid is a primitive long, so there is no null case, and any value is posted
        // as its decimal string.
        params.add(new BasicNameValuePair("return_order_guid", String.valueOf(returnOrderGuid)));
        String url = String.format("%s/storage/api/query_return_order_detail/", ApiPaths.preServerUrl);
        content = NetUtils.postFormWithContext(context, url, params);
        if (TextUtils.isEmpty(content)) {
            result.statusCode = 102;
            callback.onResult(result, item);
            return;
        }
        try {
            JSONObject object = new JSONObject(content);
            result.readFromJson(object);

            if (result.statusCode == 200) {
                // If return_order is missing, getJSONObject throws and the catch swallows it, so
                // handleResult gets status 200 with the ReturnOrder still unfilled.
                item.readFromJson(object.getJSONObject("return_order"));
            }
        } catch (Exception e) {
        }
        callback.handleResult(result, item);
    }
}
