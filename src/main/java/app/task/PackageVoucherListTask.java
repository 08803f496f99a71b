/*
 * Loads the package voucher list from the server and hands PackageVoucher items to a
 * ConfirmCallback. A null or empty reply ends early through onResult with code 102. Otherwise the
 * status and the parsed list, possibly empty, go through handleResult.
 */
package app.task;

import android.content.Context;
import android.text.TextUtils;

import com.draveto.auto.ApiPaths;
import com.draveto.auto.customer.data.model.PackageVoucher;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.NetUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import app.callback.ConfirmCallback;

public class PackageVoucherListTask extends Thread {

    private final Context context;
    private final ConfirmCallback callback;

    public PackageVoucherListTask(Context context, ConfirmCallback callback) {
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

        final List<PackageVoucher> data = new ArrayList<>();

        // The endpoint takes no parameters, but an empty list is still posted as the form body.
        ArrayList<BasicNameValuePair> params = new ArrayList<>();

        final String url = String.format("%s%s/query_voucher_package_list/",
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
            // Items are parsed only on status 200; any other code arrives with an empty list.
            if (result.statusCode == 200) {
                JSONArray dataObjects = responseObject.getJSONArray("package_voucher_list");
                for (int i = 0; i < dataObjects.length(); ++i) {
                    PackageVoucher item = new PackageVoucher();
                    item.readFromJson(dataObjects.getJSONObject(i));
                    data.add(item);
                }
            }
        } catch (Exception e) {
            // Parse failures are sent to Umeng analytics rather than dropped. The task then still
            // calls handleResult with the items read so far.
            MobclickAgent.reportError(context, e);
        }

        callback.handleResult(result, data);
    }
}
