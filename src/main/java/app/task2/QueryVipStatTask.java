/*
 * Background thread that fetches a single day's VIP statistics and passes them with a TaskResult
 * to a ConfirmCallback. Unlike the list queries, the whole response object, not an array inside
 * it, is read into one VipHistory, and only when the status is 200.
 */
package app.task2;

import android.content.Context;
import android.text.TextUtils;

import app.callback.ConfirmCallback;
import com.draveto.auto.ApiPaths;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.NetUtils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import vip.VipHistory;

public class QueryVipStatTask extends Thread {
    private final Context context;
    private final ConfirmCallback callback;
    private final String date;

    public QueryVipStatTask(Context context, ConfirmCallback callback, String date) {
        this.context = context;
        this.callback = callback;
        this.date = date;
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

        // A fresh VipHistory is reported on every path, so with no network, an empty reply or a
        // non-200 status the callback gets this unfilled instance.
        VipHistory vipHistory = new VipHistory();

        if (!NetUtils.isNetworkAvailable(context)) {
            result.statusCode = 101;
            callback.onResult(result, vipHistory);
            return;
        }

        ArrayList<NameValuePair> nameValuePairList = new ArrayList<>();
        nameValuePairList.add(new BasicNameValuePair("date", date));

        String url = String.format("%s/datastat/api/query_day_vip_stat/", ApiPaths.preServerUrl);
        String resultStr = NetUtils.postFormWithContext(context, url, nameValuePairList);
        if (TextUtils.isEmpty(resultStr)) {
            result.statusCode = 102;
            callback.onResult(result, vipHistory);
            return;
        }
        try {
            JSONObject json = new JSONObject(resultStr);
            result.readFromJson(json);
            if (result.statusCode == 200) {
                // If reading fails partway, the exception is swallowed and the callback may
                // receive a partly filled VipHistory.
                vipHistory.readFromJson(json);
            }
        } catch (Exception ignore) {
        }

        callback.handleResult(result, vipHistory);
    }
}
