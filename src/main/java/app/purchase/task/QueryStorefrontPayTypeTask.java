/*
 * Loads the storefront's payment types and builds a PartyInfo for each entry of pay_type_list. Two
 * form fields shape the query: exclude_thirdpay comes from the constructor, and
 * exclude_purchase_offer comes from setPurchaseOffer, which must be called before start() to take
 * effect. The result and list go to a StorefrontPayTypeCallback, via onResult on the no-network
 * and empty-body exits and via handleResult after parsing.
 */
package app.purchase.task;

import android.content.Context;
import android.text.TextUtils;

import app.callback.ConfirmCallback;
import app.ui2.PartyInfo;

import com.draveto.auto.ApiPaths;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.NetUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class QueryStorefrontPayTypeTask extends Thread {

    private final Context context;
    private final StorefrontPayTypeCallback callback;
    /**
     * Set once by the constructor; the two-argument constructor passes false.
     */
    private boolean excludeThirdPay;
    /**
     * Null until setPurchaseOffer is called; a null or empty value is sent as "1".
     */
    private String purchaseOffer;

    public QueryStorefrontPayTypeTask(Context context, StorefrontPayTypeCallback callback) {
        this(context, callback, false);
    }

    /**
     * Only values set before start() are certain to be seen by run().
     */
    public void setPurchaseOffer(String purchaseOffer) {
        this.purchaseOffer = purchaseOffer;
    }

    public QueryStorefrontPayTypeTask(Context context, StorefrontPayTypeCallback callback, boolean excludeThirdPay) {
        this.context = context;
        this.callback = callback;
        this.excludeThirdPay = excludeThirdPay;
    }

    /**
     * Empty abstract subtype of ConfirmCallback; both constructors require it in place of a plain
     * ConfirmCallback.
     */
    public abstract static class StorefrontPayTypeCallback extends ConfirmCallback {

    }

    @Override
    public void run() {
        super.run();
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

        if (callback == null)
            return;
        callback.onTaskStarted();

        TaskResult result = new TaskResult();
        List<PartyInfo> items = new ArrayList<>();
        String content = null;

        result.statusCode = -1;
        if (!NetUtils.isNetworkAvailable(context)) {
            result.statusCode = 101;
            callback.onResult(result, items);
            return;
        }

        List<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("exclude_thirdpay", excludeThirdPay ? "1" : "0"));
        // A null or empty offer sends "1"; any other value is sent unchanged as this field's
        // value.
        params.add(new BasicNameValuePair("exclude_purchase_offer", TextUtils.isEmpty(purchaseOffer) ? "1" : purchaseOffer));
        // The API segment is a second format argument, giving preServerUrl followed by
        // /carwashing/api/query_storefront_pay_type/.
        String url = String.format("%s%s/query_storefront_pay_type/", ApiPaths.preServerUrl, "/carwashing/api");
        content = NetUtils.postFormWithContext(context, url, params);
        if (TextUtils.isEmpty(content)) {
            result.statusCode = 102;
            callback.onResult(result, items);
            return;
        }
        try {
            JSONObject object = new JSONObject(content);
            result.readFromJson(object);

            if (result.statusCode == 200) {
                JSONArray array = object.getJSONArray("pay_type_list");
                for (int i = 0; i < array.length(); i++) {
                    PartyInfo item = new PartyInfo();
                    item.readFromJson(array.getJSONObject(i));
                    items.add(item);
                }
            }
        } catch (Exception e) {
        }
        callback.handleResult(result, items);
    }
}
