/*
 * Searches purchase entities for one provider by posting the provider guid, the query text and a
 * filter count to the qsearch purchase_entity_search endpoint on a background thread. On status
 * 200 the reply's purchase_entity_list array is read into StockRecord objects. The list is
 * delivered together with the TaskResult and the constant 1 through the three-argument onResult or
 * handleResult of the ConfirmCallback.
 */
package app.purchase.task;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import com.draveto.auto.ApiPaths;
import com.draveto.auto.business.data.model.QueryInfo;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.NetUtils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import app.callback.ConfirmCallback;
import app.ui2.StockRecord;

public class SearchPurchaseEntityTask extends Thread {
    private final Context context;
    private final ConfirmCallback listener;
    private final QueryInfo query;
    private final long providerGuid;
    private final int filterCount;

    public SearchPurchaseEntityTask(Context context, ConfirmCallback listener, QueryInfo query,
                                    long providerGuid, int filterCount) {
        this.context = context;
        this.listener = listener;
        this.query = query;
        this.providerGuid = providerGuid;
        this.filterCount = filterCount;
    }

    @Override
    public void run() {
        super.run();
        // Background priority lands on whichever thread runs this, so use start().
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        if (listener == null) {
            return;
        }
        listener.onTaskStarted();

        TaskResult result = new TaskResult();
        result.statusCode = -1;

        // Created before the request, so even the empty-reply path delivers a non-null, empty
        // list.
        ArrayList<StockRecord> stocks = new ArrayList<>();
        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("provider_guid", String.valueOf(providerGuid)));
        // query must be non-null, because its q field is read directly.
        params.add(new BasicNameValuePair("q", query.q));
        params.add(new BasicNameValuePair("filter_count", String.valueOf(filterCount)));
        String response = NetUtils.postFormWithContext(context,
                String.format("%s/qsearch/api/v1/purchase_entity_search/", ApiPaths.preServerUrl),
                params);

        if (TextUtils.isEmpty(response)) {
            result.statusCode = 102;
            listener.onResult(result, stocks, 1);
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(response);
            result.readFromJson(jsonObject);
            // The list is read only for status 200; any other status delivers an empty list.
            if (result.statusCode == 200) {
                JSONArray array = jsonObject.getJSONArray("purchase_entity_list");
                // If an element fails to parse, the exception ends the loop and the records added
                // so far are still delivered.
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    StockRecord stock = new StockRecord();
                    stock.readFromJson(obj);
                    stocks.add(stock);
                }
            }
        } catch (Exception ignored) {
        }
        listener.handleResult(result, stocks, 1);
    }
}
