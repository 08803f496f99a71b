/*
 * Loads the voucher list from the server, posting an empty form, and hands Voucher items to a
 * ConfirmCallback. A null or empty reply stops early with 102 through onResult. Otherwise the
 * status and the parsed list go through handleResult.
 */
package app.task;

import android.content.Context;
import android.text.TextUtils;

import com.draveto.auto.ApiPaths;
import com.draveto.auto.customer.data.model.Voucher;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.NetUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import app.callback.ConfirmCallback;

public class VoucherListTask extends Thread {

    private final Context context;
    private final ConfirmCallback callback;

    public VoucherListTask(Context context, ConfirmCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void run() {
        super.run();

        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

        if (callback == null) return;
        callback.onTaskStarted();

        final TaskResult result = new TaskResult();
        result.statusCode = -1;

        // Declared as List, so the callback receives an ArrayList typed only by its interface.
        final List<Voucher> data = new ArrayList<>();

        ArrayList<BasicNameValuePair> params = new ArrayList<>();

        final String url = String.format("%s%s/query_voucher_list/",
                ApiPaths.preServerUrl, "/carwashing/api"
        );
        String response = NetUtils.postFormWithContext(context, url, params);

        if (TextUtils.isEmpty(response)) {
            result.statusCode = 102;
            callback.onResult(result, data);
            return;
        }

        try {
            JSONObject responseObject = new JSONObject(response);
            result.readFromJson(responseObject);
            // Only status 200 fills the list; other codes reach the callback with the server's
            // status and an empty list.
            if (result.statusCode == 200) {
                JSONArray dataObjects = responseObject.getJSONArray("voucher_list");
                for (int i = 0; i < dataObjects.length(); ++i) {
                    Voucher item = new Voucher();
                    item.readFromJson(dataObjects.getJSONObject(i));
                    data.add(item);
                }
            }
        } catch (Exception e) {
            // Parse errors are reported to Umeng analytics, and handleResult still runs with the
            // vouchers read before the failure; a malformed fifth entry leaves four.
            MobclickAgent.reportError(context, e);
        }

        callback.handleResult(result, data);
    }
}
