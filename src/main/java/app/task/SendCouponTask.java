/*
 * Sends a coupon to a set of cars by posting the fields of a SendCoupon as a form, and on success
 * returns the share link the server issues. run builds the form and posts it. It then passes
 * either the 102 failure through onResult or the status and the link through handleResult.
 */
package app.task;

import android.content.Context;
import android.text.TextUtils;

import com.draveto.auto.ApiPaths;
import com.draveto.auto.customer.data.model.SendCoupon;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.NetUtils;
import com.draveto.auto.util.Utils;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import app.callback.ConfirmCallback;

public class SendCouponTask extends Thread {

    private final Context context;
    private final ConfirmCallback callback;
    /**
     * Its fields, including plate_num_list, are dereferenced while building the form, so it and
     * that list must be non-null.
     */
    private final SendCoupon coupon;

    public SendCouponTask(Context context, ConfirmCallback callback, SendCoupon coupon) {
        this.context = context;
        this.callback = callback;
        this.coupon = coupon;
    }

    @Override
    public void run() {
        super.run();

        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

        if (callback == null) return;
        callback.onTaskStarted();

        final TaskResult result = new TaskResult();
        result.statusCode = -1;

        String data = "";

        ArrayList<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("name", coupon.name));
        // price goes through Utils.formatNumber rather than String.valueOf, so its text form is
        // decided by that helper.
        params.add(new BasicNameValuePair("price", Utils.formatNumber(coupon.price)));
        params.add(new BasicNameValuePair("count", String.valueOf(coupon.count)));
        params.add(new BasicNameValuePair("expire_dt", coupon.expire_dt));
        params.add(new BasicNameValuePair("target_type", String.valueOf(coupon.target_type)));
        params.add(new BasicNameValuePair("category_guid", String.valueOf(coupon.category_guid)));
        params.add(new BasicNameValuePair("card_num", coupon.card_num));
        params.add(new BasicNameValuePair("remark", coupon.remark));
        // A null or empty picture list is sent as "[]", so this field is never blank.
        params.add(new BasicNameValuePair("pic_list", TextUtils.isEmpty(coupon.piclistJson) ? "[]" : coupon.piclistJson));
        // Each plate becomes its own "plate_num_list[]" pair, the repeated-key form for an array.
        // Three plates give three pairs, and an empty list adds none.
        for (String plate : coupon.plate_num_list) {
            params.add(new BasicNameValuePair("plate_num_list[]", plate));
        }

        final String url = String.format("%s%s/send_coupon/",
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
            if (result.statusCode == 200) {
                // optString yields "" when share_url is absent. data is therefore "" on any
                // non-200 status, on a parse failure, or when the link is missing.
                data = responseObject.optString("share_url");
            }
        } catch (Exception ignore) {
        }

        callback.handleResult(result, data);
    }
}
