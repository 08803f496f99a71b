/*
 * Fetches all coupons. run posts an empty form to query_coupon_list and, on status 200, parses
 * coupon_list into Coupon objects. The TaskResult and the list then go to the ConfirmCallback. The
 * list is never null: it stays empty on a null or empty response (status 102 via onResult), on a
 * non-200 status, or when parsing fails before the first entry.
 */
package app.task;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import app.callback.ConfirmCallback;

import com.draveto.auto.ApiPaths;
import com.draveto.auto.customer.data.model.Coupon;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.NetUtils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 查询优惠券列表
 */
public class QueryCouponListTask extends Thread {
    private final Context context;
    private final ConfirmCallback callback;

    public QueryCouponListTask(Context context, ConfirmCallback callback) {
        this.context = context;
        this.callback = callback;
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

        final ArrayList<Coupon> couponList = new ArrayList<>();
        // The request carries no form fields.
        final ArrayList<NameValuePair> parameters = new ArrayList<>();

        String url = String.format("%s%s/query_coupon_list/", ApiPaths.preServerUrl, "/carwashing/api");
        String response = NetUtils.postFormWithContext(context, url, parameters);

        // The empty list is passed so the callback never receives null.
        if (TextUtils.isEmpty(response)) {
            result.statusCode = 102;
            callback.onResult(result, couponList);
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(response);
            result.readFromJson(jsonObject);
            // The array is read only on 200; if it is missing or an element fails, the exception
            // is swallowed and handleResult gets the coupons read so far.
            if (result.statusCode == 200) {
                JSONArray jsonArray = jsonObject.getJSONArray("coupon_list");
                for (int i = 0; i < jsonArray.length(); i++) {
                    Coupon data = new Coupon();
                    data.readFromJson(jsonArray.getJSONObject(i));
                    couponList.add(data);
                }
            }
        } catch (Exception ignored) {
        }
        callback.handleResult(result, couponList);
    }
}
