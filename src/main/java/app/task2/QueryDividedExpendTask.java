/*
 * Background thread that queries expense records for a date range and hands them to a
 * ConfirmCallback along with the TaskResult. It checks the network, posts the range as start_dt
 * and end_dt, and parses the reply. When the parsed status is 200, each element of
 * divided_expend_list becomes an ExpendRecord in the list the callback receives; every other
 * outcome delivers the list empty.
 */
package app.task2;

import android.content.Context;
import android.text.TextUtils;

import app.callback.ConfirmCallback;
import com.draveto.auto.ApiPaths;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.NetUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import vip.ExpendRecord;

public class QueryDividedExpendTask extends Thread {
    private final Context context;
    private final ConfirmCallback callback;
    private final String startDate;
    private final String endDate;

    public QueryDividedExpendTask(Context context, ConfirmCallback callback, String startDate, String endDate) {
        this.context = context;
        this.callback = callback;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    @Override
    public void run() {
        super.run();
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        // No callback means nothing is fetched or reported.
        if (callback == null) {
            return;
        }
        callback.onTaskStarted();
        TaskResult result = new TaskResult();
        result.statusCode = -1;

        // Every outcome receives this list; it stays empty with no network (status 101), an empty
        // reply (102) or a status other than 200.
        List<ExpendRecord> recordList = new ArrayList<>();
        if (!NetUtils.isNetworkAvailable(context)) {
            result.statusCode = 101;
            callback.onResult(result, recordList);
            return;
        }

        ArrayList<NameValuePair> nameValuePairList = new ArrayList<>();
        nameValuePairList.add(new BasicNameValuePair("start_dt", startDate));
        nameValuePairList.add(new BasicNameValuePair("end_dt", endDate));

        String url = String.format("%s/carwashing/api/query_divided_expend_list/", ApiPaths.preServerUrl);
        String resultStr = NetUtils.postFormWithContext(context, url, nameValuePairList);
        if (TextUtils.isEmpty(resultStr)) {
            result.statusCode = 102;
            callback.onResult(result, recordList);
            return;
        }
        try {
            JSONObject json = new JSONObject(resultStr);
            result.readFromJson(json);
            if (result.statusCode == 200) {
                // A missing array or a bad element ends parsing silently, and the records already
                // added are still delivered.
                JSONArray dividedExpendList = json.getJSONArray("divided_expend_list");
                for (int i = 0; i < dividedExpendList.length(); i++) {
                    ExpendRecord expend = new ExpendRecord();
                    expend.readFromJson(dividedExpendList.getJSONObject(i));
                    recordList.add(expend);
                }
            }
        } catch (Exception ignored) {
        }

        // A reply that is not JSON arrives here with status -1 and an empty list.
        callback.handleResult(result, recordList);
    }
}
