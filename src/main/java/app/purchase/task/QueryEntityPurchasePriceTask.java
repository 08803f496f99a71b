/*
 * Background thread that asks the server for an item's most recent purchase price. The price
 * starts at 0.0, and it is replaced only when the reply has status 200 and contains
 * entity.last_purchase_price. Status 101 (no network) and 102 (empty reply) are reported through
 * onResult. Parsed replies are reported through handleResult, always together with a price.
 */
package app.purchase.task;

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
 * 查询商品最近一次采购价格
 */
public class QueryEntityPurchasePriceTask extends Thread {
    private final Context context;
    private final ConfirmCallback callback;

    private final long entityGuid;

    public QueryEntityPurchasePriceTask(Context context, ConfirmCallback callback, long entityGuid){
        this.context = context;
        this.callback = callback;
        this.entityGuid = entityGuid;
    }

    @Override
    public void run() {
        super.run();
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        // A null callback stops the task before any network use.
        if (callback == null) return;
        callback.onTaskStarted();

        TaskResult result = new TaskResult();
        result.statusCode = -1;

        // The default price passed on every failure path, so callers cannot tell a failure from a
        // real price of zero by the price alone; only the status tells them apart.
        double price = 0.00;
        if (!NetUtils.isNetworkAvailable(context)) {
            result.statusCode = 101;
            callback.onResult(result, price);
            return;
        }

        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("entity_guid", String.valueOf(entityGuid)));

        String url = String.format("%s/storage/api/query_entity_purchase_price/", ApiPaths.preServerUrl);
        String content = NetUtils.postFormWithContext(context, url, params);
        if (TextUtils.isEmpty(content))
        {
            // Null and empty replies both end here with price 0.0.
            result.statusCode = 102;
            callback.onResult(result, price);
            return;
        }

        try {
            JSONObject json = new JSONObject(content);
            result.readFromJson(json);
            if (result.statusCode == 200) {
                // getJSONObject and getDouble throw when the key is absent, so a 200 reply without
                // these keys still hands over 0.0.
                JSONObject object = json.getJSONObject("entity");
                price = object.getDouble("last_purchase_price");
            }
        } catch (Exception e) {
        }
        // The status may be 200 while the price is still 0.0, as described above.
        callback.handleResult(result, price);
    }
}
