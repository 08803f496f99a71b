/*
 * Fetches the expired service packages of one member, identified by guid, and turns each into an
 * ExpiredPackageItem. Each item carries formatted purchase and expiry times plus lists of
 * remaining services and entities. run checks connectivity, posts the guid and walks the nested
 * JSON arrays. Early failures go through onResult, and the parsed list goes through handleResult.
 * Unlike the status-gated tasks, parsing runs whatever status the server returned.
 */
package app.task;

import android.content.Context;
import android.text.TextUtils;

import com.draveto.auto.ApiPaths;
import com.draveto.auto.customer.data.model.ExpiredEntityItem;
import com.draveto.auto.customer.data.model.ExpiredPackageItem;
import com.draveto.auto.customer.data.model.ExpiredServiceItem;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.NetUtils;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import app.callback.ConfirmCallback;

public class ExpiredPackageTask extends Thread {

    private final Context context;
    private final ConfirmCallback callback;
    /**
     * Stored boxed, but the constructor takes a primitive long, so this field is never null.
     */
    private final Long guid;

    public ExpiredPackageTask(Context context, ConfirmCallback callback, long guid) {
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

        final ArrayList<ExpiredPackageItem> data = new ArrayList<>();

        // Offline is detected before any request is made and reported as 101 with an empty list.
        if (!NetUtils.isNetworkAvailable(context)) {
            result.statusCode = 101;
            callback.onResult(result, data);
            return;
        }

        ArrayList<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("guid", String.valueOf(guid)));

        final String url = String.format("%s%s/query_vip_expired_package/",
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
            // getJSONArray throws when "expire_package" is absent. Such a reply ends in the catch
            // with an empty list and the status read on the previous line.
            JSONArray dataObjects = responseObject.getJSONArray("expire_package");
            // One formatter serves every item, and it uses the device's default locale and time
            // zone.
            Format dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            for (int i = 0; i < dataObjects.length(); ++i) {
                ExpiredPackageItem item = new ExpiredPackageItem();
                JSONObject dataObject = dataObjects.getJSONObject(i);
                item.name = dataObject.optString("package_name", "");
                // Timestamps arrive in seconds and Date wants milliseconds, hence the factor 1000;
                // for example, purchase_ts 90 becomes 90000 ms. A missing field gives 0, which
                // formats as the epoch in local time.
                item.purchaseDateText = dateFormatter.format(new Date(dataObject.optLong("purchase_ts", 0) * 1000));
                item.expireDateText = dateFormatter.format(new Date(dataObject.optLong("expire_ts", 0) * 1000));

                ArrayList<ExpiredServiceItem> serviceList = new ArrayList<>();
                // The "service" and "entity" arrays are required. If either is missing in any
                // package, getJSONArray throws, and that package and all later ones are dropped
                // while earlier ones stay in data.
                JSONArray serviceObjects = dataObject.getJSONArray("service");
                for (int j = 0; j < serviceObjects.length(); j++) {
                    ExpiredServiceItem service = new ExpiredServiceItem();
                    JSONObject serviceObject = serviceObjects.getJSONObject(j);
                    service.name = serviceObject.optString("name", "");
                    service.remaining = serviceObject.optInt("remain_count", 0);
                    serviceList.add(service);
                }

                ArrayList<ExpiredEntityItem> entityList = new ArrayList<>();
                JSONArray entityObjects = dataObject.getJSONArray("entity");
                for (int j = 0; j < entityObjects.length(); j++) {
                    ExpiredEntityItem entity = new ExpiredEntityItem();
                    JSONObject entityObject = entityObjects.getJSONObject(j);
                    entity.name = entityObject.optString("name", "");
                    entity.remaining = entityObject.optInt("remain_count", 0);
                    entityList.add(entity);
                }

                // The lists are attached only after both loops finish, so an item is added either
                // whole or not at all.
                item.remainingServiceList = serviceList;
                item.remainingEntityList = entityList;
                data.add(item);
            }
        } catch (Exception ignore) {
        }

        callback.handleResult(result, data);
    }
}
