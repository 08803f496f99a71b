/*
 * Fetches the details of one service package by guid into a VipPackageDetails and passes it with
 * the status to the callback. Connectivity is checked first and reported as 101, then an empty
 * reply is reported as 102. Both of these go through onResult with an unfilled details object.
 */
package app.task;

import android.content.Context;
import android.text.TextUtils;

import com.draveto.auto.customer.data.model.VipPackageDetails;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.ApiPaths;
import com.draveto.auto.util.NetUtils;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import app.callback.ConfirmCallback;

public class VipPackageDetailsTask extends Thread {

    private final Context context;
    private final ConfirmCallback callback;
    private final Long guid;

    public VipPackageDetailsTask(Context context, ConfirmCallback callback, Long guid) {
        this.context = context;
        this.callback = callback;
        this.guid = guid;
    }

    @Override
    public void run() {
        super.run();

        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

        if (callback == null) return;
        callback.onTaskStarted();

        final TaskResult result = new TaskResult();
        result.statusCode = -1;

        // The same instance is passed on every path, so the callback never receives null. Its
        // fields are filled only on status 200.
        final VipPackageDetails details = new VipPackageDetails();

        if (!NetUtils.isNetworkAvailable(context)) {
            result.statusCode = 101;
            callback.onResult(result, details);
            return;
        }

        ArrayList<BasicNameValuePair> params = new ArrayList<>();
        // guid is boxed, so String.valueOf would send a null value as the text "null".
        params.add(new BasicNameValuePair("guid", String.valueOf(guid)));

        final String url = String.format("%s%s/query_service_package/",
                ApiPaths.preServerUrl, "/carwashing/api"
        );
        String response = NetUtils.postFormWithContext(context, url, params);

        if (TextUtils.isEmpty(response)) {
            result.statusCode = 102;
            callback.onResult(result, details);
            return;
        }

        try {
            JSONObject responseObject = new JSONObject(response);
            result.readFromJson(responseObject);
            if (result.statusCode == 200) {
                // details reads its fields from the same top-level object the status was read
                // from.
                details.readFromJson(responseObject);
            }
        } catch (Exception ignore) {
        }

        callback.handleResult(result, details);
    }
}
