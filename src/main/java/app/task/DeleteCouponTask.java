/*
 * Voids one coupon on the server from a background thread: run posts the coupon id to the
 * delete_coupon endpoint and reports the outcome through the ConfirmCallback. A null or empty
 * response goes to onResult with status 102; any other response is parsed into a TaskResult and
 * passed to handleResult.
 */
package app.task;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import app.callback.ConfirmCallback;

import com.draveto.auto.ApiPaths;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.NetUtils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 作废优惠券任务
 */
public class DeleteCouponTask extends Thread {
    private final Context context;
    private final ConfirmCallback callback;
    private final long couponId;

    public DeleteCouponTask(Context context, ConfirmCallback callback, long couponId) {
        this.context = context;
        this.callback = callback;
        this.couponId = couponId;
    }

    @Override
    public void run() {
        super.run();
        // Background priority keeps the blocking network call from competing with the UI thread
        // for CPU time.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        // With no callback there is nothing to report to, so the request is never sent.
        if (null == callback) {
            return;
        }
        callback.onTaskStarted();

        final TaskResult result = new TaskResult();
        // Stays -1 if the body is not valid JSON, because the parse error below is swallowed.
        result.statusCode = -1;

        ArrayList<NameValuePair> parameters = new ArrayList<>();
        parameters.add(new BasicNameValuePair("coupon_id", String.valueOf(couponId)));

        String url = String.format("%s%s/delete_coupon/", ApiPaths.preServerUrl, "/carwashing/api");
        String response = NetUtils.postFormWithContext(context, url, parameters);

        if (TextUtils.isEmpty(response)) {
            result.statusCode = 102;
            callback.onResult(result);
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(response);
            result.readFromJson(jsonObject);
        } catch (Exception ignored) {
        }
        callback.handleResult(result);
    }
}
