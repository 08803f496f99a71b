/*
 * Fetches one coupon's details by id from query_coupon_detail. On status 200 the top-level
 * response object is parsed into a CouponDetail, and the callback receives both the TaskResult and
 * that detail. A null or empty response goes to onResult with status 102; otherwise handleResult
 * is called even when parsing failed.
 */
package app.task;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import app.callback.ConfirmCallback;

import com.draveto.auto.ApiPaths;
import com.draveto.auto.customer.data.model.CouponDetail;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.NetUtils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class QueryCouponDetailTask extends Thread {
    private final Context context;
    private final ConfirmCallback callback;
    private final long couponId;

    public QueryCouponDetailTask(Context context, ConfirmCallback callback, long couponId) {
        this.context = context;
        this.callback = callback;
        this.couponId = couponId;
    }

    @Override
    public void run() {
        super.run();
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        if (null == callback) {
            return;
        }
        callback.onTaskStarted();

        final TaskResult result = new TaskResult();
        result.statusCode = -1;

        // Created up front so the callback receives a non-null CouponDetail on the 102 path and
        // for non-200 statuses.
        CouponDetail data = new CouponDetail();
        ArrayList<NameValuePair> parameters = new ArrayList<>();
        // The coupon is identified by the form key id.
        parameters.add(new BasicNameValuePair("id", String.valueOf(couponId)));

        String url = String.format("%s%s/query_coupon_detail/", ApiPaths.preServerUrl, "/carwashing/api");
        String response = NetUtils.postFormWithContext(context, url, parameters);

        if (TextUtils.isEmpty(response)) {
            result.statusCode = 102;
            callback.onResult(result, data);
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(response);
            result.readFromJson(jsonObject);
            if (result.statusCode == 200) {
                // A fresh object replaces the placeholder before parsing; if readFromJson throws
                // partway, handleResult receives this partly filled object.
                data = new CouponDetail();
                data.readFromJson(jsonObject);
            }
        } catch (Exception ignored) {
        }
        callback.handleResult(result, data);
    }
}
