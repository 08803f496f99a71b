/*
 * Background thread that fetches one day's debt-order details and returns them, together with a
 * TaskResult, through a ConfirmCallback. It checks the network, posts the start date as the only
 * form field, and on a response parses the status. If that status is 200, each entry of order_list
 * is read into an OrderAmount.Debt and added to the list the callback receives.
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

public class QueryDebtOrderTask extends Thread {
    private final Context context;
    private final ConfirmCallback callback;
    private final String startDate;

    public QueryDebtOrderTask(Context context, ConfirmCallback callback, String startDate) {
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

        // The list exists before any check so every reported outcome carries one; with no network
        // (101), an empty reply (102) or a status other than 200 it stays empty.
        List<OrderAmount.Debt> debtList = new ArrayList<>();

        if (!NetUtils.isNetworkAvailable(context)) {
            result.statusCode = 101;
            callback.onResult(result, debtList);
            return;
        }

        ArrayList<NameValuePair> nameValuePairList = new ArrayList<>();
        nameValuePairList.add(new BasicNameValuePair("start_date", startDate));

        String url = String.format("%s/datastat/api/query_day_debtorder_detail/", ApiPaths.preServerUrl);
        String resultStr = NetUtils.postFormWithContext(context, url, nameValuePairList);
        if (TextUtils.isEmpty(resultStr)) {
            result.statusCode = 102;
            callback.onResult(result, debtList);
            return;
        }
        try {
            JSONObject json = new JSONObject(resultStr);
            result.readFromJson(json);
            if (result.statusCode == 200) {
                // If the array is missing or an entry fails to parse, the exception is swallowed
                // and handleResult still receives the entries read up to that point.
                JSONArray orderList = json.getJSONArray("order_list");
                for (int i = 0; i < orderList.length(); i++) {
                    JSONObject debtObject = orderList.getJSONObject(i);
                    OrderAmount.Debt debt = new OrderAmount.Debt();
                    debt.readFromJson(debtObject);
                    debtList.add(debt);
                }
            }
        } catch (Exception ignore) {
        }

        callback.handleResult(result, debtList);
    }
}
