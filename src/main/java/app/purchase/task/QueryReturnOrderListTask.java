/*
 * Queries either the debt or the temporary return-order list, depending on the debt flag, and
 * converts each entry of return_order_list into a ReturnOrder. run() checks the network and posts
 * an empty form. It reports a TaskResult plus the list to the ConfirmCallback, through onResult
 * for the no-network (101) and empty-body (102) exits and through handleResult otherwise.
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
import org.json.JSONArray;
import org.json.JSONObject;

public class QueryReturnOrderListTask extends Thread {
    private final Context context;
    private final ConfirmCallback callback;
    /**
     * Picks the endpoint: true for query_debt_return_order_list, false for
     * query_temp_return_order_list.
     */
    private final boolean debt;

    public QueryReturnOrderListTask(Context context, ConfirmCallback callback, boolean debt) {
        this.context = context;
        this.callback = callback;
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
        // Handed to the callback on each exit, so it is non-null even when nothing was loaded.
        List<ReturnOrder> items = new ArrayList<>();
        String content = null;

        result.statusCode = -1;
        if (!NetUtils.isNetworkAvailable(context)) {
            result.statusCode = 101;
            callback.onResult(result, items);
            return;
        }

        List<BasicNameValuePair> params = new ArrayList<>();
        String postfix = debt ? "/query_debt_return_order_list/" : "/query_temp_return_order_list/";
        String url = String.format("%s/storage/api%s", ApiPaths.preServerUrl, postfix);
        content = NetUtils.postFormWithContext(context, url, params);
        if (TextUtils.isEmpty(content)) {
            result.statusCode = 102;
            callback.onResult(result, items);
            return;
        }
        try {
            JSONObject object = new JSONObject(content);
            result.readFromJson(object);

            // The list is read only on status 200; any other status leaves items empty.
            if (result.statusCode == 200) {
                JSONArray array = object.getJSONArray("return_order_list");
                for (int i = 0; i < array.length(); i++) {
                    ReturnOrder item = new ReturnOrder();
                    // A failing entry stops the loop, but the entries before it stay in items.
                    item.readFromJson(array.getJSONObject(i));
                    items.add(item);
                }
            }
        } catch (Exception e) {
        }
        callback.handleResult(result, items);
    }
}
