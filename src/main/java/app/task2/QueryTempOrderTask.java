/*
 * Background thread that loads one day's temp-order details and passes them, with a TaskResult, to
 * a ConfirmCallback. Only the start date is posted. After the network check and the request, a
 * parsed status of 200 causes each order_list element to be read into an OrderAmount.Temp; every
 * other outcome delivers the list empty.
 */
package app.task2;

import android.content.Context;
import android.text.TextUtils;

import app.callback.ConfirmCallback;
import com.draveto.auto.ApiPaths;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.model.OrderAmount;
import com.draveto.auto.util.NetUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class QueryTempOrderTask extends Thread {
    private final Context context;
    private final ConfirmCallback callback;
    private final String startDate;

    public QueryTempOrderTask(Context context, ConfirmCallback callback, String startDate) {
        this.context = context;
        this.callback = callback;
        this.startDate = startDate;
    }

    @Override
    public void run() {
        super.run();

        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

        if (callback == null) {
            return;
        }

        callback.onTaskStarted();

        TaskResult result = new TaskResult();
        result.statusCode = -1;

        // Created first so each callback receives a list; it stays empty with no network (101), an
        // empty reply (102) or a non-200 status.
        List<OrderAmount.Temp> tempList = new ArrayList<>();

        if (!NetUtils.isNetworkAvailable(context)) {
            result.statusCode = 101;
            callback.onResult(result, tempList);
            return;
        }

        ArrayList<NameValuePair> nameValuePairList = new ArrayList<>();
        nameValuePairList.add(new BasicNameValuePair("start_date", startDate));

        String url = String.format("%s/datastat/api/query_day_temporder_detail/", ApiPaths.preServerUrl);
        String resultStr = NetUtils.postFormWithContext(context, url, nameValuePairList);
        if (TextUtils.isEmpty(resultStr)) {
            result.statusCode = 102;
            callback.onResult(result, tempList);
            return;
        }
        try {
            JSONObject json = new JSONObject(resultStr);
            result.readFromJson(json);
            if (result.statusCode == 200) {
                // A missing array or an element that fails to parse ends the loop silently;
                // entries already added are still passed on.
                JSONArray orderList = json.getJSONArray("order_list");
                for (int i = 0; i < orderList.length(); i++) {
                    JSONObject tempObject = orderList.getJSONObject(i);
                    OrderAmount.Temp temp = new OrderAmount.Temp();
                    temp.readFromJson(tempObject);
                    tempList.add(temp);
                }
            }
        } catch (Exception ignore) {
        }

        // A reply that is not JSON arrives here with status -1 and an empty list.
        callback.handleResult(result, tempList);
    }
}
